/*
 * Compares the typed password with the one MyApp holds for the current login. Only a match runs
 * the OK listener and closes the dialog; a mismatch leaves it open with an error on the field.
 * Touches outside the dialog do not close it.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.ralvebex.mdvr.direct.R;
import com.prirotor.mdvr.direct.MyApp;

/**
 * Asks for the password of the logged-in device user before a risky operation. OK runs the OK
 * listener only when the password matches the one used to log in.
 */
public class FragmentConfirmPasswordDialog extends DialogFragment implements View.OnClickListener {

	public interface onOkListener {
		void okListener();
	}

	public interface onCancelListener {
		void cancelListener();
	}

	private onOkListener mOnOkListener;
	private onCancelListener mOnCancelListener;
	private EditText mPasswordEditText;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_confirm_password_dialog, null);
		mPasswordEditText = (EditText) v.findViewById(R.id.confirm_password_edittext);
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
			String password = mPasswordEditText.getText().toString();
			String loginPassword = ((MyApp) getActivity().getApplication()).getPassword();
			// The match is exact and case-sensitive, and a null stored password counts as "", so
			// an empty entry then matches.
			if (password.equals(loginPassword == null ? "" : loginPassword)) {
				if (mOnOkListener != null) {
					mOnOkListener.okListener();
				}
				dismiss();
			} else {
				mPasswordEditText.setError(getString(R.string.password_error));
			}
			break;
		case R.id.cancel_btn:
			// When a cancel listener is set, it runs instead of dismiss, so the dialog stays open
			// unless that listener closes it; without one, Cancel only dismisses.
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

	public void setOnOKListener(onOkListener listener) {
		mOnOkListener = listener;
	}

	public void setOnCancelListener(onCancelListener listener) {
		mOnCancelListener = listener;
	}
}
