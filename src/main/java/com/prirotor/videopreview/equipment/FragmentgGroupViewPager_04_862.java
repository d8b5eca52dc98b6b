/*
 * Supplies six channels per page to the base pager and builds instances with their page layout in
 * the fragment arguments, which the fragment manager keeps across recreation.
 */
package com.prirotor.videopreview.equipment;

/**
 * Channel grid pager of the "04.862" device type, with six channels per page.
 */
public class FragmentgGroupViewPager_04_862 extends BaseFragmentgGroupViewPager {

    private static final int CHANNELS_PER_PAGE = 6;

    /**
     * @param pageCount number of pages
     * @param currentPage page shown first
     * @param lastPageCount channels on the last page, -1 when it is full
     */
    public static FragmentgGroupViewPager_04_862 newInstance(int pageCount, int currentPage, int lastPageCount) {
        FragmentgGroupViewPager_04_862 f = new FragmentgGroupViewPager_04_862();
        // Example: 8 channels give pageCount 2 and lastPageCount 2; 12 channels give pageCount 2
        // and -1.
        f.setArguments(createArguments(pageCount, currentPage, lastPageCount));
        return f;
    }

    @Override
    protected int getChannelsPerPage() {
        return CHANNELS_PER_PAGE;
    }
}
