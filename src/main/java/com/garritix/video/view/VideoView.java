/*
 * A frame passed to setBitmap on any thread is copied, converted to ARGB pixels in a reused Bitmap
 * under mLock, and drawn by onDraw under the same lock after postInvalidate. Overlay state lives
 * in volatile fields that the setters write and each draw reads once. Touch input reaches the
 * detectors only after setGesture(true), and pinch scaling only after setZoom(true). Scale and
 * offsets are then kept by the callbacks and clamped so the picture always covers the view.
 * recycle drops the frame until the next setBitmap.
 */
package com.garritix.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;


/**
 * Draws the RGB565 frames of one channel, scaled to fill the view, with a frame around it (the
 * focus highlight), the channel's record/alarm mark, an optional play speed text and a pause
 * mark. With gestures on it reports taps as clicks and double taps to its listener, and with
 * zoom on a pinch magnifies the picture (drag to move it). Frames and status may be set from
 * any thread.
 */
public class VideoView extends View {

    /** Values of setmCurrentState. */
    public static final int STATE_PLAYING = 0;
    /**
     * STATE_PAUSED draws the pause bars; every other value, STATE_PLAYING included, draws none.
     */
    public static final int STATE_PAUSED = 2;

    /**
     * Upper bound of mScale in onScale; the lower bound is 1, so the picture never gets smaller
     * than the view.
     */
    private static final float MAX_ZOOM = 4f;
    private static final int DEFAULT_FRAME_COLOR = Color.DKGRAY;
    /**
     * Border colour while the channel has focus; onDraw strokes the border in whichever colour
     * mFrameColor holds.
     */
    private static final int SELECTED_FRAME_COLOR = Color.rgb(0xFF, 0x8C, 0x00);

    public interface OnVideoFrameFocusListener {
        void onVideoFrameFocusListener(int channel);
    }

    public interface OnVideoFrameDoubleTapListener {
        void onVideoFrameDoubleTapListener(int channel);
    }

    /**
     * Record status of the device (SENDRECORDSTATUS): one bit per channel in each value.
     */
    public interface OnVideoPreviewRevAlarmListener {
        void onVideoPreviewRevAlarmListener(int nMainStatus, int nSubStatus, int nMainType, int nSubType);
    }

    /**
     * One RGB565 picture: its bytes and its size in pixels.
     */
    public static class LittleBitmap {
        private final byte[] data;
        private final int width;
        private final int height;

