/*
 * A custom view that draws a track, the recorded spans on a 24-hour scale, a filled progress part
 * and a round thumb, and turns touches into a progress value. Progress uses its own 0..max scale,
 * while spans are always placed by seconds of the day. Every change of progress, max or spans
 * invalidates the view. The listener hears only of real changes of the clamped value, and fromUser
 * tells touches apart from setProgress calls.
 */
package com.garritix.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garritix.timeline.Timestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar over one day of recording. Like a SeekBar it has a progress in 0..max that the user
 * drags; under the track it marks the recorded spans (seconds since midnight, laid over the whole
 * day).
 */
public class RXZSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(RXZSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(RXZSeekBar seekBar);

        void onStopTrackingTouch(RXZSeekBar seekBar);
    }

    private static final int DAY_SECONDS = 24 * 60 * 60;

    private int mMax = 100;
    private int mProgress;
    private OnSeekBarChangeListener mListener;
    private final List<Timestamp> mTimeRange = new ArrayList<Timestamp>();

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;

    public RXZSeekBar(Context context) {
        this(context, null);
    }

    public RXZSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RXZSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTrackPaint.setColor(Color.DKGRAY);
        mRangePaint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
        mProgressPaint.setColor(Color.rgb(0x21, 0x96, 0xf3));
        mThumbPaint.setColor(Color.WHITE);
    }

    public int getMax() {
        return mMax;
    }

    /** Like SeekBar, a progress above the new max is pulled down to it. */
    public void setMax(int max) {
        // A negative max becomes 0, which pins progress at 0 and puts the thumb at the left end.
        mMax = Math.max(max, 0);
        if (mProgress > mMax)
            setProgress(mMax, false);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /** The progress is clamped to 0..max, as SeekBar does. */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        // Example: with max 100, progress 150 becomes 100. If that equals the current value,
        // nothing is redrawn and the listener is not called.
        progress = Math.max(0, Math.min(progress, mMax));
        if (progress == mProgress)
            return;
        mProgress = progress;
        invalidate();
        if (mListener != null)
            mListener.onProgressChanged(this, progress, fromUser);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    /** The recorded spans of the channel; null clears them. */
    public void setTimeRange(List<Timestamp> timeRange) {
        mTimeRange.clear();
        if (timeRange != null)
            mTimeRange.addAll(timeRange);
        invalidate();
    }

    /** The end of the latest recorded span, in seconds since midnight; 0 without spans. */
    public int getMaxSeconds() {
        int max = 0;
        for (Timestamp t : mTimeRange)
            max = Math.max(max, t.getEndSeconds());
        return max;
    }

    /**
     * Eight density-independent units in pixels. The track is inset by this on both sides so the
     * thumb is never clipped at the ends.
     */
    private float thumbRadius() {
        return 8 * mDensity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the thumb's diameter plus the vertical padding, within what the parent allows.
        int height = resolveSize((int) (thumbRadius() * 2 + getPaddingTop() + getPaddingBottom()),
                heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        float right = getWidth() - getPaddingRight() - r;
        float width = Math.max(right - left, 0);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = 2 * mDensity;
        canvas.drawRect(left, cy - half, right, cy + half, mTrackPaint);
        for (Timestamp t : mTimeRange) {
            // Spans use the whole track for 86400 seconds. Example: on a 1000 px track, a span
            // starting at 43200 s begins 500 px from the left.
            float x0 = left + width * t.getStartSeconds() / DAY_SECONDS;
            float x1 = left + width * t.getEndSeconds() / DAY_SECONDS;
            // Spans are drawn twice as tall as the track and at least 1 px wide, so a very short
            // span stays visible.
            canvas.drawRect(x0, cy - 2 * half, Math.max(x1, x0 + 1), cy + 2 * half, mRangePaint);
        }
        // The check for max 0 avoids a division by zero. Example: max 200 and progress 50 puts the
        // thumb a quarter of the way along.
        float x = left + (mMax == 0 ? 0 : width * mProgress / mMax);
        canvas.drawRect(left, cy - half, x, cy + half, mProgressPaint);
        canvas.drawCircle(x, cy, r, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Stops a scrolling or paging parent from taking over the drag once it has started.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (mListener != null)
                mListener.onStartTrackingTouch(this);
            trackTouch(event.getX());
            return true;
        case MotionEvent.ACTION_MOVE:
            trackTouch(event.getX());
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The release point also sets the progress before onStopTrackingTouch, so the listener
            // sees the final value.
            trackTouch(event.getX());
            getParent().requestDisallowInterceptTouchEvent(false);
            if (mListener != null)
                mListener.onStopTrackingTouch(this);
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    private void trackTouch(float x) {
        float r = thumbRadius();
        float left = getPaddingLeft() + r;
        // Uses the same inset track as onDraw, so a touch maps to the spot where the thumb would
        // be drawn. Before layout the width is not positive, and touches are ignored.
        float width = getWidth() - getPaddingRight() - r - left;
        if (width <= 0)
            return;
        // Touches beyond either end clamp to 0 or max. Example: a touch halfway along the track
        // with max 100 gives progress 50.
        float scale = Math.max(0f, Math.min(1f, (x - left) / width));
        setProgress(Math.round(scale * mMax), true);
    }
}
