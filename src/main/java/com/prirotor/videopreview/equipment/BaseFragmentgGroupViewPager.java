/*
 * Pages the channel grid; subclasses only say how many channels a full page holds. Page count,
 * start page and last-page size arrive as fragment arguments from createArguments and are read in
 * onCreate, which also sizes mPages. The adapter fills and clears mPages as pages are instantiated
 * and destroyed. Every frame, refresh, focus-colour and alarm call looks the page up there by
 * channel number and silently drops channels whose page is not held. Listeners set before the view
 * exists are stored and applied when onCreateView builds the pager.
 */
package com.prirotor.videopreview.equipment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.RealPlayInterface;
import com.garritix.video.view.DepthPageTransformer;
import com.garritix.video.view.FragmentGroupVideo;
import com.garritix.video.view.IndicatorViewPager;
import com.garritix.video.view.OnChannelUIRefresh;
import com.garritix.video.view.OnVideoFrameChangedListener;
import com.garritix.video.view.OnVideoPageChangeListener;
import com.garritix.video.view.R;
import com.garritix.video.view.VideoFrameType;
import com.garritix.video.view.VideoView;
import com.garritix.video.view.VideoViewPager;

/**
 * Pager of the channel grid: one {@link FragmentGroupVideo} per page of getChannelsPerPage()
 * channels. It routes frames, cached pictures, focus frames and record status by channel number
 * to the page holding the channel, and turns a tile's double tap into a switch to the single
 * view of that channel.
 */
