/*
 * Shows an AlertDialog that holds a TimePicker. On OK it passes the chosen time as "hour:minute"
 * text to the listener set through setOnTimestampItemSelectedListener; Cancel only dismisses the
 * dialog.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TimePicker;

import com.ralvebex.mdvr.direct.R;

public class FragmentTimestampDialog extends DialogFragment {
	/**
	 * Receives the picked time; the host sets it through the setter below before the dialog is
	 * used.
	 */
	private OnTimestampItemSelectedListener mOnTimestampItemSelectedListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View v = getActivity().getLayoutInflater().inflate(R.layout.playback_timestamp, null);
		final TimePicker tp = (TimePicker) v.findViewById(R.id.playback_timePicker);
		builder.setPositiveButton(com.garritix.timeline.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Hour and minute are joined as plain integers without zero padding, so 9:05 comes
				// out as "9:5" and 14:30 as "14:30".
				mOnTimestampItemSelectedListener.onDateItenSelected(tp.getCurrentHour()+":"+tp.getCurrentMinute());
			}
		}).setNegativeButton(com.garritix.timeline.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				FragmentTimestampDialog.this.dismiss();
			}
		});
		builder.setView(v);
		return builder.create();
	}

	public void setOnTimestampItemSelectedListener(OnTimestampItemSelectedListener onTimestampItemSelectedListener) {
		this.mOnTimestampItemSelectedListener = onTimestampItemSelectedListener;
	}

	/**
	 * Callback for the OK button; the string parameter carries the time text built above.
	 */
	public interface OnTimestampItemSelectedListener {
		public void onDateItenSelected(String date);
	}

}
