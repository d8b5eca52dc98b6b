/*
 * Shows a maintenance-staff login dialog, prefilled from saved preferences, and unlocks the
 * maintenance page once the login goes through. Pressing login saves the entered name, password
 * and port, then LoginUserAsyTask probes two login addresses in turn. If one answers,
 * userLoginVerify posts the account to it and sends a result code to mUpdateHandler, which unlocks
 * on success. If neither answers, maintenance is unlocked at once without a check. One static
 * instance is shared through getInstance, and the login path expects the dialog to be attached to
 * a MainActivity, since the task and handler use mainActivity without checking it.
 */
package com.prirotor.mdvr.direct.maintenance;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.util.SharedPreferencesUtil;
import com.prirotor.mdvr.direct.util.TextUtils;
import com.prirotor.mdvr.direct.util.WifiUitl;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialogFragment extends DialogFragment implements
		View.OnClickListener, TextWatcher {

	private EditText mUserNameEditText;
	private EditText mPasswordEditText;
	private TextView mServerAddTextView;
	private EditText mServerPortEditText;
	private Button mLoginButton;
	private Button mCancelButton;
	private CheckBox mPwdCheckBox;
	private Dialog mLoginDialog;

	private LoginUserAsyTask mLoginUserAsyTask;

	private MainActivity mainActivity;
	private MyApp myApp;

	private TextView mMaintainLoginButton;

	private FragmentDeviceMaintenance mDeviceOperations;

	private Fragment mParentFragment;

	/**
	 * Created on the first getInstance call and kept for every later one, so it outlives any
	 * single display of the dialog.
	 */
	private static LoginDialogFragment mLoginDialogFragment;

	/**
	 * Both addresses are set in onPreExecute, the first with the flag false and the second with
	 * true, and doInBackground probes them in that order.
	 */
	private String mOneLoginUrlString;
	private String mTwoLoginUrlString;

	/**
	 * Only the first call's maintenance fragment is kept; later calls replace only the label that
	 * gets updated.
	 */
	public static LoginDialogFragment getInstance(
			FragmentDeviceMaintenance mDeviceOperations,
			TextView mMaintainLoginButton) {
		if (mLoginDialogFragment == null) {
			mLoginDialogFragment = new LoginDialogFragment(mDeviceOperations,
					mMaintainLoginButton);
		}
		// The maintenance page builds a new label each time it is shown.
		mLoginDialogFragment.mMaintainLoginButton = mMaintainLoginButton;
		return mLoginDialogFragment;
	}

	private LoginDialogFragment(FragmentDeviceMaintenance mDeviceOperations,
			TextView mMaintainLoginButton) {
		this.mDeviceOperations = mDeviceOperations;
		this.mMaintainLoginButton = mMaintainLoginButton;
	}

	public void setmParentFragment(Fragment mParentFragment) {
		this.mParentFragment = mParentFragment;
	}

	/**
	 * Leaves mDeviceOperations and mMaintainLoginButton null; unlockMaintenance looks them up when
	 * it finds them missing.
	 */
	public LoginDialogFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// myApp must be set here, because onCreateDialog reads the saved preferences through it.
		myApp = (MyApp) getActivity().getApplication();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		mLoginDialog = new Dialog(getActivity(), R.style.DialogStyle);
		View mLoginDialogView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_login_dialog, null);

		mUserNameEditText = (EditText) mLoginDialogView
				.findViewById(R.id.et_operations_username);
		mPasswordEditText = (EditText) mLoginDialogView
				.findViewById(R.id.et_operations_pwd);
		mServerAddTextView = (TextView) mLoginDialogView
				.findViewById(R.id.tv_operations_serveradd);
		mServerPortEditText = (EditText) mLoginDialogView
				.findViewById(R.id.et_operations_port);
		// The watcher is added before the saved password is filled in, so prefilling already runs
		// afterTextChanged and shows the visibility checkbox.
		mPasswordEditText.addTextChangedListener(this);

		mLoginButton = (Button) mLoginDialogView
				.findViewById(R.id.btn_operations_login);
		mCancelButton = (Button) mLoginDialogView
				.findViewById(R.id.btn_operations_cancel);
		mPwdCheckBox = (CheckBox) mLoginDialogView
				.findViewById(R.id.cb_pwd_visibity);

		mLoginButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		mPwdCheckBox.setOnClickListener(this);

		String mStaffName = SharedPreferencesUtil.getInstance(myApp)
				.getMainTainStaffName();

		String mStaffPwd = SharedPreferencesUtil.getInstance(myApp)
				.getMainTainStaffPwd();

		String mServerIp = SharedPreferencesUtil.getInstance(myApp).getServerIP();

		String mServerPort = SharedPreferencesUtil.getInstance(myApp)
				.getServerPort();

		// Name, password and port are restored only when a staff name was saved; the server IP
		// label is filled either way.
		if (!TextUtils.isEmpty(mStaffName)) {
			mUserNameEditText.setText(mStaffName);
			mPasswordEditText.setText(mStaffPwd);
			mServerPortEditText.setText(mServerPort);
		}
		// The server IP is shown read-only from preferences; only the port can be edited here.
		mServerAddTextView.setText("http://" + mServerIp + ":");

		mLoginDialog.setContentView(mLoginDialogView);
		// Clearing these flags lets the dialog's text fields take focus and bring up the soft
		// keyboard.
		mLoginDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The keyboard stays hidden when the dialog opens, and the window resizes when the
		// keyboard does appear.
		mLoginDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Window mDialogWindow = mLoginDialog.getWindow();

		WindowManager.LayoutParams lp = mDialogWindow.getAttributes();
		mDialogWindow.setGravity(Gravity.CENTER);

		int width = mDialogWindow.getWindowManager().getDefaultDisplay()
				.getWidth();
		mDialogWindow.getWindowManager().getDefaultDisplay()
				.getHeight();

		// Width is half the display width and height is 5/8 of that width, e.g. a 1280 px display
		// gives a 640 x 400 dialog.
		lp.width = width / 2;
		lp.height = lp.width * 5 / 8;

		mDialogWindow.setAttributes(lp);
		return mLoginDialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_pwd_visibity:
			// Checked shows the password as plain text; unchecked masks it again.
			if (mPwdCheckBox.isChecked()) {
				mPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				mPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		case R.id.btn_operations_login:

			String mLoginUser = TextUtils.getTextString(mUserNameEditText);
			String mLoginPwd = TextUtils.getTextString(mPasswordEditText);
			String mServerPort = TextUtils.getTextString(mServerPortEditText);
			
			// The entries are saved before the check, so they persist even if the login is
			// rejected, and the success handler reads the staff name back from here.
			SharedPreferencesUtil.getInstance(myApp).setMainTainStaffName(mLoginUser);
			SharedPreferencesUtil.getInstance(myApp).setMainTainStaffPwd(mLoginPwd);
			SharedPreferencesUtil.getInstance(myApp).setServerPort(mServerPort);
			
			// The platform checks the account before maintenance is unlocked.
			freeLoginUserAsyTask();
			// The previous task is cancelled first, so only one login probe runs at a time.
			mLoginUserAsyTask = new LoginUserAsyTask(mLoginUser, mLoginPwd);
			mLoginUserAsyTask.execute();
			break;
		case R.id.btn_operations_cancel:
			dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * Marks the staff logged in and unlocks the maintenance page. A dialog the system built again
	 * finds the page shown beside the status menu.
	 */
	private void unlockMaintenance(String mLoginUser) {
		if (mDeviceOperations == null) {
			mDeviceOperations = (FragmentDeviceMaintenance) getFragmentManager().findFragmentById(R.id.profile_detail);
			mMaintainLoginButton = (TextView) mDeviceOperations.getView().findViewById(R.id.btn_operations_maintain_login);
		}
		// The maintenance label shows the logged-in staff name in the selected text colour.
		mMaintainLoginButton.setText(mLoginUser);
		mMaintainLoginButton.setTextColor(mainActivity.getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
		SharedPreferencesUtil.getInstance(myApp).setLogin(true);
		mDeviceOperations.setButtonClick();
		dismiss();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onAttach(Activity activity) {
		// mainActivity is set only when the host is a MainActivity.
		if (activity instanceof MainActivity) {
			mainActivity = (MainActivity) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void afterTextChanged(Editable s) {
		String mEditString = s.toString();
		// The visibility checkbox is hidden while the password field is empty and shown as soon as
		// it has text.
		if (TextUtils.isEmpty(mEditString)) {
			mPwdCheckBox.setVisibility(View.GONE);
		} else {
			mPwdCheckBox.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the first reachable login address off the main thread and then hands it, with the
	 * credentials, to userLoginVerify.
	 */
	private class LoginUserAsyTask extends AsyncTask<Void, Void, Boolean> {

		private String mLastUrlString;
		private String mLoginUser;
		private String mLoginPwd;

		public LoginUserAsyTask(String loginUser, String loginPwd) {
			this.mLoginUser = loginUser;
			this.mLoginPwd = loginPwd;
		}

		@Override
		protected void onPreExecute() {
			// Shows the loading indicator; each path later calls unLoad, directly when offline,
			// otherwise in mUpdateHandler.
			mainActivity.load();
			mOneLoginUrlString = TextUtils.getLoginAddress(myApp, false);
			mTwoLoginUrlString = TextUtils.getLoginAddress(myApp, true);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			// The second address is probed only if the first is unreachable, and mLastUrlString is
			// set only when a probe succeeds.
			boolean isCanUse1 = WifiUitl.isNetworkAvailable(mOneLoginUrlString);
			if (isCanUse1) {
				mLastUrlString = mOneLoginUrlString;
				return true;
			} else {
				boolean isCanUse2 = WifiUitl
						.isNetworkAvailable(mTwoLoginUrlString);
				if (isCanUse2) {
					mLastUrlString = mTwoLoginUrlString;
					return true;
				} else {
					return false;
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				userLoginVerify(mLastUrlString, mLoginUser, mLoginPwd);
			} else {
				// The platform can't be reached from here: maintenance goes on, and the account
				// is checked when the record is uploaded to the platform.
				mainActivity.unLoad();
				unlockMaintenance(mLoginUser);
				TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.tv_operations_login_notnet_toast));
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Message codes that the HTTP callback sends to mUpdateHandler.
	 */
	private static final int VERIFY_FAILED = 0x00;
	private static final int VERIFY_SUCCESS = 0x01;

	/**
	 * Sends a form POST with Action, UserName and Password, and turns every outcome into either
	 * VERIFY_SUCCESS or VERIFY_FAILED.
	 */
	private void userLoginVerify(String mUrlString, String mLoginUser, String mLoginPwd) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("Action", "Login");
		requestParams.addBodyParameter("UserName", mLoginUser);
		requestParams.addBodyParameter("Password", mLoginPwd);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, mUrlString, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure is handled the same way as a rejected account.
						TextUtils.sendMessage(mUpdateHandler, VERIFY_FAILED,
								null);
						Log.e("onFailure", "onFailure" + TextUtils.getCurrentFormatTime());
					}

					@Override
					public void onSuccess(ResponseInfo<String> mResponseInfo) {
						try {
							JSONObject mJsonObject = new JSONObject(mResponseInfo.result);
							int code = mJsonObject.getInt("Code");
							boolean result = mJsonObject.getBoolean("Result");
							// Success needs Code equal to one of the two success constants and
							// Result true; a success Code with Result false still fails, and a
							// missing key throws JSONException, which also fails.
							if ((code == Constant.SUCCESS_CODE || code == Constant.SUCCESS_OTHER_CODE) && result) {
								TextUtils.sendMessage(mUpdateHandler,
										VERIFY_SUCCESS, null);
							} else {
								TextUtils.sendMessage(mUpdateHandler,
										VERIFY_FAILED, null);
							}
						} catch (JSONException e) {
							Log.e("JSONException", e.getMessage());
							TextUtils.sendMessage(mUpdateHandler, VERIFY_FAILED, null);
						}
					}
				});
	}

	private Handler mUpdateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VERIFY_FAILED:
				TextUtils
						.showToast(
								mainActivity,
								mainActivity
										.getResources()
										.getString(
												R.string.tv_operations_login_verify_failed));
				mainActivity.unLoad();
				// On failure the dialog stays open and maintenance stays locked, so the user can
				// correct the entries and retry.
				myApp.setVerifySuccess(false);
				break;
			case VERIFY_SUCCESS:
				TextUtils
						.showToast(
								mainActivity,
								mainActivity
										.getResources()
										.getString(
												R.string.tv_operations_login_verify_success));
				mainActivity.unLoad();
				myApp.setVerifySuccess(true);
				// The staff name is read back from preferences, where onClick stored it before the
				// check.
				unlockMaintenance(SharedPreferencesUtil.getInstance(myApp).getMainTainStaffName());
				break;
			}
		}

	};

	/**
	 * cancel(true) interrupts a probe that is still running, and a cancelled AsyncTask does not
	 * run onPostExecute, so it cannot unlock or verify afterwards.
	 */
	private void freeLoginUserAsyTask() {
		if (mLoginUserAsyTask != null) {
			mLoginUserAsyTask.cancel(true);
			mLoginUserAsyTask = null;
		}
	}
}
