/*
 * An implementation is given both the pager itself and the three page callbacks of
 * ViewPager.OnPageChangeListener.
 */
package com.garritix.video.view;

import android.support.v4.view.ViewPager;

/**
 * Page indicator of the preview pagers: it is handed the pager once its view exists and then
 * receives the pager's page events.
 */
public interface IndicatorViewPager extends ViewPager.OnPageChangeListener {

    void setIndicatorViewPager(ViewPager viewPager);
}
