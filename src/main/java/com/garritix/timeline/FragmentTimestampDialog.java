/*
 * A dialog with three number pickers for hour, minute and second. They are seeded from saved state
 * after a recreation, or else from the newInstance arguments. onSaveInstanceState keeps the picker
 * values across recreation. OK converts them to seconds since midnight for the OK listener, and
 * Cancel only notifies the cancel listener. Either button closes the dialog, even when no listener
 * is set.
 */
package com.garritix.timeline;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Picks a time of day as hour, minute and second. OK hands the time to the listener as seconds
 * since midnight.
 */
public class FragmentTimestampDialog extends DialogFragment {

    public interface onOkListener {
        void okListener(int seconds);
    }

    public interface onCancelListener {
        void cancelListener();
    }

    private onOkListener mOnOkListener;
    private onCancelListener mOnCancelListener;
    private NumberPicker mHourPicker, mMinutePicker, mSecondPicker;

    /**
     * Values are stored as given. Out-of-range values are clamped only when the pickers are built.
     */
    public static FragmentTimestampDialog newInstance(int hour, int minute, int second) {
        FragmentTimestampDialog f = new FragmentTimestampDialog();
        Bundle args = new Bundle();
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        args.putInt("second", second);
        f.setArguments(args);
        return f;
    }

    /** The listeners are not kept in saved state; a recreated dialog has none until set again. */
    public void setOnOKListener(onOkListener listener) {
        mOnOkListener = listener;
    }

    public void setOnCancelListener(onCancelListener listener) {
        mOnCancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state takes precedence so the user's last choice survives rotation. Both sources
        // use the same keys.
        Bundle values = savedInstanceState != null ? savedInstanceState : getArguments();
        View v = getActivity().getLayoutInflater().inflate(R.layout.timeline_timestamp_dialog, null);
        mHourPicker = initPicker(v, R.id.timeline_timestamp_hour_picker, 23, values, "hour");
        mMinutePicker = initPicker(v, R.id.timeline_timestamp_minute_picker, 59, values, "minute");
        mSecondPicker = initPicker(v, R.id.timeline_timestamp_second_picker, 59, values, "second");
        return new AlertDialog.Builder(getActivity()).setView(v)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mOnOkListener != null)
                            mOnOkListener.okListener(getSeconds());
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mOnCancelListener != null)
                            mOnCancelListener.cancelListener();
                    }
                }).create();
    }

    private static NumberPicker initPicker(View v, int id, int max, Bundle values, String key) {
        NumberPicker picker = (NumberPicker) v.findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        // Clamps into 0..max, so hour 25 shows 23 and -5 shows 0. Without a Bundle the picker
        // starts at 0.
        picker.setValue(values == null ? 0 : Math.max(0, Math.min(values.getInt(key), max)));
        return picker;
    }

    private int getSeconds() {
        // Example: 01:02:03 gives 3600 + 120 + 3 = 3723. The largest possible value is 23:59:59,
        // which is 86399.
        return mHourPicker.getValue() * 3600 + mMinutePicker.getValue() * 60 + mSecondPicker.getValue();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped while the pickers do not exist yet, before onCreateDialog has run.
        if (mHourPicker != null) {
            outState.putInt("hour", mHourPicker.getValue());
            outState.putInt("minute", mMinutePicker.getValue());
            outState.putInt("second", mSecondPicker.getValue());
        }
    }
}