        public LittleBitmap(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        public byte[] getData() {
            return data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Guards mData, mPixels, mBitmap and the frame size, which setBitmap writes on any thread
     * while onDraw and getLittleBitmap read them; without it a draw could use a bitmap that is
     * recycled mid-frame.
     */
    private final Object mLock = new Object();
    /** The view's own copy of the last frame, guarded by mLock. */
    private byte[] mData;
    /** The frame as ARGB pixels, reused from frame to frame. */
    private int[] mPixels;
    /**
     * Size of the frame in mBitmap; onDraw divides by these only while mBitmap is non-null, and
     * then both are positive.
     */
    private int mFrameWidth;
    private int mFrameHeight;
    private Bitmap mBitmap;

    /**
     * Zero-based channel; it selects the status bit in setRevAlarmStatus and is passed to the
     * double-tap listener.
     */
    private int mChannel;
    private RectF mContentInLayoutRectF;
    private OnVideoFrameDoubleTapListener mVideoFrameDoubleTapListener;

    /**
     * Volatile because the setters may run on any thread while onDraw reads these fields.
     */
    private volatile int mFrameColor = DEFAULT_FRAME_COLOR;
    private volatile boolean mRecording;
    private volatile boolean mAlarm;
    private volatile VideoFrameType mFrameType = VideoFrameType.GROUP;
    private volatile int mCurrentState = STATE_PLAYING;
    private volatile boolean mShowPlaySpeed;
    private volatile int mPlaySpeed = 1;

    private boolean mGesture;
    private boolean mZoom;
    /**
     * mScale multiplies the fill scale; the offsets shift the scaled picture in view pixels and
     * stay between the view size times (1 - mScale) and 0.
     */
    private float mScale = 1f;
    private float mOffsetX;
    private float mOffsetY;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final float mDensity;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts the dp sizes in onDraw (text, padding, border) to pixels; at density 2 the 2 dp
        // border is 4 px wide.
        mDensity = getResources().getDisplayMetrics().density;
        mGestureDetector = new GestureDetector(context, new TapListener());
        mScaleGestureDetector = new ScaleGestureDetector(context, new ZoomListener());
    }

    /**
     * Shows an RGB565 frame of width x height pixels. The bytes are copied, so the caller may
     * reuse its buffer. Data shorter than the size needs is ignored.
     */
    public void setBitmap(byte[] rgb, int width, int height) {
        // Rejects a null buffer, sizes of zero or less, and a buffer shorter than two bytes per
        // pixel; 640 x 480 needs at least 614400 bytes, and any bytes past that are ignored.
        if (rgb == null || width <= 0 || height <= 0 || rgb.length < width * height * 2) {
            return;
        }
        int size = width * height * 2;
        synchronized (mLock) {
            // Reallocated only when the frame size changes, so a steady stream reuses one array;
            // an array handed out by getLittleBitmap then receives the new frame's bytes.
            if (mData == null || mData.length != size) {
                mData = new byte[size];
            }
            System.arraycopy(rgb, 0, mData, 0, size);
            // A new bitmap is made when there is none, it was recycled, or the size differs; the
            // old one is recycled inside the lock, so onDraw never draws it half freed.
            if (mBitmap == null || mBitmap.isRecycled() || width != mFrameWidth || height != mFrameHeight) {
                if (mBitmap != null) {
                    mBitmap.recycle();
                }
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            mFrameWidth = width;
            mFrameHeight = height;
            // RGB565 (low byte first) to ARGB pixels: setPixels works on every bitmap implementation.
            if (mPixels == null || mPixels.length != width * height) {
                mPixels = new int[width * height];
            }
            int[] pixels = mPixels;
            for (int i = 0; i < pixels.length; i++) {
                // Low byte first: the bytes 0x00, 0xF8 give c = 0xF800.
                int c = (mData[2 * i] & 0xFF) | (mData[2 * i + 1] & 0xFF) << 8;
                // Each 5- or 6-bit field moves to the top of its 8-bit channel with opaque alpha:
                // 0xF800 gives red 0xF8, 0x07E0 green 0xFC, 0x001F blue 0xF8, so full white
                // becomes 0xFFF8FCF8.
                pixels[i] = 0xFF000000 | (c & 0xF800) << 8 | (c & 0x07E0) << 5 | (c & 0x001F) << 3;
            }
            mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        // postInvalidate rather than invalidate, because this may run off the UI thread.
        postInvalidate();
    }

    /**
     * @return the last frame: the view's own bytes (null before any frame) and their size
     */
    public LittleBitmap getLittleBitmap() {
        synchronized (mLock) {
            // Size and array are read under one lock so they match; after recycle the array is
            // null and the size is 0 x 0.
            return new LittleBitmap(mData, mFrameWidth, mFrameHeight);
        }
    }

    /**
     * Frees the frame; the view shows black until the next one. The byte array handed out by
     * getLittleBitmap is left as it is.
     */
    public void recycle() {
        synchronized (mLock) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
            // mPixels is kept and reused if the next frame has the same size.
            mData = null;
            mFrameWidth = 0;
            mFrameHeight = 0;
        }
        postInvalidate();
    }

    /** Marks the view as the focused channel. */
    public void setSelectedFrameColor() {
        mFrameColor = SELECTED_FRAME_COLOR;
        postInvalidate();
    }

    public void restoreDefaultFrameColor() {
        mFrameColor = DEFAULT_FRAME_COLOR;
        postInvalidate();
    }

    /**
     * Record status of the device: bit mChannel of the status values says the channel records
     * (main or sub stream), the same bit of the type values that it is an alarm recording.
     */
    public void setRevAlarmStatus(int mainStatus, int subStatus, int mainType, int subType,
            VideoFrameType frameType) {
        // Channels 0 to 31 map to bits 0 to 31, and any other channel gets mask 0 and never shows
        // a mark; channel 2 gives bit 4, so mainStatus 0b100 marks it recording.
        int bit = (mChannel >= 0 && mChannel < 32) ? (1 << mChannel) : 0;
        mRecording = ((mainStatus | subStatus) & bit) != 0;
        // Read from the type values alone; when both flags are set, onDraw shows ALARM.
        mAlarm = ((mainType | subType) & bit) != 0;
        // Only picks the overlay text size in onDraw.
        mFrameType = frameType;
        postInvalidate();
    }

    public void setmCurrentState(int state) {
        mCurrentState = state;
        postInvalidate();
    }

    public void setShowPlaySpeed(boolean showPlaySpeed) {
        mShowPlaySpeed = showPlaySpeed;
        postInvalidate();
    }

    /**
     * @param speed 1 normal, n &gt; 1 fast (n times), negative -n slow (1/n)
     */
    public void setPlaySpeed(int speed) {
        mPlaySpeed = speed;
        postInvalidate();
    }

    /** Turns tap, double tap and (with zoom) pinch handling on or off. */
    public void setGesture(boolean gesture) {
        // Read on every touch event, so it applies from the next one; the current scale and
        // offsets are left as they are.
        mGesture = gesture;
    }

    /** Allows pinch zoom; turning it off also resets the zoom. */
    public void setZoom(boolean zoom) {
        mZoom = zoom;
        if (!zoom) {
            // resetZoom calls invalidate, so setZoom(false) has to run on the UI thread.
            resetZoom();
        }
    }

    public int getmChannel() {
        return mChannel;
    }

    public void setmChannel(int channel) {
        mChannel = channel;
    }

    public RectF getmContentInLayoutRectF() {
        return mContentInLayoutRectF;
    }

    public void setmContentInLayoutRectF(RectF contentInLayoutRectF) {
        mContentInLayoutRectF = contentInLayoutRectF;
    }

    public void setVideoFrameDoubleTapListener(OnVideoFrameDoubleTapListener listener) {
        mVideoFrameDoubleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With gestures off there are no taps, zoom or drag, and the parent is never told to keep
        // out.
        if (!mGesture) {
            return super.onTouchEvent(event);
        }
        // The tap detector always sees events, so taps work without zoom.
        if (mZoom) {
            mScaleGestureDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        // While magnified or pinching, a drag moves the picture instead of the pager.
        ViewParent parent = getParent();
        if (parent != null) {
            // Recomputed on every event: at scale 1 with one finger the parent may intercept
            // again, so an ordinary swipe turns the page.
            parent.requestDisallowInterceptTouchEvent(mScale > 1f || event.getPointerCount() > 1);
        }
        // Consumes the whole gesture so the move and up events keep reaching the detectors.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        canvas.drawColor(Color.BLACK);
        synchronized (mLock) {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                // Each axis is stretched separately, so the picture takes the view's shape: 352 x
                // 288 in a 704 x 432 view scales by 2 and 1.5. Zoom and offset are applied after
                // this, in view pixels.
                mMatrix.setScale(w * 1f / mFrameWidth, h * 1f / mFrameHeight);
                mMatrix.postScale(mScale, mScale);
                mMatrix.postTranslate(mOffsetX, mOffsetY);
                canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
            }
        }
        // 16 dp in single view and 11 dp in the grid, times density.
        float textSize = (mFrameType == VideoFrameType.SINGLE ? 16 : 11) * mDensity;
        float pad = 6 * mDensity;
        mPaint.setTextSize(textSize);
        mPaint.setStyle(Paint.Style.FILL);

        if (mRecording || mAlarm) {
            // A red dot and REC, or a yellow dot and ALARM for an alarm recording.
            mPaint.setColor(mAlarm ? Color.YELLOW : Color.RED);
            // The dot radius is a third of the text size, and the text starts one radius past the
            // dot's right edge.
            float r = textSize / 3;
            canvas.drawCircle(pad + r, pad + textSize / 2, r, mPaint);
            canvas.drawText(mAlarm ? "ALARM" : "REC", pad + 3 * r, pad + textSize * 0.85f, mPaint);
        }
        if (mShowPlaySpeed) {
            int speed = mPlaySpeed;
            // -2 shows 1/2X, 4 shows 4X; the text is right-aligned pad pixels from the edge.
            String text = speed < 0 ? "1/" + (-speed) + "X" : speed + "X";
            mPaint.setColor(Color.WHITE);
            canvas.drawText(text, w - pad - mPaint.measureText(text), pad + textSize * 0.85f, mPaint);
        }
        if (mCurrentState == STATE_PAUSED) {
            // Two bars in the middle.
            mPaint.setColor(Color.argb(0xB0, 0xFF, 0xFF, 0xFF));
            // Sized from the smaller side: w = 400, h = 300 gives bars 60 high and 20 wide,
            // spanning cx-30..cx-10 and cx+10..cx+30.
            float barH = Math.min(w, h) / 5f;
            float barW = barH / 3;
            float cx = w / 2f;
            float top = (h - barH) / 2;
            canvas.drawRect(cx - barW * 1.5f, top, cx - barW * 0.5f, top + barH, mPaint);
            canvas.drawRect(cx + barW * 0.5f, top, cx + barW * 1.5f, top + barH, mPaint);
        }
        // Drawn last so the border lies over the picture; the half-stroke inset keeps the whole
        // stroke inside the view.
        float stroke = 2 * mDensity;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(mFrameColor);
        canvas.drawRect(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2, mPaint);
    }

    private void resetZoom() {
        mScale = 1f;
        mOffsetX = 0;
        mOffsetY = 0;
        invalidate();
    }

    /** Keeps the magnified picture covering the whole view. */
    private void clampOffset() {
        // At scale s the picture is s times the view, so the offset may range from w(1 - s) to 0:
        // w = 400 and s = 2 allow -400..0, which keeps both edges outside the view. At s = 1 both
        // bounds are 0.
        float minX = getWidth() * (1 - mScale);
        float minY = getHeight() * (1 - mScale);
        mOffsetX = Math.max(minX, Math.min(0, mOffsetX));
        mOffsetY = Math.max(minY, Math.min(0, mOffsetY));
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Called only once a double tap is ruled out, so a double tap does not also click;
            // performClick runs the view's OnClickListener.
            performClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap always returns to the unzoomed picture before the listener is told.
            resetZoom();
            if (mVideoFrameDoubleTapListener != null) {
                mVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(mChannel);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Dragging moves the picture only while zoomed; at scale 1 the scroll is left alone
            // and the parent pager can take the swipe.
            if (mScale > 1f) {
                // distanceX and distanceY are the old position minus the new one, so subtracting
                // them moves the picture with the finger.
                mOffsetX -= distanceX;
                mOffsetY -= distanceY;
                clampOffset();
                invalidate();
                return true;
            }
            return false;
        }
    }

    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scale = Math.max(1f, Math.min(MAX_ZOOM, mScale * detector.getScaleFactor()));
            // factor is the change actually applied, so at a limit it is 1 and the offsets stay.
            // The point under the fingers stays put: scale 1 to 2 with focus x 200 and offset 0
            // gives 200 - 200 * 2 = -200.
            float factor = scale / mScale;
            // Zoom around the fingers' focus point.
            mOffsetX = detector.getFocusX() - (detector.getFocusX() - mOffsetX) * factor;
            mOffsetY = detector.getFocusY() - (detector.getFocusY() - mOffsetY) * factor;
            mScale = scale;
            // Clamped after mScale is set, because the bounds depend on the new scale.
            clampOffset();
            invalidate();
            return true;
        }
    }
}
