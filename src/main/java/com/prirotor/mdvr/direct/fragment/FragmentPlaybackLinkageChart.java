/*
 * Shows one channel set's black box data for linked playback. A ChartView draws the speed over
 * seconds 0 up to the end time, with alarm marks and a cursor. setCurrentSecond, which may come
 * from the player's thread, stores the second and posts refresh to the UI thread. Each refresh
 * takes the data the black box object currently holds, moves the cursor, and uses a binary search
 * to find the sample whose values are shown.
 */
package com.prirotor.mdvr.direct.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;
import com.prirotor.mdvr.direct.biz.BlackBoxImpl;
import com.prirotor.mdvr.direct.biz.IBlackBoxBiz;
import com.prirotor.mdvr.direct.common.Constant;

import java.util.Collections;
import java.util.List;

/**
 * The black box chart of linked playback: the speed over the played day up to the end time, alarm
 * marks, and a cursor at the second the video shows, with that moment's values written above.
 */
public class FragmentPlaybackLinkageChart extends Fragment {

    private final IBlackBoxBiz mBlackBoxBiz = new BlackBoxImpl();
    private final Handler mHandler = new Handler();
    private int mChannelBit, mStreamType;
    private String mStartTime, mEndTime;
    /**
     * Volatile because setCurrentSecond may write it from another thread; -1 means not set yet.
     */
    private volatile int mCurrentSecond = -1;

    private TextView mTitleTextView, mValueTextView;
    private ChartView mChartView;

