/*
 * Hosts a ViewPager of SingleVideoPage fragments, one per channel, and routes frames,
 * cached-picture refreshes and alarm states to the page of the matching channel. The adapter
 * records each live page in mPages and clears its slot on destroy, so only existing pages receive
 * work. Setters store their value and also apply it to the pager if there is one, and onCreateView
 * applies the stored values, so setters may be called before or after the view exists. Page events
 * go to the page-change listener and the indicator. Double taps bubble from a page to this
 * fragment and then to mParentFragment.
 */
package com.garritix.video.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.RealPlayInterface;

/**
 * Pager of the single view: one channel per page, shown full size with pinch zoom. A double tap
 * goes back to the channel grid.
 */
public class FragmentSingleViewPager extends Fragment implements RealPlayInterface, OnChannelUIRefresh,
        VideoView.OnVideoFrameDoubleTapListener, VideoView.OnVideoPreviewRevAlarmListener,
        ViewPager.OnPageChangeListener {

    private static final String PARAM_CHANNELS = "channels";
    private static final String PARAM_CURRENT_CHANNEL = "currentChannel";

    private int mChannels;
    private int mCurrentChannel;
    /** Page fragments currently held by the adapter, by channel. */
    private SingleVideoPage[] mPages = new SingleVideoPage[0];

    private VideoViewPager mViewPager;
    private Fragment mParentFragment;
    private OnVideoPageChangeListener mOnVideoPageChangeListener;
    private IndicatorViewPager mIndicatorViewPager;
    private VideoViewPager.VideoPagerGestureListener mVideoPagerGestureListener;
    private int mGestureDistance;
    /**
     * Swiping stays on unless setGesture turns it off.
     */
    private boolean mGesture = true;

    /**
     * The last reported alarm state. instantiateItem hands it to each page it builds, so pages
     * built later match earlier ones.
     */
    private int revMainStatus;
    private int revSubStatus;
    private int revMainType;
    private int revSubType;

    public static FragmentSingleViewPager newInstance(int channels, int currentChannel) {
        FragmentSingleViewPager f = new FragmentSingleViewPager();
        Bundle args = new Bundle();
        args.putInt(PARAM_CHANNELS, channels);
        args.putInt(PARAM_CURRENT_CHANNEL, currentChannel);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A negative count becomes 0, which gives an empty pager.
            mChannels = Math.max(0, args.getInt(PARAM_CHANNELS));
            mCurrentChannel = args.getInt(PARAM_CURRENT_CHANNEL);
        }
        mPages = new SingleVideoPage[mChannels];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_view_pager, container, false);
        mViewPager = (VideoViewPager) v.findViewById(R.id.video_view_pager);
        mViewPager.setPageTransformer(true, new DepthPageTransformer());
        mViewPager.setAdapter(new SinglePagerAdapter(getChildFragmentManager()));
        // An out-of-range current channel is ignored, and the pager starts on the first page.
        if (mCurrentChannel >= 0 && mCurrentChannel < mChannels) {
            mViewPager.setCurrentItem(mCurrentChannel, false);
        }
        mViewPager.setGesture(mGesture);
        mViewPager.setVideoPagerGestureListener(mVideoPagerGestureListener, mGestureDistance);
        mViewPager.setOnPageChangeListener(this);
        if (mIndicatorViewPager != null) {
            mIndicatorViewPager.setIndicatorViewPager(mViewPager);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that setters called while there is no view only store their value.
        mViewPager = null;
        super.onDestroyView();
    }

    public void setmParentFragment(Fragment parentFragment) {
        mParentFragment = parentFragment;
    }

    /**
     * @param distance swipe length past the first or last page that is reported to the gesture
     *            listener
     */
    public void setOnVideoPageChangeListener(OnVideoPageChangeListener listener, int distance) {
        mOnVideoPageChangeListener = listener;
        mGestureDistance = distance;
        // Reapplies the gesture listener with the new distance. The page-change listener itself is
        // only used in onPageSelected.
        if (mViewPager != null) {
            mViewPager.setVideoPagerGestureListener(mVideoPagerGestureListener, distance);
        }
    }

    public void setIndicatorViewPager(IndicatorViewPager indicatorViewPager) {
        mIndicatorViewPager = indicatorViewPager;
    }

    public void setVideoPagerGestureListener(VideoViewPager.VideoPagerGestureListener listener) {
        mVideoPagerGestureListener = listener;
        if (mViewPager != null) {
            mViewPager.setVideoPagerGestureListener(listener, mGestureDistance);
        }
    }

    /** Turns swiping between channels on or off. */
    public void setGesture(boolean isGesture) {
        mGesture = isGesture;
        if (mViewPager != null) {
            mViewPager.setGesture(isGesture);
        }
    }

    private SingleVideoPage getPage(int channel) {
        // Read into a local so the bounds check and the access use the same array. Channels
        // outside 0..count-1 yield null.
        SingleVideoPage[] pages = mPages;
        return (channel >= 0 && channel < pages.length) ? pages[channel] : null;
    }

    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] rgb, int nWidth, int nHeight) {
        // Frames for a channel whose page is not built are dropped, and nothing is cached here.
        SingleVideoPage page = getPage(nChannel);
        if (page != null) {
            page.setBitmap(rgb, nWidth, nHeight);
        }
    }

    @Override
    public void onChannelUIRefresh(int channel) {
        SingleVideoPage page = getPage(channel);
        if (page != null) {
            page.refreshFromCache();
        }
    }

    @Override
    public void onVideoPreviewRevAlarmListener(int nMainStatus, int nSubStatus, int nMainType, int nSubType) {
        revMainStatus = nMainStatus;
        revSubStatus = nSubStatus;
        revMainType = nMainType;
        revSubType = nSubType;
        // Pushed to every built page. Pages built later get the stored values in instantiateItem.
        for (SingleVideoPage page : mPages) {
            if (page != null) {
                page.onVideoPreviewRevAlarmListener(nMainStatus, nSubStatus, nMainType, nSubType);
            }
        }
    }

    /** A double tap on the channel goes back to the grid. */
    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        // Does nothing unless the fragment passed to setmParentFragment implements
        // OnVideoFrameChangedListener.
        if (mParentFragment instanceof OnVideoFrameChangedListener) {
            ((OnVideoFrameChangedListener) mParentFragment).onVideoFrameChangedListener(channel,
                    VideoFrameType.GROUP);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the current channel in step with the pager, so a rebuilt view reopens on that
        // channel.
        mCurrentChannel = position;
        if (mOnVideoPageChangeListener != null) {
            mOnVideoPageChangeListener.onVideoPageChangeListener(VideoFrameType.SINGLE, position);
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

    private class SinglePagerAdapter extends FragmentStatePagerAdapter {

        SinglePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the adapter has no fragment for the position. The page keeps its
            // channel in its own arguments.
            return SingleVideoPage.newInstance(position);
        }

        @Override
        public int getCount() {
            return mChannels;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return a fragment restored from saved state rather than a new
            // one. Either way, the page gets the latest alarm state and is recorded for its
            // channel.
            SingleVideoPage page = (SingleVideoPage) super.instantiateItem(container, position);
            page.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
            mPages[position] = page;
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Cleared before the base class removes the fragment, so frames stop going to it.
            mPages[position] = null;
            super.destroyItem(container, position, object);
        }
    }

    /**
     * One channel shown full size. Its last picture goes to {@link BitmapCache} under the channel
     * number when paused and comes back from there when resumed.
     */
    public static class SingleVideoPage extends Fragment implements VideoView.OnVideoFrameDoubleTapListener {

        private static final String PARAM_CHANNEL = "channel";

        private int mChannel;
        /**
         * Volatile because frames and refreshes may read it on threads other than the one where
         * the lifecycle sets and clears it. Methods copy it to a local before use.
         */
        private volatile VideoView mVideoView;
        /**
         * Kept so onCreateView can apply an alarm state that arrived before the view existed.
         */
        private int revMainStatus;
        private int revSubStatus;
        private int revMainType;
        private int revSubType;

        public static SingleVideoPage newInstance(int channel) {
            SingleVideoPage f = new SingleVideoPage();
            Bundle args = new Bundle();
            args.putInt(PARAM_CHANNEL, channel);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                mChannel = getArguments().getInt(PARAM_CHANNEL);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            VideoView v = new VideoView(getActivity());
            v.setmChannel(mChannel);
            // Each page allows its own gestures and pinch zoom, and reports double taps back to
            // this page.
            v.setGesture(true);
            v.setZoom(true);
            v.setVideoFrameDoubleTapListener(this);
            v.setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType, VideoFrameType.SINGLE);
            mVideoView = v;
            return v;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Shows the cached picture at once, before new frames arrive.
            refreshFromCache();
        }

        @Override
        public void onPause() {
            super.onPause();
            VideoView v = mVideoView;
            if (v != null) {
                VideoView.LittleBitmap littleBitmap = v.getLittleBitmap();
                // Only a picture with data is cached, so an empty view never replaces a picture
                // stored earlier. recycle runs only after the picture has been taken and stored.
                if (littleBitmap.getData() != null) {
                    BitmapCache.wirteBitmap(mChannel, littleBitmap);
                }
                v.recycle();
            }
        }

        @Override
        public void onDestroyView() {
            mVideoView = null;
            super.onDestroyView();
        }

        void setBitmap(byte[] rgb, int width, int height) {
            VideoView v = mVideoView;
            if (v != null) {
                v.setBitmap(rgb, width, height);
            }
        }

        /** Shows the channel's cached picture, if there is one. */
        void refreshFromCache() {
            final VideoView.LittleBitmap littleBitmap = BitmapCache.readBitmap(mChannel);
            final VideoView v = mVideoView;
            if (littleBitmap != null && v != null) {
                // Posted so the view is updated on its own UI thread, whoever calls this. The
                // final locals fix the picture and view even if the fields change before the post
                // runs.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        v.setBitmap(littleBitmap.getData(), littleBitmap.getWidth(), littleBitmap.getHeight());
                    }
                });
            }
        }

        void onVideoPreviewRevAlarmListener(int nMainStatus, int nSubStatus, int nMainType, int nSubType) {
            revMainStatus = nMainStatus;
            revSubStatus = nSubStatus;
            revMainType = nMainType;
            revSubType = nSubType;
            VideoView v = mVideoView;
            if (v != null) {
                v.setRevAlarmStatus(nMainStatus, nSubStatus, nMainType, nSubType, VideoFrameType.SINGLE);
            }
        }

        @Override
        public void onVideoFrameDoubleTapListener(int channel) {
            // Pages live in the pager's child fragment manager, so the parent here is the pager
            // fragment, which passes the tap upward.
            if (getParentFragment() instanceof VideoView.OnVideoFrameDoubleTapListener) {
                ((VideoView.OnVideoFrameDoubleTapListener) getParentFragment()).onVideoFrameDoubleTapListener(channel);
            }
        }
    }
}
