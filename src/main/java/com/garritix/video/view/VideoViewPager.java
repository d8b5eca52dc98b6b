/*
 * Every touch passes through dispatchTouchEvent, where the edge check watches the down and up
 * positions, before the normal ViewPager handling. With mGesture false the check is skipped, and
 * intercept and touch handling both return false. The pager then neither scrolls nor takes
 * touches, while its pages still receive them. An edge report needs a listener, a positive
 * distance, an adapter and horizontal travel of at least that distance. It fires only on the first
 * or last page.
 */
package com.garritix.video.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager of the preview whose swiping can be turned off, and which reports a swipe past its
 * first or last page (at least the gesture distance long) to a {@link VideoPagerGestureListener}.
 */
public class VideoViewPager extends ViewPager {

    /** Swiped to the left on the last page. */
    public static final int GESTURE_LEFT = 1;
    /** Swiped to the right on the first page. */
    public static final int GESTURE_RIGHT = 2;

    public interface VideoPagerGestureListener {
        void onGesture(int orientation);
    }

    /**
     * On by default, so a new pager swipes normally.
     */
    private boolean mGesture = true;
    private VideoPagerGestureListener mVideoPagerGestureListener;
    private int mGestureDistance;
    private float mDownX;

    public VideoViewPager(Context context) {
        super(context);
    }

    public VideoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns page swiping (and edge gesture reports) on or off. */
    public void setGesture(boolean gesture) {
        mGesture = gesture;
    }

    public boolean isGesture() {
        return mGesture;
    }

    /**
     * @param distance horizontal distance in pixels a swipe past an end must cover; 0 or less
     *            reports nothing
     */
    public void setVideoPagerGestureListener(VideoPagerGestureListener listener, int distance) {
        mVideoPagerGestureListener = listener;
        mGestureDistance = distance;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mGesture) {
            // Checked before the pager handles the up event, while the current item is still the
            // page the swipe started on.
            checkEdgeSwipe(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch with the child views, such as a zoomed VideoView.
        return mGesture && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mGesture && super.onTouchEvent(ev);
    }

    private void checkEdgeSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Only the first finger's down is recorded. A cancelled gesture never reaches
            // ACTION_UP, so it reports nothing.
            mDownX = ev.getX();
            break;
        case MotionEvent.ACTION_UP:
            // Example: distance 100 with down at 500 and up at 350 gives dx = -150, which is long
            // enough.
            float dx = ev.getX() - mDownX;
            if (mVideoPagerGestureListener == null || mGestureDistance <= 0 || getAdapter() == null
                    || Math.abs(dx) < mGestureDistance) {
                break;
            }
            // Leftward on the last page reports GESTURE_LEFT and rightward on page 0 reports
            // GESTURE_RIGHT; inner pages report nothing, and with a single page both directions
            // report.
            if (dx < 0 && getCurrentItem() == getAdapter().getCount() - 1) {
                mVideoPagerGestureListener.onGesture(GESTURE_LEFT);
            } else if (dx > 0 && getCurrentItem() == 0) {
                mVideoPagerGestureListener.onGesture(GESTURE_RIGHT);
            }
            break;
        default:
            break;
        }
    }
}
