/*
 * Shows one page of live video tiles inside a pager and passes tile events up to a parent
 * fragment. onCreate reads the page, visible channel count and tiles per page from the arguments
 * bundle, and onCreateView uses them to configure the inflated VideoLayout. RealPlayRGBFrame hands
 * frames to that layout. On pause, each tile's thumbnail is stored in BitmapCache under a
 * page-based key and the view is recycled; on resume, the thumbnails are read back with the same
 * key and drawn. The four rev alarm values are cached, so a layout created later still receives
 * the last ones.
 */
package com.garritix.video.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.avstream.RealPlayInterface;

public class FragmentGroupVideo extends Fragment implements
        VideoView.OnVideoFrameFocusListener, VideoView.OnVideoFrameDoubleTapListener,
        RealPlayInterface, OnChannelUIRefresh, VideoView.OnVideoPreviewRevAlarmListener {
    
    private final static String TAG = "FragmentGroupVideo";
    private final static boolean DEBUG = true;
    
    private final static String PARAM_PAGE = "page";
    private final static String PARAM_COUNT = "count";
    /** Tiles on a page of its pager (4 or 6); set by the pager, 4 when missing. */
    public final static String PARAM_TILES = "tiles";
    
    

    private int mPage = 1;
    private int mCount = 2;
    /**
     * These are the defaults used when the bundle lacks a key; newInstance never sets PARAM_TILES,
     * so a fragment built only by it uses 4.
     */
    private int mTiles = 4;
    private VideoLayout mVideoLayout;
    /**
     * Receives focus and double-tap events. It is set by setParentFragment and may stay null, in
     * which case those events are dropped.
     */
    private Fragment mParentFragment;
    /**
     * These hold the last values given to onVideoPreviewRevAlarmListener, so onCreateView can pass
     * them to a layout created after that call; they are 0 if it never ran.
     */
    private int revMainStatus;
    private int revSubStatus;
    private int revMainType;
    private int revSubType;

    /**
     * Page and count go into the arguments bundle so they survive the system recreating the
     * fragment; a caller wanting six tiles must add PARAM_TILES to the same bundle.
     */
    public static FragmentGroupVideo newInstance(int page, int count) {
        FragmentGroupVideo f = new FragmentGroupVideo();
        Bundle args = new Bundle();
        args.putInt(PARAM_PAGE, page);
        args.putInt(PARAM_COUNT, count);
        f.setArguments(args);
        return f;
    }

    /* ============================ Start Fragment Life-Cycle Method ============================ */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mPage = args.getInt(PARAM_PAGE, mPage);
            mCount = args.getInt(PARAM_COUNT, mCount);
            mTiles = args.getInt(PARAM_TILES, mTiles);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if(DEBUG) Log.d(TAG, mPage + " onCreateView()");
        // Only the value 6 selects the six-tile layout; any other value, 4 included, uses the
        // default group layout.
        View v = inflater.inflate(mTiles == 6 ? R.layout.video_group_six : R.layout.video_group, container, false);
        mVideoLayout = (VideoLayout) v.findViewById(R.id.videoLayout);
        
        mVideoLayout.setmPage(mPage);
        mVideoLayout.setVideoFrameFocusListener(this);
        mVideoLayout.setVideoFrameDoubleTapListener(this);
        mVideoLayout.setVisibleChannelCountOfCurrentPage(mCount);

        // 开启预览画面警告监听
        mVideoLayout.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
        Log.d("receiveParameter", "FragmentGroupVideo onCreateView("+revMainStatus+","+revSubStatus+","+revMainType+","+revSubType+")");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if(DEBUG) Log.d(TAG, mPage + " onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        if(DEBUG) Log.d(TAG, mPage + " onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if(DEBUG) Log.d(TAG, mPage + " onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if(DEBUG) Log.d(TAG, mPage + " onDetach()");
        super.onDetach();
    }

    @Override
    public void onStart() {
        if(DEBUG) Log.d(TAG, mPage + " onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        if(DEBUG) Log.d(TAG, mPage + " onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if(DEBUG) Log.d(TAG, mPage + " onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        if(DEBUG) Log.d(TAG, mPage + " onResume()");
        super.onResume();
        // Redraws each tile from the thumbnail cached at the last pause; a tile with no cache
        // entry is left as it is.
        for (int i = 0; i < mVideoLayout.getChildCount(); i++) {
            onChannelUIRefresh(i);
        }
    }

    @Override
    public void onPause() {
        if(DEBUG) Log.d(TAG, mPage + " onPause()");
        super.onPause();
        if (mVideoLayout != null) {
             VideoView v;
             for (int i = 0; i < mVideoLayout.getChildCount(); i++) {
                 v = (VideoView) mVideoLayout.getChildAt(i);
                 // The cache key is the tile's channel: page 2, tile 1 -> 9 with four tiles a page.
                 // onChannelUIRefresh reads with the same formula, so both must change together.
                 // The thumbnail is saved before the view is recycled.
                 BitmapCache.wirteBitmap(mPage * mTiles + i,
                         v.getLittleBitmap());
                 if(v != null){
                     v.recycle();
                 }
             }
         }
    }
    
    /* ============================ End Fragment Life-Cycle Method ============================ */

    @Override
    public void onVideoFrameFocusListener(int channel) {
        if (DEBUG)
            Log.d(TAG, "onVideoFrameFocusListener(" + channel + ")");
        if (DEBUG){
            Log.d(TAG, "onVideoFrameFocusListener()" + (mParentFragment instanceof VideoView.OnVideoFrameFocusListener));
        }
        // Forwarded only when the parent implements the listener; otherwise the event ends here.
        if (mParentFragment instanceof VideoView.OnVideoFrameFocusListener) {
            ((VideoView.OnVideoFrameFocusListener) mParentFragment)
                    .onVideoFrameFocusListener(channel);
        }
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        if (DEBUG) {
            Log.d(TAG, "onVideoFrameDoubleTapListener(" + channel + ")");
        }
        if (DEBUG) {
            Log.d(TAG, "onVideoFrameDoubleTapListener()" + (mParentFragment instanceof VideoView.OnVideoFrameDoubleTapListener));
        }
        // Same rule as the focus event: the parent must implement the listener.
        if (mParentFragment instanceof VideoView.OnVideoFrameDoubleTapListener) {
            ((VideoView.OnVideoFrameDoubleTapListener) mParentFragment).onVideoFrameDoubleTapListener(channel);
        }
    }

    public void setParentFragment(Fragment parentFragment) {
        mParentFragment = parentFragment;
    }

    @Override
    public void RealPlayRGBFrame(int nChannel, byte[] data, int Width,
            int Height) {
        // Frames that arrive before onCreateView has set the layout are dropped.
        if (mVideoLayout != null) {
            mVideoLayout.RealPlayRGBFrame(nChannel, data,
                    Width, Height);
        }
    }

    @Override
    public void onChannelUIRefresh(int channel) {
        // Same key as onPause: mPage * mTiles + channel.
        final VideoView.LittleBitmap littleBitmap = BitmapCache.readBitmap(mPage * mTiles + channel);
        // Nothing is drawn if the cache has no entry for the key, or if the layout or the tile
        // view does not exist yet.
        if (littleBitmap != null && mVideoLayout != null) {
            final VideoView videoView = (VideoView) mVideoLayout.getChildAt(channel);
            if (videoView != null) {
                // The bitmap is applied on the view's thread after a 10 ms delay rather than at
                // once, using the cache entry read now rather than one read when the task runs.
                videoView.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        videoView.setBitmap(littleBitmap.getData(),
                                littleBitmap.getWidth(), littleBitmap.getHeight());
                    }
                }, 10);
            }
        }
    }

    public void setCheckedChannelFrameColor(int channel) {
        if (DEBUG)
            Log.d(TAG, "setCheckedChannelFrameColor(" + channel + ") page="
                    + mPage);
        if (mVideoLayout != null) {
            // The channel is a child index within this page's layout; an index with no child is
            // ignored.
            VideoView v = (VideoView) mVideoLayout.getChildAt(channel);
            if (v != null) {
                v.setSelectedFrameColor();
            }
        }
    }

    /**
     * Undoes setCheckedChannelFrameColor for the same child index.
     */
    public void restoreCheckedChannelFrameColor(int channel) {
        if (DEBUG)
            Log.d(TAG, "restoreCheckedChannelFrameColor(" + channel + ") page="
                    + mPage);
        if (mVideoLayout != null) {
            VideoView v = (VideoView) mVideoLayout.getChildAt(channel);
            if (v != null) {
                v.restoreDefaultFrameColor();
            }
        }
    }

    @Override
    public void onVideoPreviewRevAlarmListener(int revMainStatus,
            int revSubStatus, int revMainType, int revSubType) {
        Log.d("receiveParameter", "FragmentGroupVideo onVideoPreviewRevAlarmListener("+revMainStatus+","+revSubStatus+","+revMainType+","+revSubType+")");
        // Stored as well as forwarded, so a view created later gets the same values in
        // onCreateView; before the view exists, only the stored copy is kept.
        this.revMainStatus = revMainStatus;
        this.revSubStatus = revSubStatus;
        this.revMainType = revMainType;
        this.revSubType = revSubType;
        if(mVideoLayout!=null){
            mVideoLayout.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
        }
    }
}
