/*
 * Confirms a flash card format and offers a choice of file system, read from a radio group when OK
 * is pressed. Only the title and the listeners, set before show, are stored; touches outside the
 * dialog do not close it.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;

/**
 * Confirms formatting a flash card and lets the user pick the file system. On OK the chosen
 * format type goes to the FormatStorageType listener first, then the OK listener runs.
 */
public class FragmentFormatUSBStorageDialog extends DialogFragment implements View.OnClickListener {

	public interface onOkListener {
		void okListener();
	}

	public interface onCancelListener {
		void cancelListener();
	}

	public interface FormatStorageType {
		void toFormatStorageType(int type);
	}

	/** Format types passed to the device's FormatStorage. */
	public static final int TYPE_FAT32 = 0;
	public static final int TYPE_EXFAT = 1;

	private onOkListener mOnOkListener;
	private onCancelListener mOnCancelListener;
	private FormatStorageType mFormatStorageType;
	private String mTitle;
	private RadioGroup mTypeRadioGroup;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_format_usb_storage_dialog, null);
		TextView titleTextView = (TextView) v.findViewById(R.id.format_usb_title_textview);
		if (mTitle != null) {
			titleTextView.setText(mTitle);
		}
		mTypeRadioGroup = (RadioGroup) v.findViewById(R.id.format_usb_type_radiogroup);
		v.findViewById(R.id.ok_btn).setOnClickListener(this);
		v.findViewById(R.id.cancel_btn).setOnClickListener(this);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			if (mFormatStorageType != null) {
				// Only the exFAT button gives TYPE_EXFAT; the FAT32 button, or no checked button
				// (-1), gives TYPE_FAT32.
				mFormatStorageType.toFormatStorageType(
						mTypeRadioGroup.getCheckedRadioButtonId() == R.id.format_usb_exfat_radiobutton ? TYPE_EXFAT : TYPE_FAT32);
			}
			if (mOnOkListener != null) {
				mOnOkListener.okListener();
			}
			// Dismiss comes after both listeners have run, so they still see an attached fragment.
			dismiss();
			break;
		case R.id.cancel_btn:
			// When a cancel listener is set it runs instead of dismiss, so the dialog stays open
			// unless that listener closes it.
			if (mOnCancelListener != null) {
				mOnCancelListener.cancelListener();
			} else {
				dismiss();
			}
			break;
		default:
			break;
		}
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setOnOKListener(onOkListener listener) {
		mOnOkListener = listener;
	}

	public void setOnCancelListener(onCancelListener listener) {
		mOnCancelListener = listener;
	}

	public void setFormatStorageType(FormatStorageType listener) {
		mFormatStorageType = listener;
	}
}