public abstract class BaseFragmentgGroupViewPager extends Fragment implements RealPlayInterface,
        OnChannelUIRefresh, VideoView.OnVideoFrameFocusListener, VideoView.OnVideoFrameDoubleTapListener,
        VideoView.OnVideoPreviewRevAlarmListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "GroupViewPager";
    private static final String PARAM_PAGE_COUNT = "pageCount";
    private static final String PARAM_CURRENT_PAGE = "currentPage";
    private static final String PARAM_LAST_PAGE_COUNT = "lastPageCount";

    private int mPageCount;
    private int mCurrentPage;
    /** Tiles on the last page; -1 when it is full. */
    private int mLastPageCount = -1;
    /** Page fragments currently held by the adapter, by page. */
    private FragmentGroupVideo[] mPages = new FragmentGroupVideo[0];

    private VideoViewPager mViewPager;
    private Fragment mParentFragment;
    private OnVideoPageChangeListener mOnVideoPageChangeListener;
    private IndicatorViewPager mIndicatorViewPager;
    private VideoViewPager.VideoPagerGestureListener mVideoPagerGestureListener;
    private int mGestureDistance;

    /**
     * Latest values passed to onVideoPreviewRevAlarmListener; they are replayed to every page as
     * the adapter instantiates it, so pages built later show the same state.
     */
    private int revMainStatus;
    private int revSubStatus;
    private int revMainType;
    private int revSubType;

    /** Number of channels on a full page. */
    protected abstract int getChannelsPerPage();

    /**
     * Arguments for newInstance of the subclasses.
     * @param lastPageCount tiles on the last page, -1 when it is full
     */
    protected static Bundle createArguments(int pageCount, int currentPage, int lastPageCount) {
        Bundle args = new Bundle();
        args.putInt(PARAM_PAGE_COUNT, pageCount);
        args.putInt(PARAM_CURRENT_PAGE, currentPage);
        args.putInt(PARAM_LAST_PAGE_COUNT, lastPageCount);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A negative count is clamped to 0; missing arguments also leave 0 pages, an empty
            // mPages and no channels.
            mPageCount = Math.max(0, args.getInt(PARAM_PAGE_COUNT));
            mCurrentPage = args.getInt(PARAM_CURRENT_PAGE);
            // Read with -1 as the default, so a bundle without this key means a full last page.
            mLastPageCount = args.getInt(PARAM_LAST_PAGE_COUNT, -1);
        }
        mPages = new FragmentGroupVideo[mPageCount];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_view_pager, container, false);
        mViewPager = (VideoViewPager) v.findViewById(R.id.video_view_pager);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPager.setAdapter(new GroupPagerAdapter(getChildFragmentManager()));
        // An out-of-range start page is ignored, and the pager opens on page 0.
        if (mCurrentPage >= 0 && mCurrentPage < mPageCount) {
            mViewPager.setCurrentItem(mCurrentPage, false);
        }
        // Applies the listener stored by setVideoPagerGestureListener when that was called before
        // the view existed.
        mViewPager.setVideoPagerGestureListener(mVideoPagerGestureListener, mGestureDistance);
        mViewPager.setOnPageChangeListener(this);
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.setIndicatorViewPager(mViewPager);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Dropping the pager lets a later setVideoPagerGestureListener just store its values until
        // the next onCreateView.
        mViewPager = null;
        super.onDestroyView();
    }

    public void setmParentFragment(Fragment parentFragment) {
        mParentFragment = parentFragment;
    }

    public void setOnVideoPageChangeListener(OnVideoPageChangeListener listener) {
        mOnVideoPageChangeListener = listener;
    }

    public void setIndicatorViewPager(IndicatorViewPager indicatorViewPager) {
        mIndicatorViewPager = indicatorViewPager;
    }

    /**
     * @param distance swipe length past the first or last page that is reported
     */
    public void setVideoPagerGestureListener(VideoViewPager.VideoPagerGestureListener listener, int distance) {
        mVideoPagerGestureListener = listener;
        mGestureDistance = distance;
        if (mViewPager != null) {
            mViewPager.setVideoPagerGestureListener(listener, distance);
        }
    }

    /** Number of channels on all pages. */
    private int getChannelCount() {
        if (mPageCount == 0) {
            return 0;
        }
        // A positive mLastPageCount replaces a full last page: 3 pages of 6 with 2 on the last
        // make 2 × 6 + 2 = 14 channels, while -1 or 0 counts all 3 pages as full, 18.
        return mLastPageCount > 0 ? (mPageCount - 1) * getChannelsPerPage() + mLastPageCount
                : mPageCount * getChannelsPerPage();
    }

    /** The page fragment showing the channel, or null when that page is not held. */
    private FragmentGroupVideo getPage(int channel) {
        FragmentGroupVideo[] pages = mPages;
        // Channel 13 with 6 per page falls on page 2; a negative channel is rejected explicitly
        // because -1 / 6 is 0 in Java and would pick page 0.
        int page = channel / getChannelsPerPage();
        return (channel >= 0 && page < pages.length) ? pages[page] : null;
    }

    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] rgb, int nWidth, int nHeight) {
        FragmentGroupVideo page = getPage(nChannel);
        if (page != null) {
            // The frame is passed on with the absolute channel number, unlike the calls below,
            // which pass the tile index within the page.
            page.RealPlayRGBFrame(nChannel, rgb, nWidth, nHeight);
        }
    }

    @Override
    public void onChannelUIRefresh(int channel) {
        FragmentGroupVideo page = getPage(channel);
        if (page != null) {
            // The page gets the tile index: channel 13 becomes tile 1 on page 2.
            page.onChannelUIRefresh(channel % getChannelsPerPage());
        }
    }

    public void setCheckedChannelFrameColor(int channel) {
        FragmentGroupVideo page = getPage(channel);
        if (page != null) {
            page.setCheckedChannelFrameColor(channel % getChannelsPerPage());
        }
    }

    public void restoreCheckedChannelFrameColor(int channel) {
        FragmentGroupVideo page = getPage(channel);
        if (page != null) {
            page.restoreCheckedChannelFrameColor(channel % getChannelsPerPage());
        }
    }

    @Override
    public void onVideoPreviewRevAlarmListener(int nMainStatus, int nSubStatus, int nMainType, int nSubType) {
        revMainStatus = nMainStatus;
        revSubStatus = nSubStatus;
        revMainType = nMainType;
        revSubType = nSubType;
        // Only the pages held right now are told; the saved values cover pages instantiated later.
        for (FragmentGroupVideo page : mPages) {
            if (page != null) {
                page.onVideoPreviewRevAlarmListener(nMainStatus, nSubStatus, nMainType, nSubType);
            }
        }
    }

    /**
     * A tile was tapped (the tiles report channel numbers): the channel gets the parent's focus;
     * an empty tile of the last page is ignored.
     */
    @Override
    public void onVideoFrameFocusListener(int channel) {
        // With 14 channels, a tile reporting channel 15 on the last page is dropped; a parent that
        // is null or lacks the interface also drops it.
        if (channel < getChannelCount() && mParentFragment instanceof VideoView.OnVideoFrameFocusListener) {
            ((VideoView.OnVideoFrameFocusListener) mParentFragment).onVideoFrameFocusListener(channel);
        }
    }

    /** A tile was double tapped or pinched open: its channel is shown alone. */
    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        Log.d(TAG, "onVideoFrameDoubleTapListener(" + channel + ")");
        // Uses the same channel bound and parent check as onVideoFrameFocusListener.
        if (channel < getChannelCount() && mParentFragment instanceof OnVideoFrameChangedListener) {
            ((OnVideoFrameChangedListener) mParentFragment).onVideoFrameChangedListener(channel,
                    VideoFrameType.SINGLE);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The listener is told the first channel of the selected page, so page 2 with 6 per page
        // reports channel 12.
        mCurrentPage = position;
        if (mOnVideoPageChangeListener != null) {
            mOnVideoPageChangeListener.onVideoPageChangeListener(VideoFrameType.GROUP,
                    position * getChannelsPerPage());
        }
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.onPageScrollStateChanged(state);
        }
    }

    private class GroupPagerAdapter extends FragmentStatePagerAdapter {

        GroupPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the last page takes the shorter count: with 14 channels, page 2 is built with 2
            // channels while pages 0 and 1 get 6.
            int count = (position == mPageCount - 1 && mLastPageCount > 0) ? mLastPageCount
                    : getChannelsPerPage();
            FragmentGroupVideo page = FragmentGroupVideo.newInstance(position, count);
            // Every page, the short last page included, also gets the full per-page count under
            // PARAM_TILES in its arguments.
            page.getArguments().putInt(FragmentGroupVideo.PARAM_TILES, getChannelsPerPage());
            return page;
        }

        @Override
        public int getCount() {
            return mPageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also reached for pages restored by the fragment manager, which getItem never built.
            FragmentGroupVideo page = (FragmentGroupVideo) super.instantiateItem(container, position);
            // Each page, new or restored, gets this pager as parent and the latest saved alarm
            // state before it is recorded in mPages for channel lookups.
            page.setParentFragment(BaseFragmentgGroupViewPager.this);
            page.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
            mPages[position] = page;
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the slot makes getPage return null, so calls for that page's channels are
            // dropped until it is instantiated again.
            mPages[position] = null;
            super.destroyItem(container, position, object);
        }
    }
}
