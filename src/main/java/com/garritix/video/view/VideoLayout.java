/*
 * Lays out its VideoView children side by side in one row and sizes itself to 16:9. After
 * inflation, mode is the child count. Each layout pass gives each child the channel mPage * mode +
 * i and records its rectangle for hit tests. RGB frames arriving through RealPlayInterface go to
 * the child at channel modulo mode. Gestures are detected here in onTouchEvent: a single tap goes
 * to the focus listener, while a double tap or a pinch that ends zoomed in goes to the double-tap
 * listener, each as a channel number. Alarm status is stored and pushed to every child.
 */
package com.garritix.video.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.dvr.avstream.RealPlayInterface;

public class VideoLayout extends RelativeLayout implements VideoView.OnVideoFrameFocusListener, VideoView.OnVideoFrameDoubleTapListener, RealPlayInterface, VideoView.OnVideoPreviewRevAlarmListener{
	private static final String TAG = "VideoLayout"; 
	private static final boolean DEBUG = true;
	/**
	 * About 1.778; onMeasure trims whichever side exceeds it.
	 */
	private final float ratio = 16f / 9;  //视频宽高比例
	private int mPage; //当前页 P1,P2,P3
	/**
	 * onLayout, RealPlayRGBFrame and the alarm loop all index children 0 to mode - 1, so it must
	 * not exceed the child count.
	 */
	private int mode = 4;   //画面的模式 
	private int mVisibleChannelCountOfCurrentPage = mode; //当前布局中子控件可见的个数,和mode相同,可以不设置,

	//手势
	private GestureDetector mGestureDetector; //单双击手势识别
	private ScaleGestureDetector mScaleGestureDetector; //缩放手势识别
	
	
	private VideoView.OnVideoFrameFocusListener mVideoFrameFocusListener; //控件聚焦回调接口
	private VideoView.OnVideoFrameDoubleTapListener mVideoFrameDoubleTapListener; //视频双击回调接口
	
	//报警参数传送
	private int revMainStatus;
	/**
	 * Together with the fields around it, holds the last alarm values from
	 * onVideoPreviewRevAlarmListener, zero until the first call, so onLayout can pass them to each
	 * child again.
	 */
	private int revSubStatus;
	private int revMainType;
	private int revSubType;

	public VideoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoLayout(Context context) {
        super(context);
        init();
    }
    
    private void init() {
    	// Every constructor calls this, so both detectors exist before the first touch event.
    	mGestureDetector = new GestureDetector(getContext(), new MySimpleOnGestureListener());
    	mScaleGestureDetector = new ScaleGestureDetector(getContext(), new MySimpleOnScaleGestureListener());
    }

