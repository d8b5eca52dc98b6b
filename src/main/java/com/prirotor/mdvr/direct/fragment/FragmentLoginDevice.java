/*
 * Lets the user join a device's Wi-Fi network and log in to that device. The SSID and capability
 * string come from the arguments in onCreate. Each onResume rebuilds and connects that network in
 * the background, while a broadcast receiver passes network state changes to setWifiState, which
 * shows progress, enables the login button and fills in the gateway as the device IP. A login
 * click checks the fields and runs LoginWorkAsyncTask. On success it saves the form to the
 * "userInfo" preferences, copies the reply into the application object and tells the host
 * activity. onAttach must run before onCreateView, because read() and the UI callbacks rely on
 * mContext.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.OnFragmentInteractionListener;
import com.prirotor.mdvr.direct.biz.ILoginBiz;
import com.prirotor.mdvr.direct.biz.LoginBizImpl;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.util.RegexUtil;
import com.prirotor.mdvr.direct.util.SharedPreferencesUtil;
import com.prirotor.mdvr.direct.util.TextUtils;
import com.prirotor.mdvr.direct.util.WifiUitl;
import com.prirotor.mdvr.direct.util.WifiUitl.WifiCipherType;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class FragmentLoginDevice extends Fragment implements OnFocusChangeListener, OnClickListener {

	private static final String TAG = "FragmentLoginDevice";
	
	private OnFragmentInteractionListener mListener;
	/**
	 * Does the login call in LoginWorkAsyncTask.doInBackground; its returned map is decoded key by
	 * key in onPostExecute.
	 */
	private ILoginBiz loginBiz = new LoginBizImpl();
	private Context mContext;

	/**
	 * Used as the password for every network configuration built in WifiDirectWorkAsyncTask, and
	 * stored in the application object after a successful login.
	 */
	private static final String WIFI_DEFAULT_PASSWORD = "11111111";

	/**
	 * enable more log
	 */
	private static final boolean DEBUG = true;

	/**
	 * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
	 * constants.
	 */
	private static final String PARAM_CAPABILITY = "capabilities";
	private static final String PARAM_SSID = "ssid";

	/**
	 * wifi name
	 */
	private String mSsid;

	/**
	 * wifi safe modes
	 */
	private String mCapabilities;

	private Button mLoginBtn;
	private EditText mDeviceIpEt;
	private EditText mDevicePortEt;
	private EditText mDeviceUserEt;
	private EditText mDevicePasswordEt;
	/**
	 * Holds the latest login task, so a new click or onDestroy can cancel it and only one login
	 * runs from this fragment at a time.
	 */
	private LoginWorkAsyncTask mLoginWorkAsyncTask;
	private Button mWifiReconnctBtn;
	private TextView mWifiConnectState;
	private CheckBox mKeepSateCheckbox;

	/**
	 * Stored under the preference key "keepSate". 0 is the default when nothing was ever written,
	 * and in that case onCreateView leaves the fields as the layout defines them.
	 */
	private static final int KEEP_STATE_DEFAULT = 0;
	private static final int KEEP_STATE_TRUE = 1;
	private static final int KEEP_STATE_FALSE = 2;
	/**
	 * Sentinel returned by read() when no port was saved; onCreateView shows an empty port field
	 * for it.
	 */
	private static final int DEVICE_PORT_DEFAULT = -1;

	public static FragmentLoginDevice newInstance(String param1, String param2) {
		FragmentLoginDevice fragment = new FragmentLoginDevice();
		Bundle args = new Bundle();
		args.putString(PARAM_SSID, param1);
		args.putString(PARAM_CAPABILITY, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Built in the constructor, registered with mWifiBroadcastReceiver in onResume and
	 * unregistered in onPause, so broadcasts only arrive while the fragment is resumed.
	 */
	private IntentFilter mWifiIntentFilter = new IntentFilter();

	public FragmentLoginDevice() {
		mWifiIntentFilter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
		mWifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mWifiIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		mWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	}

	/**
	 * Only CONNECTED, OBTAINING_IPADDR and DISCONNECTED change the UI; every other state is just
	 * logged. When MyApp.isScanST is set, the first three characters of the SSID are dropped for
	 * display, so "ABCcam1" shows as "cam1".
	 */
	public void setWifiState(DetailedState state) {
		Log.v(TAG, "setWifiState(" + state + ")");
		if (state == DetailedState.IDLE) {

		} else if (state == DetailedState.SCANNING) {

		} else if (state == DetailedState.CONNECTING) {

		} else if (state == DetailedState.CONNECTED) {
			if (mContext != null) {
				if (MyApp.isScanST) {
					mWifiConnectState.setText(new StringBuilder(mContext.getResources().getString(R.string.wifi_connected_to))
							.append(mSsid.substring(3)).toString());
				} else {
					mWifiConnectState.setText(new StringBuilder(mContext.getResources().getString(R.string.wifi_connected_to))
							.append(mSsid).toString());
				}
				// On connect, the gateway address replaces whatever device IP was restored from
				// preferences.
				Log.i(TAG, "device ip : " + WifiUitl.getGateway());
				mDeviceIpEt.setText(WifiUitl.getGateway());
			}
			// Login becomes possible only after a CONNECTED broadcast; DISCONNECTED and onPause
			// switch it off again.
			if (mLoginBtn != null) {
				mLoginBtn.setEnabled(true);
			}
		} else if (state == DetailedState.AUTHENTICATING) {

		} else if (state == DetailedState.OBTAINING_IPADDR) {
			if (mContext != null) {
				if (MyApp.isScanST) {
					mWifiConnectState.setText(MessageFormat.format(mContext.getResources().getString(R.string.wifi_get_ip_address),
							mSsid.substring(3)));
				} else {
					mWifiConnectState.setText(MessageFormat.format(mContext.getResources().getString(R.string.wifi_get_ip_address),
							mSsid));
				}
			}
		} else if (state == DetailedState.BLOCKED) {

		} else if (state == DetailedState.DISCONNECTING) {
		}
		else if (state == DetailedState.DISCONNECTED) {
			if (mContext != null) {
				if (MyApp.isScanST) {
					mWifiConnectState.setText(new StringBuilder(
							getActivity().getResources().getString(R.string.wifi_failed_connected_to)).append(mSsid.substring(3))
							.toString());
				} else {
					mWifiConnectState.setText(new StringBuilder(
							getActivity().getResources().getString(R.string.wifi_failed_connected_to)).append(mSsid).toString());
				}
			}
			if (mLoginBtn != null) {
				mLoginBtn.setEnabled(false);
			}
		} else if (state == DetailedState.SUSPENDED) {

		} else if (state == DetailedState.FAILED) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, mSsid and mCapabilities stay null.
		if (getArguments() != null) {
			mSsid = getArguments().getString(PARAM_SSID);
			mCapabilities = getArguments().getString(PARAM_CAPABILITY);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreateView()");
		}
		View v = inflater.inflate(R.layout.login_device, container, false);

		mWifiConnectState = (TextView) v.findViewById(R.id.wifi_connect_state);

		mWifiReconnctBtn = (Button) v.findViewById(R.id.wifi_reconnect_btn);
		mWifiReconnctBtn.setOnClickListener(this);

		mLoginBtn = (Button) v.findViewById(R.id.login_device_btn);
		if (DEBUG) {
			Log.d(TAG, "before:" + mLoginBtn.isEnabled());
		}
		// The button starts disabled and waits for setWifiState(CONNECTED).
		mLoginBtn.setEnabled(false);
		if (DEBUG) {
			Log.d(TAG, "after:" + mLoginBtn.isEnabled());
		}
		mLoginBtn.setOnClickListener(this);
		
		mDeviceIpEt = (EditText) v.findViewById(R.id.device_ip);
		
		
		mDeviceIpEt.setOnFocusChangeListener(this);

		mDevicePortEt = (EditText) v.findViewById(R.id.device_port);
		mDevicePortEt.setOnFocusChangeListener(this);
		// Caps the port text at five characters, for example 65535. verify only checks that the
		// text parses as an integer.
		mDevicePortEt.setFilters(new InputFilter[] { new LengthFilter(5) });

		mDeviceUserEt = (EditText) v.findViewById(R.id.device_username_edit);
		mDeviceUserEt.setOnFocusChangeListener(this);

		// The password field gets no focus listener and onClick does not verify it, so an empty
		// password is accepted.
		mDevicePasswordEt = (EditText) v.findViewById(R.id.device_pwd_edit);

		mKeepSateCheckbox = (CheckBox) v.findViewById(R.id.keep_state_cb);

		// read() always puts a port and a keep state, falling back to the defaults, so the two
		// toString calls below get non-null values.
		Map<String, Object> data = read();
		Object deviceIp = data.get("deviceIp");
		int devicePort = Integer.valueOf(data.get("devicePort").toString());
		Object userName = data.get("userName");
		Object passwod = data.get("password");
		int keepState = Integer.valueOf(data.get("keepSate").toString());

		// KEEP_STATE_TRUE restores all four fields, and each null value becomes empty text.
		// KEEP_STATE_FALSE clears them, even though write(false) kept the IP, port and user name.
		if (keepState == KEEP_STATE_TRUE) {
			if (deviceIp != null) {
				mDeviceIpEt.setText(deviceIp.toString());
			} else {
				mDeviceIpEt.setText("");
			}

			if (devicePort != DEVICE_PORT_DEFAULT) {
				mDevicePortEt.setText(String.valueOf(devicePort));
			} else {
				mDevicePortEt.setText("");
			}

			if (userName != null) {
				mDeviceUserEt.setText(userName.toString());
			} else {
				mDeviceUserEt.setText("");
			}

			if (passwod != null) {
				mDevicePasswordEt.setText(passwod.toString());
			} else {
				mDevicePasswordEt.setText("");
			}

			if (keepState == KEEP_STATE_TRUE) {
				mKeepSateCheckbox.setChecked(true);
			} else if (keepState == KEEP_STATE_FALSE) {
				mKeepSateCheckbox.setChecked(false);
			}
		} else if (keepState == KEEP_STATE_FALSE) {
			mDeviceIpEt.setText("");
			mDevicePortEt.setText("");
			mDeviceUserEt.setText("");
			mDevicePasswordEt.setText("");
			mKeepSateCheckbox.setChecked(false);
		}

		return v;
	}

	/**
	 * Passes a view id to the host activity. It is used for the reconnect button and, with the
	 * login button id, after a successful login.
	 */
	public void onButtonPressed(int resId) {
		if (mListener != null) {
			mListener.onFragmentInteraction(resId);
		}
	}

	/**
	 * Switches the phone to the target network: disconnect, pick a cipher type, drop any saved
	 * configuration for the SSID, add a new one with the fixed password, save, then connect. The
	 * result of the connect call only chooses the status text; the real connection state arrives
	 * through the broadcast receiver.
	 */
	private class WifiDirectWorkAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			WifiUitl.disconnect();

			WifiCipherType type = WifiUitl.WifiCipherType.WIFICIPHER_NOPASS;
			// "WEP" is tested first. "WPA2" contains "WPA", so the second test covers both; for
			// example "[WPA2-PSK-CCMP][ESS]" gives WIFICIPHER_WPA. Anything else is treated as
			// open.
			if (mCapabilities.contains("WEP")) {
				type = WifiUitl.WifiCipherType.WIFICIPHER_WEP;
			} else if (mCapabilities.contains("WPA") || mCapabilities.contains("WPA2")) {
				type = WifiUitl.WifiCipherType.WIFICIPHER_WPA;
			}

			// Removes an existing configuration for the same SSID, so the one added next, with the
			// current password and type, takes its place.
			WifiConfiguration wifiConfiguration = WifiUitl.isConfiguration(mSsid);
			if (wifiConfiguration != null) {
				WifiUitl.disableNetwork(wifiConfiguration.networkId);
				WifiUitl.removeConfiguration(wifiConfiguration.networkId);
			}
			int netId = WifiUitl.addNetWork(WifiUitl.createWifiConfiguration(mSsid, WIFI_DEFAULT_PASSWORD, type));
			WifiUitl.saveConfiguration();

			return WifiUitl.connect(netId);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (result) {
				if (mContext != null) {
					if (MyApp.isScanST) {
						mWifiConnectState.setText(new StringBuilder(getActivity().getResources()
								.getString(R.string.wifi_connecting_to)).append(mSsid.substring(3)).toString());
					} else {
						mWifiConnectState.setText(new StringBuilder(getActivity().getResources()
								.getString(R.string.wifi_connecting_to)).append(mSsid).toString());
					}
				}
			} else {
				if (mContext != null) {
					if (MyApp.isScanST) {
						mWifiConnectState.setText(new StringBuilder(getActivity().getResources()
								.getString(R.string.wifi_failed_connected_to)).append(mSsid.substring(3)).toString());
					} else {
						mWifiConnectState.setText(new StringBuilder(getActivity().getResources()
								.getString(R.string.wifi_failed_connected_to)).append(mSsid).toString());
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts a new reconnect on the executor from BaseBiz.getMultiExe and
		// registers the receiver; onPause undoes the registration.
		new WifiDirectWorkAsyncTask().executeOnExecutor(BaseBiz.getMultiExe());
		mContext.registerReceiver(mWifiBroadcastReceiver, mWifiIntentFilter);
	}

	@Override
	public void onPause() {
		if (DEBUG) {
			Log.d(TAG, "onPause()");
		}
		super.onPause();
		// Disabling here means login stays off until the next CONNECTED state after resuming.
		if (mLoginBtn != null) {
			mLoginBtn.setEnabled(false);
		}
		mContext.unregisterReceiver(mWifiBroadcastReceiver);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		try {
			// The host activity must implement OnFragmentInteractionListener; otherwise attaching
			// fails with a ClassCastException naming the activity.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// With mContext cleared, the mContext != null checks in the async and receiver callbacks
		// skip UI work after detach.
		mListener = null;
		mContext = null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		verify(v);
	}

	/**
	 * Empty text fails with the "required" error for any field. The IP field must also match
	 * RegexUtil.matchIpForRegex, and the port must parse as an int; other fields only need to be
	 * non-empty. On success it clears the error and returns true. It runs on every focus change,
	 * both gain and loss.
	 */
	public boolean verify(View v) {
		EditText et = ((EditText) v);
		String value = et.getText().toString();
		if (value == null || value.length() == 0) {
			et.setError(mContext.getResources().getString(R.string.required));
			return false;
		}
		switch (v.getId()) {
		case R.id.device_ip:
			if (!RegexUtil.matchIpForRegex(value)) {
				et.setError(mContext.getResources().getString(R.string.ip_format_error));
				return false;
			}
			break;
		case R.id.device_port:
			try {
				Integer.valueOf(value);
			} catch (NumberFormatException e) {
				et.setError(mContext.getResources().getString(R.string.nan));
				return false;
			}
			break;
		}
		et.setError(null);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_device_btn) {
			hideKeyBoard();
			// The || chain stops at the first invalid field, so only that field gets its error set
			// for this click.
			if (!verify(mDeviceIpEt) || !verify(mDevicePortEt) || !verify(mDeviceUserEt)) {
				return;
			}
			if (mLoginWorkAsyncTask != null) {
				mLoginWorkAsyncTask.cancel(true);
				mLoginWorkAsyncTask = null;
			}
			mLoginWorkAsyncTask = new LoginWorkAsyncTask();
			// The array order is IP, port, user, password; doInBackground reads it by those
			// indexes.
			mLoginWorkAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), new String[] { mDeviceIpEt.getText().toString(),
					mDevicePortEt.getText().toString(), mDeviceUserEt.getText().toString(),
					mDevicePasswordEt.getText().toString() });
		} else if (v.getId() == R.id.wifi_reconnect_btn) {
			onButtonPressed(v.getId());
		}
	}

	private class LoginWorkAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
		private String deviceIp;
		private int devicePort;
		private String username;
		private String password;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button stays disabled while logging in. Only the failure path turns it back on;
			// on success the host activity takes over.
			mLoginBtn.setText(R.string.logging_in);
			mLoginBtn.setEnabled(false);
		}

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			deviceIp = params[0];
			// The port text already passed verify, so it parses here.
			devicePort = Integer.valueOf(params[1]);
			username = params[2];
			password = params[3];
			if (DEBUG) {
				Log.d(TAG, "ip=" + deviceIp + ",port=" + devicePort + ",username=" + username);
			}

			return loginBiz.login(deviceIp, devicePort, username, password);
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			if (DEBUG) {
				Log.d(TAG, "result=" + result);
			}

			// Stays -1 when the result is null or "errorcode" is missing or not an Integer. The
			// ClassCastException, or the NullPointerException from unboxing null, is swallowed,
			// and that case shows the server error toast.
			int errorCode = -1;
			try {
				if (result != null) {
					errorCode = (Integer) result.get("errorcode");
				}
			} catch (Exception e) {

			}

			if (errorCode == 0) {
				// The checkbox decides whether the password and a KEEP_STATE_TRUE flag are saved,
				// or the password is removed and the flag set to KEEP_STATE_FALSE.
				if (mKeepSateCheckbox.isChecked()) {
					write(true, deviceIp, devicePort, username, password);
				} else {
					write(false, deviceIp, devicePort, username, password);
				}
				SharedPreferencesUtil.getInstance(mContext).setStartFormatTime(TextUtils.getCurrentFormatTime());
				SharedPreferencesUtil.getInstance(mContext).setStartTime(TextUtils.getCurrentTime());

				// If the activity is already gone, the application object is not updated, but the
				// host is still notified below.
				if (getActivity() != null) {
					MyApp app = (MyApp) getActivity().getApplication();
					app.setUserName(username);
					app.setPassword(password);
					app.setIp(deviceIp);
					app.setPort(devicePort);

					// The optional integer fields follow one pattern: a missing key gives a
					// default (0 for channel, -1 for the others), and a value of another type is
					// logged and leaves the application's value as it was.
					Object channel = result.get("channel");
					try {
						app.setChannel(channel == null ? 0 : ((Integer) channel).intValue());
					} catch (ClassCastException e) {
						Log.e(TAG, "channel:object not cast Integer");
					}

					Object devClass = result.get("devclass");
					try {
						app.setDevClass(devClass == null ? -1 : ((Integer) devClass).intValue());
					} catch (ClassCastException e) {
						Log.e(TAG, "devclass:object not cast Integer");
					}

					app.setEssid(mSsid);

					Object level = result.get("level");
					try {
						app.setAuth(level == null ? -1 : ((Integer) level).intValue());
					} catch (ClassCastException e) {
						Log.e(TAG, "level:object not cast Integer");
					}

					Object typeObj = result.get("type");
					app.setDeviceModel(typeObj == null ? null : typeObj.toString());

					app.setCapabilities(mCapabilities);
					app.setWifipassword(WIFI_DEFAULT_PASSWORD);

					typeObj = result.get("mtype");
					try {
						app.setDeviceMainType(typeObj == null ? -1 : ((Integer) typeObj).intValue());
					} catch (ClassCastException e) {
						Log.e(TAG, "deviceMainType:object not cast Integer");
					}

					Object subType = result.get("stype");
					try {
						app.setDeviceSubType(subType == null ? -1 : ((Integer) subType).intValue());
					} catch (ClassCastException e) {
						Log.e(TAG, "deviceSubType:object not cast Integer");
					}

					if (result.get("serialnum") != null) {
						app.setSerialnum(result.get("serialnum").toString());
					}
					// A missing "TSE" entry is stored as -1.
					Object tse = result.get("TSE");
					app.setLoginTse(tse == null ? -1 : ((Integer) tse).intValue());
				}
				onButtonPressed(R.id.login_device_btn);
			} else {
				// Errors map to toasts: the name-or-password code, -1 as a server error, 100 as an
				// expired login, and any other code through ErrorCode.parseCode.
				if (errorCode == ErrorCode.NAME_OR_PASSWORD_FAILED.getCode()) {
					if (mContext != null) {
						Toast.makeText(mContext, getResources().getString(R.string.username_or_password_error), Toast.LENGTH_SHORT)
								.show();
					}
				} else if (errorCode == -1) {
					if (mContext != null) {
						Toast.makeText(mContext, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				} else if (errorCode == 100) {
					if (mContext != null) {
						Toast.makeText(mContext, getResources().getString(R.string.LOGIN_EXPIRED), Toast.LENGTH_SHORT).show();
					}
				} else {
					if (mContext != null) {
						Toast.makeText(mContext, ErrorCode.parseCode(errorCode), Toast.LENGTH_SHORT).show();
					}
				}
				// Returns the button to its idle text and enables it, so the user can retry.
				mLoginBtn.setText(R.string.login);
				mLoginBtn.setEnabled(true);
			}
		}
	}

	/**
	 * Only NETWORK_STATE_CHANGED_ACTION reaches setWifiState. A Wi-Fi state other than enabled is
	 * only logged, and the other registered actions are ignored.
	 */
	private BroadcastReceiver mWifiBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DEBUG) {
				Log.d(TAG, "action=" + action);
			}
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
				} else {
					Log.w(TAG, "please turn on wifi!");
				}
			} else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				DetailedState state = networkInfo.getDetailedState();
				setWifiState(state);
			}
		}
	};

	/**
	 * Needs the window token of the currently focused view; with no focused view, nothing is
	 * hidden.
	 */
	public void hideKeyBoard() {
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 读取文件
	 */
	public Map<String, Object> read() {

		// read and write share the "userInfo" file and the same key names, including the spelling
		// "keepSate"; changing one side breaks the other.
		SharedPreferences sharePreferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String serverIp = sharePreferences.getString("deviceIp", null);
		int serverPort = sharePreferences.getInt("devicePort", DEVICE_PORT_DEFAULT);
		String userName = sharePreferences.getString("userName", null);
		String password = sharePreferences.getString("password", null);
		int keepSate = sharePreferences.getInt("keepSate", KEEP_STATE_DEFAULT);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("deviceIp", serverIp);
		map.put("devicePort", serverPort);
		map.put("userName", userName);
		map.put("password", password);
		map.put("keepSate", keepSate);

		return map;
	}

	/**
	 * 写入文件
	 */
	public void write(boolean isSaving, String deviceIp, int devicePort, String userName, String password) {
		SharedPreferences sharePreferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Editor editor = sharePreferences.edit();

		editor.putString("deviceIp", deviceIp);
		editor.putInt("devicePort", devicePort);
		editor.putString("userName", userName);
		if (isSaving) {
			editor.putString("password", password);
			editor.putInt("keepSate", KEEP_STATE_TRUE);
		} else {
			editor.remove("password");
			editor.putInt("keepSate", KEEP_STATE_FALSE);
		}
		// commit writes synchronously on the calling thread, which here is the UI thread in
		// onPostExecute.
		editor.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling means the task's onPostExecute does not run after the fragment is destroyed,
		// since AsyncTask calls onCancelled instead.
		if (mLoginWorkAsyncTask != null) {
			mLoginWorkAsyncTask.cancel(true);
			mLoginWorkAsyncTask = null;
		}
	}

}
