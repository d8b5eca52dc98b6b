/*
 * Shows a full-screen upgrade progress dialog. onCreateDialog inflates the layout, keeps the
 * progress bar, percentage text and tip text, and sizes the window to the display. The
 * back-to-login image and the Back key both lead to MainActivity.backPressed when the host is a
 * MainActivity. The host then reports progress and results through setProgress and setErrorCode,
 * which depend on onCreateDialog having bound the views; until then setProgress does nothing.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.common.ErrorCode;

public class FragmentUpgradeLoadingDialog extends DialogFragment implements View.OnClickListener,DialogInterface.OnKeyListener{
	private static final boolean DEBUG = true;
	private static final String TAG = "FragmentUpgradeLoadingDialog";
	private ProgressBar mUpgradeProgressBar;
	private TextView mProgressValueTextView;
	private TextView mTipErrorInfoTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The view is created here rather than in onCreateView, so the fields below are set only
		// when the dialog is built.
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View v = getActivity().getLayoutInflater().inflate(R.layout.upgrade_loading, null);
		v.findViewById(R.id.back_to_login_imageview).setOnClickListener(this);
		mUpgradeProgressBar = (ProgressBar) v.findViewById(R.id.upgrade_progressbar);
		
		mProgressValueTextView = (TextView) v.findViewById(R.id.progress_value_textview);
		mTipErrorInfoTextView = (TextView) v.findViewById(R.id.upgrade_tip_info_textview);
		
		dialog.setContentView(v);
		//监听Back键按下事件
		dialog.setOnKeyListener(this);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		
        // Size in pixels of the default display; the window takes the full width and the height
        // less 48. For example, a 1280×720 display gives a 1280×672 window.
        int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
        int height = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();
       
        lp.width = width;
        lp.height = height - 48;
        dialogWindow.setAttributes(lp);
		if (DEBUG) Log.d(TAG, "onCreate()");
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (DEBUG) Log.d(TAG, "onClick()");
		int id = v.getId();
		switch (id) {
			case R.id.back_to_login_imageview:
				if (getActivity() instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.backPressed();
				}
				break;
		}
	}

	//监听Back键按下事件
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (DEBUG) Log.d(TAG, "onKey("+keyCode+","+event+")");
	    // Back is consumed on both down and up, so the dialog is not cancelled by it. backPressed
	    // runs only on ACTION_UP, once per press, and any other key returns false for normal
	    // handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	    	if(event.getAction() == KeyEvent.ACTION_UP){
	    		if (getActivity() instanceof MainActivity) {
					MainActivity mainActivity = (MainActivity) getActivity();
					mainActivity.backPressed();
				}
	    	}
	    	return true;
	    }else{
	    	return false; //默认返回 false
	    }
	}

	/**
	 * The value goes through unchanged, with no range check. For example, 42 sets the bar to 42
	 * and the text to "42%".
	 */
	public void setProgress(int progress){
		if(mProgressValueTextView != null && mUpgradeProgressBar != null){
			mUpgradeProgressBar.setProgress(progress);
			mProgressValueTextView.setText(new StringBuilder().append(progress).append("%").toString());
		}
	}

	/**
	 * The tip text comes from ErrorCode.parseCode. parseCodeColor picks the success colour when
	 * true and the failure colour otherwise; the colour is applied only while an activity is
	 * attached, since getResources needs one.
	 */
	public void setErrorCode(int result) {
		mTipErrorInfoTextView.setText(ErrorCode.parseCode(result));
		if(ErrorCode.parseCodeColor(result)){
			if(getActivity() != null){
				mTipErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_success));
			}
		}else{
			if(getActivity() != null){
				mTipErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_failed));
			}
		}
	}
}