    public static FragmentPlaybackLinkageChart newInstance(int channelBit, int streamType, String startTime,
            String endTime) {
        FragmentPlaybackLinkageChart f = new FragmentPlaybackLinkageChart();
        Bundle args = new Bundle();
        args.putInt(Constant.PARAM_BIT_CHANNEL, channelBit);
        args.putInt(Constant.PARAM_STREAM_TYPE, streamType);
        args.putString(Constant.PARAM_START_TIME, startTime);
        args.putString(Constant.PARAM_END_TIME, endTime);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mChannelBit = args.getInt(Constant.PARAM_BIT_CHANNEL);
            mStreamType = args.getInt(Constant.PARAM_STREAM_TYPE);
            mStartTime = args.getString(Constant.PARAM_START_TIME);
            mEndTime = args.getString(Constant.PARAM_END_TIME);
        }
        // Starts the cursor at the start time's second, unless a second was already set on this
        // instance.
        if (mCurrentSecond < 0)
            mCurrentSecond = toSeconds(mStartTime);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.playback_linkage_chart, container, false);
        mTitleTextView = (TextView) v.findViewById(R.id.playback_chart_title_textview);
        mValueTextView = (TextView) v.findViewById(R.id.playback_chart_value_textview);
        // At least 1, so x() never divides by zero; an end time of 000000 gives 0, which is raised
        // to 1.
        mChartView = new ChartView(getActivity(), Math.max(toSeconds(mEndTime), 1));
        ((FrameLayout) v.findViewById(R.id.playback_chart_container)).addView(mChartView);
        StringBuilder title = new StringBuilder("Black box");
        // One label for each set bit among bits 0 to 31, numbered from 1; bits 0b101 give channels
        // 1 and 3.
        for (int ch = 0; ch < 32; ch++)
            if ((mChannelBit >> ch & 1) == 1)
                title.append("  ").append(getString(R.string.channel)).append(ch + 1);
        title.append(mStreamType == Constant.SUB_STREAM ? "  (sub stream)" : "  (main stream)");
        // The first 8 characters are the yyyyMMdd part, shown as yyyy-MM-dd.
        if (mStartTime != null && mStartTime.length() >= 8)
            title.append("  ").append(mStartTime.substring(0, 4)).append('-').append(mStartTime.substring(4, 6))
                    .append('-').append(mStartTime.substring(6, 8));
        mTitleTextView.setText(title);
        refresh();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These are cleared so that a refresh posted after the view is gone returns early.
        mChartView = null;
        mValueTextView = null;
        mTitleTextView = null;
    }

    /** The second (of day) the video shows; may be called from the player's thread. */
    public void setCurrentSecond(int second) {
        mCurrentSecond = second;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /** Takes up newly read data and moves the cursor and the values to the current second. */
    private void refresh() {
        if (mChartView == null)
            return;
        // The data is fetched again on every refresh, so newly read samples appear as playback
        // moves; find and onDraw expect it in ascending order by second.
        List<IBlackBoxBiz.Record> data = mBlackBoxBiz.getBlackBoxData();
        mChartView.set(data, mCurrentSecond);
        IBlackBoxBiz.Record r = find(data, mCurrentSecond);
        // Clamps the unset value -1 to 0 before formatting the time.
        String time = Constant.getSecond2Timestamp(Math.max(mCurrentSecond, 0), ":");
        if (r == null) {
            mValueTextView.setText(time + (data.isEmpty() ? "  No black box data" : ""));
        } else {
            mValueTextView.setText(time + "  " + r.speed + " km/h  " + r.latitude + ", " + r.longitude
                    + "  alarm 0x" + Integer.toHexString(r.alarm) + "  state 0x" + Integer.toHexString(r.state));
        }
    }

    /** The last sample at or before the second, or null. */
    private static IBlackBoxBiz.Record find(List<IBlackBoxBiz.Record> data, int second) {
        // For samples at seconds 10, 20 and 30, second 25 gives the sample at 20, and second 5
        // gives null.
        int lo = 0, hi = data.size() - 1, found = -1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (data.get(mid).second <= second) {
                found = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return found < 0 ? null : data.get(found);
    }

    private static int toSeconds(String time) {
        // Null, short or non-numeric text gives 0; characters 8 to 13 holding 013005 give 3600 +
        // 1800 + 5 = 5405.
        if (time == null || time.length() < 14)
            return 0;
        try {
            return Integer.parseInt(time.substring(8, 10)) * 3600 + Integer.parseInt(time.substring(10, 12)) * 60
                    + Integer.parseInt(time.substring(12, 14));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Speed line over 0..endSeconds, red marks at alarms, blue cursor at the current second. */
    private static class ChartView extends View {
        private final int mEndSeconds;
        private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mSpeedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mAlarmPaint = new Paint();
        private final Paint mCursorPaint = new Paint();
        private List<IBlackBoxBiz.Record> mData = Collections.emptyList();
        private int mSecond;

        ChartView(Context context, int endSeconds) {
            super(context);
            mEndSeconds = endSeconds;
            float density = context.getResources().getDisplayMetrics().density;
            mAxisPaint.setColor(Color.GRAY);
            mSpeedPaint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
            mSpeedPaint.setStrokeWidth(2 * density);
            mAlarmPaint.setColor(Color.RED);
            mCursorPaint.setColor(Color.BLUE);
            mCursorPaint.setStrokeWidth(2 * density);
        }

        void set(List<IBlackBoxBiz.Record> data, int second) {
            mData = data;
            mSecond = second;
            invalidate();
        }

        private float x(int second) {
            // Maps the second linearly onto the content width; with width 1000, no padding and an
            // end of 86400, second 43200 lands at x = 500.
            return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * (float) second / mEndSeconds;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float bottom = getHeight() - 1;
            canvas.drawLine(0, bottom, getWidth(), bottom, mAxisPaint);
            // Starts at 1 so the division below never divides by zero, and an all-zero record
            // stays on the axis.
            float maxSpeed = 1;
            for (IBlackBoxBiz.Record r : mData)
                maxSpeed = Math.max(maxSpeed, r.speed);
            // The top speed reaches 90% of the view's height.
            float height = getHeight() * 0.9f;
            // A lastX of -1 means there is no earlier point, so the first sample draws no line.
            float lastX = -1, lastY = 0;
            for (IBlackBoxBiz.Record r : mData) {
                // break rather than continue, because the samples are in ascending order and none
                // after this one can fit.
                if (r.second > mEndSeconds)
                    break;
                float x = x(r.second);
                float y = bottom - height * r.speed / maxSpeed;
                if (lastX >= 0)
                    canvas.drawLine(lastX, lastY, x, y, mSpeedPaint);
                // An alarm mark is a quarter of the scaled height tall, starting from the axis.
                if (r.alarm != 0)
                    canvas.drawLine(x, bottom, x, bottom - height / 4, mAlarmPaint);
                lastX = x;
                lastY = y;
            }
            // The cursor is drawn only while the second is within 0 to the end.
            if (mSecond >= 0 && mSecond <= mEndSeconds)
                canvas.drawLine(x(mSecond), 0, x(mSecond), bottom, mCursorPaint);
        }
    }
}
