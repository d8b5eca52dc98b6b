/*
 * The export range is kept in two Calendars on the fragment, not in the views; onSaveInstanceState
 * saves them, and updateTimeRange copies them into the labels after every change. The start and
 * end labels open pickDateTime, which writes directly into the chosen Calendar. OK sets
 * isOkPressed before dismiss so that onDismiss can tell OK apart from every other way of closing.
 * The listeners, title and hiding must be set before show, although hideexporttimestamp also works
 * on a dialog that is already shown.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralvebex.mdvr.direct.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Asks what to export: everything, or the records between a start and an end time. On OK the
 * choice goes to the FileDownLoadTimeStamp listener first, then the OK listener runs. Both
 * times are always set (today 00:00 to now by default), in whatever order the user picked them.
 */
public class FragmentFileExportDialog extends DialogFragment implements View.OnClickListener {

	public interface onOkListener {
		void okListener();
	}

	public interface onCancelListener {
		void cancelListener();
	}

	public interface FileDownLoadTimeStamp {
		void onFileDownLoadTimeStamp(boolean isExportTimeAll, Date startTime, Date endTime);
	}

	private static final String ARG_EXPORT_ALL = "exportAll";
	private static final String STATE_START = "start";
	private static final String STATE_END = "end";

	private onOkListener mOnOkListener;
	private onCancelListener mOnCancelListener;
	private FileDownLoadTimeStamp mFileDownLoadTimeStamp;
	private String mTitle;
	private boolean mInitialExportAll;
	private boolean isTimestampHidden;
	/**
	 * Both Calendars start at the moment of construction; onCreate moves the start to midnight,
	 * and the end stays at that moment until the user picks a new one.
	 */
	private final Calendar mStartCalendar = Calendar.getInstance();
	private final Calendar mEndCalendar = Calendar.getInstance();
	/**
	 * Used for display only, at minute precision and in the default locale; the listener receives
	 * Dates, not this text.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private RadioButton mAllRadioButton;
	private View mTimeRangeView;
	private TextView mStartTextView;
	private TextView mEndTextView;
	/**
	 * Set only by OK and read in onDismiss; it is not saved, so every new instance starts with
	 * false.
	 */
	private boolean isOkPressed;

