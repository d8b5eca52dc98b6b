/*
 * Shows a password dialog in one of two layouts, a single entry field or old, new and confirmation
 * fields, chosen by the show type that newInstance stores in the arguments. A caller creates it
 * through newInstance, sets the title and the OK and cancel callbacks before the dialog is built,
 * and reads the entered text back with getPasswordValue. OK only notifies its listener, while
 * cancel notifies and then dismisses.
 */
package com.prirotor.mdvr.direct.maintenance;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;

public class FragmenHWConfigDialog extends DialogFragment implements View.OnClickListener {

	private static final String SHOW_TYPE = "show_type";
	public static final int SHOW_TYPE_INPUT = 1;
	public static final int SHOW_TYPE_EDIT = 2;
	/**
	 * Static, so it is shared by every instance and overwritten with the show type of whichever
	 * dialog was built last.
	 */
	public static int show_type_default = SHOW_TYPE_INPUT;

	private static final String CHECK_TYPE = "check_type";

	public static final int PASSWORD_INPUT_VALUE = 0;
	public static final int PASSWORD_OLD_VALUE = 1;
	public static final int PASSWORD_NEW_VALUE = 2;
	public static final int PASSWORD_SURE_VALUE = 3;

	/**
	 * Read from the arguments in onCreateDialog; it only picks the window height, 3/4 of the width
	 * instead of 1/2.
	 */
	private boolean isUpdatePwd = false;
	
	private LinearLayout mSuperInputLl;
	private EditText mSuperInputEt;

	private LinearLayout mSuperEditLl;
	private EditText mOldPasswordEt;
	private EditText mNewPasswordEt;
	private EditText mSurePasswordEt;

	private Button mOKBtn;
	private Button mCancelBtn;
	private onOkListener mOnOKListener;
	private onCancelListener mOnCancelListener;

	private String mTitle;
	
	private TextView mDialogTitleTv;
	
	/**
	 * Packs both choices into the argument bundle for onCreateDialog; any showType other than
	 * SHOW_TYPE_INPUT shows the three-field layout.
	 */
	public static FragmenHWConfigDialog newInstance(int showType, boolean isUpdatePwd) {
		FragmenHWConfigDialog dialog = new FragmenHWConfigDialog();
		Bundle bundle = new Bundle();
		bundle.putInt(SHOW_TYPE, showType);
		bundle.putBoolean(CHECK_TYPE, isUpdatePwd);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_super_input_dialog, null);
		mDialogTitleTv = (TextView) v.findViewById(R.id.hwconfig_super_input_title_tv);
		// The title is applied only here, so setTitle must come before the dialog is built; a null
		// or empty title keeps the layout's own text.
		if (null != mTitle && !"".equals(mTitle)) {
			mDialogTitleTv.setText(mTitle);
		}
		mSuperInputLl = (LinearLayout) v.findViewById(R.id.hwconfig_super_password_ll);
		mSuperInputEt = (EditText) v.findViewById(R.id.hwconfig_super_input_password_et);

		mSuperEditLl = (LinearLayout) v.findViewById(R.id.hwconfig_super_edit_password_ll);
		mOldPasswordEt = (EditText) v.findViewById(R.id.hwconfig_super_old_password_et);
		mNewPasswordEt = (EditText) v.findViewById(R.id.hwconfig_super_new_password_et);
		mSurePasswordEt = (EditText) v.findViewById(R.id.hwconfig_super_sure_password_et);

		// Without arguments the layout's default visibility stays and isUpdatePwd stays false.
		if (null != getArguments()) {
			Bundle bundle = getArguments();
			show_type_default = bundle.getInt(SHOW_TYPE);
			isUpdatePwd = bundle.getBoolean(CHECK_TYPE);
			if (show_type_default == SHOW_TYPE_INPUT) {
				mSuperInputLl.setVisibility(View.VISIBLE);
				mSuperEditLl.setVisibility(View.GONE);
			} else {
				mSuperInputLl.setVisibility(View.GONE);
				mSuperEditLl.setVisibility(View.VISIBLE);
			}
		}

		mOKBtn = (Button) v.findViewById(R.id.hwconfig_super_input_ok_btn);
		mOKBtn.setOnClickListener(this);
		mCancelBtn = (Button) v.findViewById(R.id.hwconfig_super_input_cancel_btn);
		mCancelBtn.setOnClickListener(this);
		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
		@SuppressWarnings("unused")
		int height = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();

		// Width is half the display width, so a 1280-pixel display gives 640, and the height
		// becomes 480 when isUpdatePwd is true and 320 otherwise, in integer arithmetic.
		lp.width = width / 2;
		if(isUpdatePwd){
			lp.height = lp.width * 3 / 4;
		}else{
			lp.height = lp.width * 1 / 2;
		}
		dialogWindow.setAttributes(lp);
		return dialog;
	}

	/**
	 * Maps a PASSWORD_* constant to its field's current text; an unknown constant, or a call
	 * before onCreateDialog has found the fields, returns an empty string. Fields hidden by the
	 * current layout are still read.
	 */
	public String getPasswordValue(int passwoldType) {
		if (passwoldType == PASSWORD_INPUT_VALUE && null != mSuperInputEt) {
			return mSuperInputEt.getText().toString();
		} else if (passwoldType == PASSWORD_OLD_VALUE && null != mOldPasswordEt) {
			return mOldPasswordEt.getText().toString();
		} else if (passwoldType == PASSWORD_NEW_VALUE && null != mNewPasswordEt) {
			return mNewPasswordEt.getText().toString();
		} else if (passwoldType == PASSWORD_SURE_VALUE && null != mSurePasswordEt) {
			return mSurePasswordEt.getText().toString();
		} else {
			return "";
		}
	}

	/**
	 * Only takes effect if called before onCreateDialog runs.
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setOnOKListener(onOkListener mOnOKListener) {
		this.mOnOKListener = mOnOKListener;
	}

	public void setOnCancelListener(onCancelListener mOnCancelListener) {
		this.mOnCancelListener = mOnCancelListener;
	}

	public interface onOkListener {
		void okListener();
	}

	public interface onCancelListener {
		void cancelListener();
	}

	@Override
	public void onClick(View v) {
		// OK leaves the dialog open, so dismissing it is up to the caller; cancel dismisses
		// whether or not a listener is set.
		switch (v.getId()) {
		case R.id.hwconfig_super_input_ok_btn:
			if (null != mOnOKListener) {
				mOnOKListener.okListener();
			}
			break;
		case R.id.hwconfig_super_input_cancel_btn:
			if (null != mOnCancelListener) {
				mOnCancelListener.cancelListener();
			}
			dismiss();
			break;
		}
	}
}
