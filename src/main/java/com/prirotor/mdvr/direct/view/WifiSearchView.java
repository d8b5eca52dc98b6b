/*
 * Draws the scan radar and animates it by reposting one runnable on the view's own message queue.
 * Each frame advances the beam angle and redraws, until isRunning is cleared by stopAnimation or
 * by detaching from the window. onSizeChanged builds the beam gradient for the current size, and
 * onDraw paints the rings and the rotated beam from it.
 */
package com.prirotor.mdvr.direct.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar-style scan animation shown while the Wi-Fi list is searched: three rings and a beam that
 * turns while the animation runs. FragmentWifiSearch starts it in onResume and stops it in
 * onPause.
 */
public class WifiSearchView extends View {

    private static final long FRAME_DELAY_MS = 16;
    private static final int DEGREES_PER_FRAME = 4;
    private static final int RING_COUNT = 3;
    private static final int BEAM_COLOR = 0xFF1E88E5;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBeamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mAngle;
    private boolean isRunning;

    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isRunning) {
                return;
            }
            // At 4 degrees every 16 ms, one turn takes 90 frames, about 1.44 s; the modulo keeps
            // the angle within 0..359.
            mAngle = (mAngle + DEGREES_PER_FRAME) % 360;
            invalidate();
            postDelayed(this, FRAME_DELAY_MS);
        }
    };

    public WifiSearchView(Context context) {
        this(context, null);
    }

    public WifiSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WifiSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mRingPaint.setColor(BEAM_COLOR);
        mBeamPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Starts turning the beam; a second call while running does nothing.
     */
    public void startAnimation() {
        if (isRunning) {
            return;
        }
        isRunning = true;
        post(mFrameRunnable);
    }

    public void stopAnimation() {
        isRunning = false;
        // Removing the pending frame keeps a later startAnimation from running two frame loops at
        // once.
        removeCallbacks(mFrameRunnable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The beam fades from transparent to the ring colour over one turn, ending at angle 0.
        mBeamPaint.setShader(new SweepGradient(w / 2f, h / 2f, Color.TRANSPARENT, BEAM_COLOR));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop when the view leaves the window, whether or not stopAnimation was called.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke width is taken off so the outer ring stays inside the view: a 200×100 view
        // with a 4 px stroke gets radius 46 and rings at about 15.3, 30.7 and 46.
        float radius = Math.min(cx, cy) - mRingPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        for (int i = 1; i <= RING_COUNT; i++) {
            canvas.drawCircle(cx, cy, radius * i / RING_COUNT, mRingPaint);
        }
        canvas.save();
        // Rotating the canvas turns both the gradient disc and the leading line, which is drawn
        // along angle 0, where the gradient reaches full colour.
        canvas.rotate(mAngle, cx, cy);
        canvas.drawCircle(cx, cy, radius, mBeamPaint);
        canvas.drawLine(cx, cy, cx + radius, cy, mRingPaint);
        canvas.restore();
    }
}