	/** One tile per VideoView child of the layout file (4 in video_group, 6 in video_group_six). */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// With no children, mode stays at 4.
		if (getChildCount() > 0) {
			mode = getChildCount();
		}
	}
    

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "onTouchEvent()");
		mGestureDetector.onTouchEvent(event);
		mScaleGestureDetector.onTouchEvent(event);
		// Returning true claims the whole gesture, so later move and up events also reach both
		// detectors; their own results are ignored.
		return true;
	}
	
	

	@Override
	public boolean onInterceptHoverEvent(MotionEvent event) {
		return super.onInterceptHoverEvent(event);
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.d(TAG, "onLayout()");
		//多画面模式，横向平分
		int width = (getWidth() / mode); //每个画面的宽度
		int height = getHeight(); //获得父布局的高度
		int itemHeight;
		// Only the row width is split; the height is the whole layout's. Width 320 and height 360
		// both divide, giving 180 (16:9); width 300 fails the test and gets 4:3, giving 225.
		if((width % 16) == 0 && height % 9 == 0) {
		itemHeight = width * 9 / 16;
		} else {
			itemHeight = width * 3 / 4;
		}
		for(int i = 0; i < mode; i++){
			VideoView itemView = (VideoView) getChildAt(i);
			// The channel is the page's first channel plus the child's position; taps and the
			// record mark use it.
			itemView.setmChannel(mPage * mode + i);
			int left = i * width + getPaddingLeft();
			// Each tile is centred vertically; if itemHeight exceeds the layout height, top goes
			// negative.
			int top = (getHeight() - itemHeight)/2;
			int right = i * width + width;
			int bottom =  (getHeight() - itemHeight)/2  + itemHeight;
			// The child's frame is set directly instead of through its layout() call.
			itemView.setLeft(left);
			itemView.setTop(top);
			itemView.setRight(right);
			itemView.setBottom(bottom);
			// Each pass re-registers this layout as the child's double-tap listener and refreshes
			// the rectangle that the gesture handlers test.
			itemView.setVideoFrameDoubleTapListener(this);
			itemView.setmContentInLayoutRectF(new RectF(left, top, right, bottom));
			if(DEBUG) {Log.d("receiveParameter", "VideoLayout onLayout(" + revMainStatus + "," + revSubStatus + ","
					+ revMainType + "," + revSubType + ")");}
			itemView.setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType, VideoFrameType.GROUP);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// UNSPECIFIED is marked -1, and that side is then taken from the other.
		if(widthMode == MeasureSpec.UNSPECIFIED) {
			width = -1;
		}
		
	    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	    int height = MeasureSpec.getSize(heightMeasureSpec);
	    if(heightMode == MeasureSpec.UNSPECIFIED) {
			height = -1;
		}
	    
	    // Both sides known: for 1920x800 the ratio is 2.4, above 1.778, so width becomes (int)(800
	    // * 16 / 9) = 1422 and height stays 800.
	    if(width != -1 && height != -1) {
	    	float whRatio = width * 1.0f / height;
	    	if(whRatio > ratio) { //按高设置宽
	    		width = (int) (height * ratio);
	    	} else if(whRatio < ratio) { //按宽设置高
	    		height = (int)(width / ratio);
	    	}
	    } else if (width != -1) {
	    	// An unspecified side follows the other at 16:9, e.g. inside a scrolling parent.
	    	height = (int) (width / ratio);
	    } else if (height != -1) {
	    	width = (int) (height * ratio);
	    } else {
	    	// Neither side bounded: keep what super.onMeasure computed.
	    	width = getMeasuredWidth();
	    	height = getMeasuredHeight();
	    }
	    
	    // Replaces super's size; the children were measured by super with the original specs.
	    setMeasuredDimension(width, height);
	}
	
	public int getmPage() {
		return mPage;
	}


	public void setmPage(int mPage) {
		// Takes effect at the next layout pass, which renumbers the children; no relayout is
		// requested here.
		this.mPage = mPage;
	}
	
	//接口实现
	@Override
	public void onVideoFrameFocusListener(int channel) {
		if(DEBUG) {Log.d(TAG, "onVideoFrameFocusListener(" + channel + ")");}
		if(mVideoFrameFocusListener != null) {
			mVideoFrameFocusListener.onVideoFrameFocusListener(channel);
		}
	}

	/**
	 * 设置视频单击监听接口
	 * @param videoFrameFocusListener
	 */
	public void setVideoFrameFocusListener(
			VideoView.OnVideoFrameFocusListener videoFrameFocusListener) {
		this.mVideoFrameFocusListener = videoFrameFocusListener;
	}

	/**
	 * 视频双击回调事件
	 */
	@Override
	public void onVideoFrameDoubleTapListener(int channel) {
		// Children call this because onLayout registers this layout with them; the channel is
		// passed on unchanged.
		if(DEBUG) {Log.d(TAG, "onVideoFrameDoubleTapListener(" + channel + ")");}
		if(mVideoFrameDoubleTapListener != null) {
			mVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(channel);
		}
	}

	public void setVideoFrameDoubleTapListener(
			VideoView.OnVideoFrameDoubleTapListener videoFrameDoubleTapListener) {
		this.mVideoFrameDoubleTapListener = videoFrameDoubleTapListener;
	}
	
	//视频回调接口实现，填入数据RGB
	@Override
	public void RealPlayRGBFrame(int nChannel, byte[] rgb, int nWidth,
			int nHeight) {
		// Channels wrap onto children. With mode 4, channels 0, 4, 8 go to child 0 and 1, 5, 9 go
		// to child 1.
		int i = nChannel % mode;
		VideoView videoView = (VideoView) getChildAt(i);
		// The frame goes to this child whatever channel onLayout gave it: on page 0, channel 5
		// still draws in child 1.
		videoView.setBitmap(rgb, nWidth, nHeight);
	}

	/**
	 * 设置当前布局可视子控件的个数，
	 * @param visibleChannelCountOfCurrentPage 大于零时生效
	 */
	public void setVisibleChannelCountOfCurrentPage(
			int visibleChannelCountOfCurrentPage) {
		// Zero or negative values are ignored and the old count is kept.
		if(visibleChannelCountOfCurrentPage > 0) {
			this.mVisibleChannelCountOfCurrentPage = visibleChannelCountOfCurrentPage;
		}
	}

	@Override
	public void onVideoPreviewRevAlarmListener(int nMainStatus,
			int nSubStatus, int nMainType, int nSubType) {
		if(DEBUG) {Log.d("receiveParameter", "VideoLayout onVideoPreviewRevAlarmListener(" + nMainStatus + "," + nSubStatus + ","
				+ nMainType + "," + nSubType + ")");}
		// Stored before the loop so that a later onLayout repeats the same status.
		this.revMainStatus = nMainStatus;
		this.revSubStatus = nSubStatus;
		this.revMainType = nMainType;
		this.revSubType = nSubType;
		
		// Updates the first mode children. getChildAt returns null past the last child, hence the
		// check.
		for(int i = 0; i < mode; i++) {
			VideoView videoView = (VideoView) getChildAt(i);
			if(videoView != null) {
				videoView.setRevAlarmStatus(nMainStatus, nSubStatus, nMainType, nSubType, VideoFrameType.GROUP);
			}
		}
		
	}
	
	/**
	 * 简单的手势监听实现类
	 */
	public class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.d(TAG, "onDoubleTap() ");
			// Each child whose rectangle holds the point is reported. Tiles from onLayout end
			// where the next begins, and RectF excludes its right edge, so at most one matches.
			for(int i = 0; i < getChildCount(); i++) { //查找被双击的控件
				VideoView v = (VideoView) getChildAt(i);
				// Children at or past mode never get a rectangle, and none has one before the
				// first layout.
				if(v == null || v.getmContentInLayoutRectF() == null) {continue;}
				boolean isFit = v.getmContentInLayoutRectF().contains(e.getX(), e.getY());
				if(isFit) {
					if(mVideoFrameDoubleTapListener != null) {
						mVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(v.getmChannel());
					}
				}
			}
			// The value is ignored because onTouchEvent discards the detector's result.
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) { //点击回调
			Log.d(TAG, "onSingleTapUp()");
			for(int i = 0; i < getChildCount(); i++) { //查找被单击的控件
				VideoView v = (VideoView) getChildAt(i);
				if(v == null || v.getmContentInLayoutRectF() == null) {continue;}
				boolean isFit = v.getmContentInLayoutRectF().contains(e.getX(), e.getY());
				if(isFit) {
					if(mVideoFrameFocusListener != null) {
						mVideoFrameFocusListener.onVideoFrameFocusListener(v.getmChannel());
					}
				}
			}
			return super.onSingleTapUp(e);
		}
		
		
		
	}
	
	/**
	 * 缩放手势监听实现类
	 */
	public class MySimpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			Log.d(TAG, "onScale()");
			return super.onScale(detector);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			Log.d(TAG, "onScaleBegin()");
			// super returns true, so the detector keeps tracking the pinch and later calls
			// onScaleEnd.
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			Log.d(TAG, "onScaleEnd()");
			super.onScaleEnd(detector);
			// getScaleFactor is the change since the previous scale event, not the total. A pinch
			// ending zoomed in reports the page's first channel: page 1 with mode 4 gives channel
			// 4.
			if(detector.getScaleFactor() > 1.0f) { //放大
				if(mVideoFrameDoubleTapListener != null) {
					mVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(mPage * mode);
				}
			}
		}

		
		
	}

}
