/*
 * Fixes the base pager's page size at four channels. Instances come from newInstance, which stores
 * the page count, first page and last-page count as fragment arguments through createArguments, so
 * Android hands them back when it re-creates the fragment.
 */
package com.garritix.video.view;

import com.prirotor.videopreview.equipment.BaseFragmentgGroupViewPager;

/**
 * Channel grid pager with four channels per page.
 */
public class FragmentgGroupViewPager extends BaseFragmentgGroupViewPager {

    private static final int CHANNELS_PER_PAGE = 4;

    /**
     * @param pageCount number of pages
     * @param currentPage page shown first
     * @param lastPageCount channels on the last page, -1 when it is full
     */
    public static FragmentgGroupViewPager newInstance(int pageCount, int currentPage, int lastPageCount) {
        FragmentgGroupViewPager f = new FragmentgGroupViewPager();
        f.setArguments(createArguments(pageCount, currentPage, lastPageCount));
        return f;
    }

    @Override
    protected int getChannelsPerPage() {
        return CHANNELS_PER_PAGE;
    }
}
