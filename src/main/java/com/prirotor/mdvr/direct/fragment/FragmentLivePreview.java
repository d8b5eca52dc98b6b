/*
 * Hosts one FragmentVideoView child built from the login data MyApp holds. The child reports frame
 * and page changes back through the listener interfaces, and these are stored in static fields so
 * that a new instance of this tab reopens the same channel and layout. The child also passes in
 * its ViewPager, whose current item and page count drive the page label.
 */
package com.prirotor.mdvr.direct.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garritix.video.view.Account;
import com.garritix.video.view.FragmentVideoView;
import com.garritix.video.view.IndicatorViewPager;
import com.garritix.video.view.OnVideoFrameChangedListener;
import com.garritix.video.view.OnVideoPageChangeListener;
import com.garritix.video.view.RecordStatusEntity;
import com.garritix.video.view.VideoFrameType;
import com.prirotor.mdvr.direct.MyApp;
import com.ralvebex.mdvr.direct.R;

/**
 * Live tab: shows the logged-in device's channels in a {@link FragmentVideoView} with a page
 * number under it. The channel and view last shown are kept while the tabs change and reset by
 * restoreInitState at logout.
 */
public class FragmentLivePreview extends Fragment implements OnVideoFrameChangedListener,
        OnVideoPageChangeListener, IndicatorViewPager {

    private static final String TAG = "FragmentLivePreview";
    private static final boolean DEBUG = true;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Static, so every instance shares it and it lasts as long as the process, not as long as the
     * fragment.
     */
    private static int sCurrentChannel = 0;
    private static VideoFrameType sVideoFrameType = VideoFrameType.GROUP;

    private TextView mPageTextView;
    private ViewPager mViewPager;

    public static FragmentLivePreview newInstance(String param1, String param2) {
        FragmentLivePreview fragment = new FragmentLivePreview();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /** Starts the next preview on the first channel in the grid (logout). */
    public static void restoreInitState() {
        sCurrentChannel = 0;
        sVideoFrameType = VideoFrameType.GROUP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // A restored fragment manager brings its FragmentVideoView back by itself.
        if (savedInstanceState == null) {
            MyApp app = (MyApp) getActivity().getApplication();
            // When there is no record status, the four values passed to Account all default to 0.
            RecordStatusEntity status = app.getRecordStatusEntity();
            // The app does not keep the device's MAC.
            Account account = new Account(app.getDeviceModel(), app.getUserName(), app.getPassword(),
                    app.getIp(), app.getPort(), app.getChannel(), null,
                    status == null ? 0 : status.getRev(), status == null ? 0 : status.getRes(),
                    status == null ? 0 : status.getMt(), status == null ? 0 : status.getSt());
            // Clamps a channel from an earlier session that this device lacks: with 4 channels a
            // saved channel 5 becomes 0, while 3 is kept.
            int channel = sCurrentChannel < app.getChannel() ? sCurrentChannel : 0;
            FragmentVideoView videoView = FragmentVideoView.newInstance(account, sVideoFrameType.get(), channel);
            // replace rather than add, so the container holds only this one child.
            getChildFragmentManager().beginTransaction().replace(R.id.live_preview_container, videoView).commit();
        }
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment instanceof FragmentVideoView) {
            FragmentVideoView videoView = (FragmentVideoView) childFragment;
            videoView.setOnVideoFrameChangedListener(this);
            videoView.setOnVideoPageChangeListener(this);
            videoView.setIndicatorViewPager(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_preview, container, false);
        mPageTextView = (TextView) v.findViewById(R.id.live_preview_page_textview);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Both views belonged to the destroyed layout; with them null, showPage skips updates
        // until a new view and pager are set.
        mPageTextView = null;
        mViewPager = null;
        super.onDestroyView();
    }

    @Override
    public void onVideoFrameChangedListener(int channel, VideoFrameType videoFrameType) {
        sCurrentChannel = channel;
        sVideoFrameType = videoFrameType;
    }

    @Override
    public void onVideoPageChangeListener(VideoFrameType videoFrameType, int channel) {
        // A page swipe changes only the channel; the frame type stays as the last frame change
        // reported it.
        sCurrentChannel = channel;
    }

    @Override
    public void setIndicatorViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Shows the label for the pager's current page at once, instead of waiting for the first
        // onPageSelected.
        showPage(viewPager.getCurrentItem());
    }

    /** Shows "page/pages", or nothing when there is a single page. */
    private void showPage(int position) {
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        if (mPageTextView == null || adapter == null) {
            return;
        }
        int count = adapter.getCount();
        mPageTextView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        // position is 0-based, so the second of three pages reads "2/3".
        mPageTextView.setText((position + 1) + "/" + count);
    }

    @Override
    public void onPageSelected(int position) {
        showPage(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