	/**
	 * @param exportAll whether "export all" is chosen when the dialog opens
	 */
	public static FragmentFileExportDialog newInstance(boolean exportAll) {
		FragmentFileExportDialog dialog = new FragmentFileExportDialog();
		Bundle args = new Bundle();
		args.putBoolean(ARG_EXPORT_ALL, exportAll);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments at all, as after the plain constructor, or with a bundle lacking the
		// key, the dialog opens on export all.
		mInitialExportAll = getArguments() == null || getArguments().getBoolean(ARG_EXPORT_ALL, true);
		// Moves the start to today 00:00:00 in the device's time zone; the end keeps its
		// construction-time value.
		mStartCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mStartCalendar.set(Calendar.MINUTE, 0);
		mStartCalendar.set(Calendar.SECOND, 0);
		// A restored instance overwrites both defaults with the saved millis, so the user's picks
		// survive recreation.
		if (savedInstanceState != null) {
			mStartCalendar.setTimeInMillis(savedInstanceState.getLong(STATE_START));
			mEndCalendar.setTimeInMillis(savedInstanceState.getLong(STATE_END));
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_file_export_dialog, null);
		TextView titleTextView = (TextView) v.findViewById(R.id.file_export_title_textview);
		if (mTitle != null) {
			titleTextView.setText(mTitle);
		}
		RadioGroup rangeGroup = (RadioGroup) v.findViewById(R.id.file_export_range_radiogroup);
		mAllRadioButton = (RadioButton) v.findViewById(R.id.file_export_all_radiobutton);
		mTimeRangeView = v.findViewById(R.id.file_export_time_linearlayout);
		mStartTextView = (TextView) v.findViewById(R.id.file_export_start_textview);
		mEndTextView = (TextView) v.findViewById(R.id.file_export_end_textview);
		mStartTextView.setOnClickListener(this);
		mEndTextView.setOnClickListener(this);
		v.findViewById(R.id.ok_btn).setOnClickListener(this);
		v.findViewById(R.id.cancel_btn).setOnClickListener(this);
		// The initial choice is checked before the change listener is attached, so it triggers no
		// update; the explicit updateTimeRange call below applies it.
		rangeGroup.check(mInitialExportAll ? R.id.file_export_all_radiobutton : R.id.file_export_time_radiobutton);
		rangeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				updateTimeRange();
			}
		});
		// When hideexporttimestamp ran before the view existed it only set the flag; this is where
		// the whole group is hidden.
		if (isTimestampHidden) {
			rangeGroup.setVisibility(View.GONE);
		}
		updateTimeRange();
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong(STATE_START, mStartCalendar.getTimeInMillis());
		outState.putLong(STATE_END, mEndCalendar.getTimeInMillis());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.file_export_start_textview:
			pickDateTime(mStartCalendar);
			break;
		case R.id.file_export_end_textview:
			pickDateTime(mEndCalendar);
			break;
		case R.id.ok_btn:
			// Must be set before dismiss, because onDismiss would otherwise report a cancel as
			// well.
			isOkPressed = true;
			if (mFileDownLoadTimeStamp != null) {
				// Calendar.getTime returns a new Date each time, so later picks do not change the
				// values the listener received.
				mFileDownLoadTimeStamp.onFileDownLoadTimeStamp(isExportAll(), mStartCalendar.getTime(), mEndCalendar.getTime());
			}
			if (mOnOkListener != null) {
				mOnOkListener.okListener();
			}
			dismiss();
			break;
		case R.id.cancel_btn:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Any way of closing the dialog other than OK counts as cancel, so the caller's gate always
	 * reopens.
	 */
	@Override
	public void onDismiss(android.content.DialogInterface dialog) {
		super.onDismiss(dialog);
		if (!isOkPressed && mOnCancelListener != null) {
			mOnCancelListener.cancelListener();
		}
	}

	public void setOnOKListener(onOkListener listener) {
		mOnOkListener = listener;
	}

	public void setOnCancelListener(onCancelListener listener) {
		mOnCancelListener = listener;
	}

	public void setFileDownLoadTimeStamp(FileDownLoadTimeStamp listener) {
		mFileDownLoadTimeStamp = listener;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * Hides the time choice: the dialog then always exports everything.
	 */
	public void hideexporttimestamp() {
		isTimestampHidden = true;
		// Once the view exists, this hides the parent of the all button and refreshes, so the time
		// row also disappears because isExportAll is now true.
		if (mAllRadioButton != null) {
			((View) mAllRadioButton.getParent()).setVisibility(View.GONE);
			updateTimeRange();
		}
	}

	private boolean isExportAll() {
		// Also true before onCreateDialog has built the buttons, so a time range is reported only
		// when the time option is visible and actually checked.
		return isTimestampHidden || mAllRadioButton == null || mAllRadioButton.isChecked();
	}

	private void updateTimeRange() {
		// Both labels are refreshed even while the range row is hidden, so switching to the time
		// option shows current values at once.
		mTimeRangeView.setVisibility(isExportAll() ? View.GONE : View.VISIBLE);
		mStartTextView.setText(mDateFormat.format(mStartCalendar.getTime()));
		mEndTextView.setText(mDateFormat.format(mEndCalendar.getTime()));
	}

	/** Date first, then time of day; the label updates after each step. */
	private void pickDateTime(final Calendar calendar) {
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// DatePicker months are 0-based like Calendar's, so they pass straight through;
				// hour and minute stay as they were, and cancelling the time picker keeps the new
				// date with the old time.
				calendar.set(year, month, dayOfMonth);
				updateTimeRange();
				// Opens in 24-hour mode on the Calendar's current hour and minute.
				new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Seconds are left untouched: an end picked as 18:30 keeps the seconds of
						// the moment the dialog was created, and a start keeps the 0 set in
						// onCreate.
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						updateTimeRange();
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
