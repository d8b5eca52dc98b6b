/*
 * Hosts the app's four pages (device status, live preview, playback, preferences) in one container
 * and switches between them from a tab bar, with a drop-down menu for help, about and logout. It
 * also listens for callbacks from the recorder through BaseBiz. onCreate builds the fragments,
 * registers the task-progress and Wi-Fi receivers, starts ScheduleService and registers this
 * activity as listener; init then wires the tabs and menu. Task progress from
 * receiveEventStatusInfo is merged and rebroadcast, and ProgerssReceiver passes it to the pages
 * and the notification. Wi-Fi events go to setWifiState, which reconnects or steers back to the
 * stored SSID. Logout or back asks for confirmation, runs ExitAsyncTask and calls finish(), which
 * lets onDestroy release everything.
 */
package com.prirotor.mdvr.direct;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;
import com.dvr.net.AccInfo;
import com.dvr.net.AccelInfo;
import com.dvr.net.IOInfo;
import com.dvr.net.IRegisterIOTCListener;
import com.dvr.net.OBDInfo;
import com.dvr.net.PBInfo;
import com.dvr.net.PluseInfo;
import com.dvr.net.PunchCardInfo;
import com.dvr.net.SensorInfo;
import com.dvr.net.SimpleGPSInfo;
import com.dvr.net.StateInfo;
import com.dvr.net.X6Info;
import com.google.gson.Gson;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.garritix.timeline.NotifyManager;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.BitmapCache;
import com.garritix.video.view.RecordStatusEntity;
import com.prirotor.mdvr.direct.biz.LoginBizImpl;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.TaskEntity;
import com.prirotor.mdvr.direct.fragment.FragmentAboutDialog;
import com.prirotor.mdvr.direct.fragment.FragmentCommonDialog;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceOtherInfo;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceStorageInfo;
import com.prirotor.mdvr.direct.fragment.FragmentDeviceVersionInfo;
import com.prirotor.mdvr.direct.fragment.FragmentExitLoadingDialog;
import com.prirotor.mdvr.direct.fragment.FragmentLivePreview;
import com.prirotor.mdvr.direct.fragment.FragmentPlayback;
import com.prirotor.mdvr.direct.fragment.FragmentPreferences;
import com.prirotor.mdvr.direct.fragment.FragmentProfile;
import com.prirotor.mdvr.direct.fragment.FragmentUpgradeLoadingDialog;
import com.prirotor.mdvr.direct.util.ScheduleService;
import com.prirotor.mdvr.direct.util.TaskManager;
import com.prirotor.mdvr.direct.util.WifiUitl;

/**
 * 主界面，负责fragment的置入和切换
 */
public class MainActivity extends ActionBarActivity implements
		OnFragmentInteractionListener, View.OnClickListener,
		IRegisterIOTCListener {

	/**
	 * 进度通讯信息
	 */
	private static final int UPDATE_TASK_PROGRESS = 0x0000;

	/**
	 * 标签
	 */
	private static final String TAG = "MainActivity";

	/**
	 * 是否开启debug日志
	 */
	private static final boolean DEBUG = true;

	/**
	 * 当前Item
	 */
	private static final String CURRENT_ITEM = "currentItem";

	/**
	 * 设备状态
	 */
	private static final int PROFILE = 0;

	/**
	 * 实时预览
	 */
	private static final int PREVIEW = 1;

	/**
	 * 录像回放
	 */
	private static final int PLAYBACK = 2;

	/**
	 * 配置
	 */
	private static final int PREFERENCE = 3;

	/**
	 * 弹出窗口
	 */
	private PopupWindow mPopupWindow;

	/**
	 * 更多按钮
	 */
	private ImageView mAbMoreView;

	/**
	 * 客户端当前选中的页面
	 */
	private int mCurrentItem;

	/**
	 * 弹出窗口所示的帮助界面
	 */
	private LinearLayout mHelpLinearLayout;

	/**
	 * 弹出窗口所示的设置界面
	 */
	private LinearLayout mSettingLinearLayout;

	/**
	 * 弹出窗口所示的关于界面
	 */
	private LinearLayout mAboutLinearLayout;

	/**
	 * 弹出窗口视图
	 */
	private View mPopupView;

	/**
	 * 主界面进度条
	 */
	private View mProgressView;

	/**
	 * WifiReceiver广播
	 */
	private final BroadcastReceiver wifiReceiver = new WifiReceiver();

	/**
	 * ProgerssReceiver广播
	 */
	private BroadcastReceiver mProgressReceiver = new ProgerssReceiver();

	/**
	 * 退出客户端时的进度条
	 */
	private FragmentExitLoadingDialog mFragmentExitLoadingDialog;

	/**
	 * 当前连接的状态，默认设置为断开连接
	 */
	private volatile int mConnectStatus = 3;

	/**
	 * 是否存在后台下载任务
	 */
	private boolean isHasBackupTask = false;

	/**
	 * 是否退出该Activity
	 */
	private boolean isFinish = false;

	/**
	 * 尝试连接下载等长时间的任务
	 */
	private FragmentUpgradeLoadingDialog mFragmentUpgradeLoadingDialog;

	/**
	 * 后台下载过程的progress
	 */
	private static FragmentUpgradeLoadingDialog mFragmentUpgradeLoadingDialogBackUp;

	/**
	 * 上次打开的視圖
	 */
	private View mCurrentTableView;

	/**
	 * Each tab has a clickable layout whose id onTabselected switches on, an underline swapped
	 * between the selected and default drawables, and an icon and label, all looked up in init.
	 */
	private ImageView abTabProfileImageView;
	private TextView abTabProfileTextView;
	private LinearLayout profileLinearLayout;
	private ImageView profileUnderlineImageView;

	private ImageView abTabPreviewImageView;
	private TextView abTabPreviewTextView;
	private LinearLayout previewLinearLayout;
	private ImageView previewUnderlineImageView;

	private ImageView abTabPlaybackImageView;
	private TextView abTabPlaybackTextView;
	private LinearLayout playbackLinearLayout;
	private ImageView playbackUnderlineImageView;

	private ImageView abTabParamsImageView;
	private TextView abTabParamsTextView;
	private LinearLayout paramsLinearLayout;

	private ImageView paramsUnderlineImageView;
	/**
	 * 屏幕大小
	 */
	private Point mScreenPoint = new Point();

	/**
	 * 当前客户端所处的页面
	 */
	private Fragment[] fragments;

	/**
	 * For UPDATE_TASK_PROGRESS, msg.obj must be a TaskEntity; it gets the same handling as a
	 * "taskManager" broadcast in ProgerssReceiver.
	 */
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_TASK_PROGRESS:
				TaskEntity task = (TaskEntity) msg.obj;

				FragmentDeviceOtherInfo.updateLabelStatus(task);
				Log.e("Task", "task is "+task.toString());
				FragmentPlayback.updateLabelStatus(task);
				// getText takes a resource id, so ErrorCode.parseCode maps the task's numeric
				// error code to a string resource used as the notification text.
				NotifyManager.setProgress(task.getTaskId(),
						task.getProgress(), getText(ErrorCode.parseCode(task
								.getErrorCode())).toString(), task
								.getErrorCode());
				break;
			}
		};
	};
	/**
	 * Application object that holds the stored ESSID, security capabilities, password and record
	 * status; setWifiState and verifySsid read it, receiveParameter writes it, and
	 * freeSystemResource clears its device fields.
	 */
	private MyApp myApp;

	/**
	 * wifi连接的接收器
	 */
	private class WifiReceiver extends BroadcastReceiver {
		/**
		 * Runs on the main thread, because it is registered without a handler; only network-state
		 * changes lead to any action.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.ACTION_RECONECT_WIFI)) {
			} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				// wifi state change
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);

				// A Wi-Fi radio that is not enabled is only logged; reconnecting waits for a
				// NETWORK_STATE_CHANGED event.
				if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
					if (DEBUG) {
						Log.w(TAG, "please turn on wifi!");
					}
				}
			} else if (action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
				// supplicant connection change
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// network state change
				NetworkInfo.DetailedState state = ((NetworkInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO))
						.getDetailedState();

				// The detailed state above decides the action in setWifiState; the SSID here is
				// only needed when the state is CONNECTED.
				WifiInfo wifiInfo = (WifiInfo) intent
						.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
				if (wifiInfo == null) { // not sent since Android 9: ask the manager, whose SSID
					// stays "<unknown ssid>" without the location permission
					WifiInfo current = ((WifiManager) getApplicationContext().getSystemService(
							Context.WIFI_SERVICE)).getConnectionInfo();
					if (current != null && !"<unknown ssid>".equals(current.getSSID())) {
						wifiInfo = current;
					}
				}
				// wifiInfo is null here when the broadcast had none and the manager had nothing
				// usable, so the state is still passed on without an SSID.
				if (wifiInfo != null) {

					String ssid = wifiInfo.getSSID();

					// The system wraps a UTF-8 SSID in double quotes; they are stripped so it
					// compares equal to the stored ESSID, e.g. "\"CAM01\"" becomes CAM01 through
					// substring(1, length - 1).
					if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
						setWifiState(state,
								wifiInfo.getSSID().substring(
										1,
										wifiInfo.getSSID().length() - 1));
					} else {

						setWifiState(state, wifiInfo.getSSID());
					}
				} else {
					// A DISCONNECTED state still triggers a reconnect even when no SSID is known.
					setWifiState(state, null);
				}

			}
		}
	}

	/**
	 * Receives the "taskManager" broadcasts sent by receiveEventStatusInfo and delivers each
	 * TaskEntity on the main thread to the device info page, the playback page and the
	 * notification.
	 */
	private class ProgerssReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DEBUG) {
				Log.d(TAG, "onReceive(" + intent + ")");
			}
			String action = intent.getAction();

			// The filter only lets "taskManager" through, but the action is still checked before
			// the extra is cast to TaskEntity.
			if (action.equals("taskManager")) {
				TaskEntity task = (TaskEntity) intent
						.getSerializableExtra("intentTask");

				FragmentDeviceOtherInfo.updateLabelStatus(task);
				Log.e("Task", "task is "+task.toString());
				FragmentPlayback.updateLabelStatus(task);
				// The notification is keyed by task id, so repeated reports for one task update
				// the same progress entry.
				NotifyManager.setProgress(task.getTaskId(),
						task.getProgress(), getText(ErrorCode.parseCode(task
								.getErrorCode())).toString(), task
								.getErrorCode());

			}

			if (DEBUG) {
				Log.d(TAG, "onReceive(void)");
			}
		}
	}

	/**
	 * Exit sequence: onPreExecute shows the exit loading dialog on the UI thread, doInBackground
	 * opens WifiListActivity and calls finish(), which sets isFinish so onDestroy runs
	 * freeSystemResource.
	 */
	private class ExitAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			if (DEBUG) {
				Log.d(TAG, "ExitAsyncTask.onPreExecute()");
			}

			super.onPreExecute();
			// The dialog is kept in mFragmentExitLoadingDialog and is shown before the background
			// step begins.
			mFragmentExitLoadingDialog = waitTaskCompleteBeforeExit();
			if (DEBUG) {
				Log.d(TAG, "ExitAsyncTask.onPreExecute(void)");
			}

		}

		@Override
		protected Void doInBackground(Void... params) {
			if (DEBUG) {
				Log.d(TAG, "ExitAsyncTask.doInBackground()");
			}

			// WifiListActivity is started before this activity finishes, so the user lands on the
			// network list.
			Intent intent = new Intent(MainActivity.this, WifiListActivity.class);
			startActivity(intent);
			finish();

			if (DEBUG) {
				Log.d(TAG, "ExitAsyncTask.doInBackground(void)");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (DEBUG) {
				Log.d(TAG, "ExitAsyncTask.onPostExecute()");
			}

			super.onPostExecute(result);
			if (DEBUG) {
				Log.d(TAG, "ExitAsyncTask.onPostExecute(void)");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onCreate()");
		}

		super.onCreate(savedInstanceState);

		// The preview bitmap cache starts empty; freeSystemResource empties it again on exit.
		BitmapCache.removeAllBitmap();

		// Array order must match PROFILE, PREVIEW, PLAYBACK and PREFERENCE (0 to 3), because
		// onTabselected indexes it with those constants. The same instances are reused for every
		// tab switch.
		fragments = new Fragment[] { FragmentProfile.newInstance(null, null),// 设备状态
				FragmentLivePreview.newInstance(null, null),// 实时预览数据
				FragmentPlayback.newInstance(null, null), // 实时回放数据
				FragmentPreferences.newInstance(null, null), };

		// On a fresh start mCurrentItem stays 0, so PROFILE is the page that init selects.
		if (savedInstanceState != null) {
			mCurrentItem = savedInstanceState.getInt(CURRENT_ITEM);
		}

		/*
		 * 屏幕保持常亮
		 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(com.garritix.video.view.R.layout.activity_main);

		// The progress receiver is registered before the listener, so broadcasts from
		// receiveEventStatusInfo always have a receiver.
		registerReceiver(mProgressReceiver, new IntentFilter("taskManager"));

		IntentFilter mWifiIntentFilter = new IntentFilter();
		mWifiIntentFilter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
		mWifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		mWifiIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		mWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, mWifiIntentFilter);

		// freeSystemResource stops this service with an intent built from the same package and
		// action, so those two values must stay in step with it.
		Intent scheduleIntent = new Intent();
		scheduleIntent.setPackage("com.ralvebex.mdvr.direct");
		scheduleIntent.setClass(this, ScheduleService.class);
		scheduleIntent.setAction("com.prirotor.mdvr.direct.util.ScheduleService");
		startService(scheduleIntent);

		// Set before registering: the recorder's pushes (receiveParameter) may come at once.
		myApp = (MyApp) getApplication();

		BaseBiz.registerIOTCListener(this);

		// The screen size must be read before init, which sizes the popup from it.
		getWindow().getWindowManager().getDefaultDisplay().getSize(mScreenPoint);

		init();
	}

	public void init() {
		// The popup's four entries all route to onClick, which passes them to
		// onPopupWindowSelected.
		mPopupView = LayoutInflater.from(MainActivity.this).inflate(R.layout.ab_popup_widow, null);
		mSettingLinearLayout = (LinearLayout) mPopupView.findViewById(R.id.setting_linearLayout);
		mSettingLinearLayout.setOnClickListener(this);
		mHelpLinearLayout = (LinearLayout) mPopupView.findViewById(R.id.help_linearLayout);
		mHelpLinearLayout.setOnClickListener(this);
		mAboutLinearLayout = (LinearLayout) mPopupView.findViewById(R.id.about_linearLayout);
		mAboutLinearLayout.setOnClickListener(this);
		mPopupView.findViewById(R.id.logout_linearLayout).setOnClickListener(this);

		mPopupWindow = new PopupWindow(this);
		mPopupWindow.setContentView(mPopupView);
		// The popup is a seventh of the screen width and a third of its height, e.g. 1280x720
		// gives 182x240 pixels.
		mPopupWindow.setWidth(mScreenPoint.x / 7);
		mPopupWindow.setHeight(mScreenPoint.y / 3);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Giving the popup a background drawable, even one with no bitmap, makes outside touches
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		((TextView) findViewById(R.id.essid_textview)).postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.d("MainActivity", "init()  app=" + myApp + "  essid=" + myApp.getEssid());
				try {
					if (MyApp.isScanST) {
						((TextView) (findViewById(R.id.essid_textview)))
								.setText(myApp.getEssid().substring(3));
					} else {
						((TextView) (findViewById(R.id.essid_textview)))
								.setText(myApp.getEssid());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);

		profileLinearLayout = (LinearLayout) findViewById(R.id.profile_linearLayout);
		profileLinearLayout.setOnClickListener(this);
		profileUnderlineImageView = (ImageView) findViewById(R.id.profile_underline_imageview);
		abTabProfileImageView = (ImageView) findViewById(R.id.ab_tab_profile_imageview);
		abTabProfileTextView = (TextView) findViewById(R.id.ab_tab_profile_textview);
		// Each tab's listener and underline are assigned before its performClick, because the
		// click runs onClick and then onTabselected, which sets that underline and shows the
		// restored page.
		if (mCurrentItem == PROFILE) {
			profileLinearLayout.performClick();
		}

		previewLinearLayout = (LinearLayout) findViewById(R.id.preview_linearLayout);
		previewLinearLayout.setOnClickListener(this);
		previewUnderlineImageView = (ImageView) findViewById(R.id.preview_underline_imageview);
		abTabPreviewImageView = (ImageView) findViewById(R.id.ab_tab_preview_imageview);
		abTabPreviewTextView = (TextView) findViewById(R.id.ab_tab_preview_textview);
		if (mCurrentItem == PREVIEW) {
			previewLinearLayout.performClick();
		}

		playbackLinearLayout = (LinearLayout) findViewById(R.id.playback_linearLayout);
		playbackLinearLayout.setOnClickListener(this);
		playbackUnderlineImageView = (ImageView) findViewById(R.id.playback_underline_imageview);
		abTabPlaybackImageView = (ImageView) findViewById(R.id.ab_tab_playback_imageview);
		abTabPlaybackTextView = (TextView) findViewById(R.id.ab_tab_playback_textview);
		if (mCurrentItem == PLAYBACK) {
			playbackLinearLayout.performClick();
		}

		paramsLinearLayout = (LinearLayout) findViewById(R.id.params_linearLayout);
		paramsLinearLayout.setOnClickListener(this);
		paramsUnderlineImageView = (ImageView) findViewById(R.id.params_underline_imageview);
		abTabParamsImageView = (ImageView) findViewById(R.id.ab_tab_params_imageview);
		abTabParamsTextView = (TextView) findViewById(R.id.ab_tab_params_textview);
		if (mCurrentItem == PREFERENCE) {
			paramsLinearLayout.performClick();
		}

		// The progress indicator that load and unLoad show and hide.
		this.mProgressView = findViewById(R.id.profile_progressBar);
		mAbMoreView = (ImageView) findViewById(R.id.ab_more_imageview);
		mAbMoreView.setOnClickListener(this);
	}

	public void load() {
		// Calls made before init has assigned the view do nothing.
		if (mProgressView != null) {
			mProgressView.setVisibility(View.VISIBLE);
		}
	}

	public void unLoad() {
		if (mProgressView != null) {
			mProgressView.setVisibility(View.GONE);
		}
	}

	/**
	 * For a page's task that is being cancelled: such a task skips onPostExecute, so the indicator
	 * it showed is hidden here unless it has already finished.
	 */
	public void unLoad(AsyncTask<?, ?, ?> cancelledTask) {
		if (cancelledTask.getStatus() != AsyncTask.Status.FINISHED) {
			unLoad();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFragmentInteraction(Object... params) {
	}

	@Override
	public void onClick(View v) {
		// Dispatch order: the more button first, then the popup entries, and any other view is
		// treated as a tab.
		boolean isTabSelected = onMoreButtonSelected(v);// 标签栏右侧按钮
		if (!isTabSelected) {
			isTabSelected = onPopupWindowSelected(v); // 弹出窗口
		}

		// The old tab's underline is reset before the new one is set. Clicking the current tab
		// resets and then reselects it, and its fragment is not replaced.
		if (!isTabSelected) {
			onTabunSelected(); // 取消选中tab

			onTabselected(v);
		}
	}

	/**
	 * 更多页面的点击监听
	 * 
	 * @param v
	 * @return
	 */
	public boolean onMoreButtonSelected(View v) {
		boolean isHas = false;

		switch (v.getId()) {
		case R.id.ab_more_imageview:
			showPopupWindow();
			isHas = true;
			break;
		}

		return isHas;
	}

	/**
	 * 弹出窗口处理
	 * 
	 * @param v
	 * 
	 * @return
	 */
	public boolean onPopupWindowSelected(View v) {
		boolean isHas = false;
		switch (v.getId()) {
		case R.id.setting_linearLayout:
			// The settings entry only closes the popup.
			isHas = true;
			break;
		case R.id.help_linearLayout:
			isHas = true;
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		case R.id.about_linearLayout:
			isHas = true;
			FragmentAboutDialog about = new FragmentAboutDialog();
			about.show(getSupportFragmentManager(), TAG);
			break;
		case R.id.logout_linearLayout:
			isHas = true;

			// Logout uses the same confirmation dialog as the back key.
			backPressed();
			break;
		}

		// The popup is dismissed only when one of its own entries was clicked.
		if (isHas) {
			mPopupWindow.dismiss();
		}

		return isHas;
	}

	/**
	 * 标签栏切换时改变当前Fragment,同时改变下划的状态
	 * 
	 * @param v
	 */
	synchronized public void onTabselected(View v) {
		boolean isHas = false;

		// mCurrentItem is updated here so onSaveInstanceState keeps the last chosen page. replace
		// runs only when the fragment is not already added, so reselecting a tab does not recreate
		// its page.
		switch (v.getId()) {
		case R.id.profile_linearLayout:
			isHas = true;
			mCurrentItem = PROFILE;
			profileUnderlineImageView.setBackgroundResource(R.drawable.ab_underline_selected);
			if (!fragments[PROFILE].isAdded()) {
				getSupportFragmentManager().beginTransaction().replace(R.id.container, fragments[PROFILE]).commit();
			}
			break;
		case R.id.preview_linearLayout:
			isHas = true;
			mCurrentItem = PREVIEW;
			previewUnderlineImageView.setBackgroundResource(R.drawable.ab_underline_selected);
			if (!fragments[PREVIEW].isAdded()) {
				getSupportFragmentManager().beginTransaction().replace(R.id.container, fragments[PREVIEW]).commit();
			}
			break;
		case R.id.playback_linearLayout:
			isHas = true;
			mCurrentItem = PLAYBACK;
			playbackUnderlineImageView.setBackgroundResource(R.drawable.ab_underline_selected);
			if (!fragments[PLAYBACK].isAdded()) {
				getSupportFragmentManager().beginTransaction().replace(R.id.container, fragments[PLAYBACK]).commit();
			}
			break;
		case R.id.params_linearLayout:
			isHas = true;
			mCurrentItem = PREFERENCE;
			paramsUnderlineImageView.setBackgroundResource(R.drawable.ab_underline_selected);
			if (!fragments[PREFERENCE].isAdded()) {
				getSupportFragmentManager().beginTransaction().replace(R.id.container, fragments[PREFERENCE]).commit();
			}
			break;
		}

		// 记录当前选中的标签
		if (isHas) {
			// The clicked view is remembered so the next onTabunSelected knows which underline to
			// reset.
			mCurrentTableView = v;
		}
	}

	/**
	 * 未被选中的标签状态
	 */
	synchronized public void onTabunSelected() {
		// Null before the first tab is selected, in which case no underline is reset.
		if (mCurrentTableView != null) {
			switch (mCurrentTableView.getId()) {
			case R.id.profile_linearLayout:
				profileUnderlineImageView.setBackgroundResource(R.drawable.ab_underline_default);
				break;
			case R.id.preview_linearLayout:
				previewUnderlineImageView.setBackgroundResource(R.drawable.ab_underline_default);
				break;
			case R.id.playback_linearLayout:
				playbackUnderlineImageView.setBackgroundResource(R.drawable.ab_underline_default);
				break;
			case R.id.params_linearLayout:
				paramsUnderlineImageView.setBackgroundResource(R.drawable.ab_underline_default);
				break;
			}
		}
	}

	/**
	 * 弹出更多视图
	 */
	public void showPopupWindow() {
		// The x offset equals button width minus popup width, which lines up the popup's right
		// edge with the more button, e.g. 1280/7 = 182 and a 48 pixel button gives -134. The popup
		// sits 5 pixels below the button.
		mPopupWindow.showAsDropDown(mAbMoreView, -(mScreenPoint.x / 7 - mAbMoreView.getWidth()), 5);
	}

	@Override
	public void onBackPressed() {
		if (DEBUG) {
			Log.d(TAG, "onBackPressed()");
		}

		// Back never closes the activity directly; it opens the logout confirmation.
		backPressed();
	}

	@Override
	protected void onDestroy() {
		if (DEBUG) {
			Log.d(TAG, "onDestroy()");
		}

		super.onDestroy();

		// Cleanup runs only when the activity ended through finish(); any other destroy skips
		// freeSystemResource.
		if (isFinish) {
			freeSystemResource();
		}

		if (DEBUG) {
			Log.d(TAG, "onDestroy(void)");
		}

	}

	@Override
	protected void onStop() {
		if (DEBUG) {
			Log.d(TAG, "onStop()");
		}

		super.onStop();
	}

	@Override
	protected void onPause() {
		if (DEBUG) {
			Log.d(TAG, "onPause()");
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		if (DEBUG) {
			Log.d(TAG, "onResume()");
		}

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (DEBUG) {
			Log.d(TAG, "onSaveInstanceState()");
		}

		super.onSaveInstanceState(outState);

		if (outState == null) {
			outState = new Bundle();
		}

		// The value written here is what onCreate reads back to pick the starting tab.
		outState.putInt(CURRENT_ITEM, mCurrentItem);
	}

	@Override
	protected void onStart() {
		if (DEBUG) {
			Log.d(TAG, "onStart()");
		}

		super.onStart();
	}

	@Override
	protected void onRestart() {
		if (DEBUG) {
			Log.d(TAG, "onRestart()");
		}

		super.onRestart();
	}

	@Override
	public void finish() {
		if (DEBUG) {
			Log.d(TAG, "finish()");
		}

		super.finish();
		// isFinish is set after super.finish(), before onDestroy can run, so onDestroy releases
		// resources.
		isFinish = true;

		if (DEBUG) {
			Log.d(TAG, "finish(void)");
		}

	}

	@Override
	public int receiveEventStatusInfo(int TaskId, int pro, int errorCode) {
		if (DEBUG) {
			Log.e(TAG, "receiveEventStatusInfo(" + TaskId + "," + pro + ","
					+ errorCode + ")");
		}

		// Merges the report into the task known to TaskManager. The error code is always replaced,
		// but progress only rises, e.g. stored 60 and reported 40 stays 60. An unknown id gets a
		// new entity built from the reported values.
		TaskEntity task = TaskManager.queryProgressByTaskId(TaskId);
		if (task == null) {
			task = new TaskEntity(TaskId, pro, errorCode);
		} else {
			task.setErrorCode(errorCode);
			if (pro > task.getProgress()) {
				task.setProgress(pro);
			}
		}

		// The task is sent as a broadcast so ProgerssReceiver can update the pages on the main
		// thread, whatever thread this callback runs on.
		Intent intent = new Intent();
		intent.setAction("taskManager");
		intent.putExtra("intentTask", task);
		if (DEBUG) {
			Log.v(TAG, "broadcast()");
		}

		sendBroadcast(intent);

		return 0;
	}

	@Override
	public int receiveSessionInfo(int sessionId, int status, String message) {
		return 0;

	}

	public void setWifiState(NetworkInfo.DetailedState state, String ssid) {
		if (DEBUG) {
			Log.v(TAG, "setWifiState(" + state + "," + ssid + ")");
		}

		// States other than CONNECTED and DISCONNECTED, such as connecting or authenticating, are
		// ignored.
		if (state == NetworkInfo.DetailedState.CONNECTED) {
			// check essid
			if (ssid != null) {
				// A connection without a known SSID cannot be checked and is left alone.
				verifySsid(ssid);
			}
		} else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
			Log.w(TAG, "reconnect wifi \"" + myApp.getEssid() + "\"");

			WifiUitl.reconnect();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (DEBUG) {
			Log.d(TAG, "onRestoreInstanceState()");
		}

		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * 回退事件处理
	 */
	public void backPressed() {
		if (DEBUG) {
			Log.d(TAG, "backPressed()");
		}

		// OK dismisses the dialog and runs ExitAsyncTask on BaseBiz's multi-task executor; cancel
		// only dismisses it.
		final FragmentCommonDialog dialog = new FragmentCommonDialog();
		dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

			@Override
			public void okListener() {
				dialog.dismiss();

				new ExitAsyncTask().executeOnExecutor(BaseBiz.getMultiExe());
			}
		});
		dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {

			@Override
			public void cancelListener() {
				dialog.dismiss();
			}
		});

		dialog.setTitle(getResources().getString(R.string.logout));
		dialog.setContent(getResources().getString(R.string.confirm_lagout));
		dialog.show(getSupportFragmentManager(), TAG);
	}

	private FragmentExitLoadingDialog waitTaskCompleteBeforeExit() {
		// Shows the exit loading dialog and returns it so the caller can keep the reference.
		FragmentExitLoadingDialog fragmentExitLoadingDialog = new FragmentExitLoadingDialog();
		fragmentExitLoadingDialog.show(getSupportFragmentManager(), TAG);

		return fragmentExitLoadingDialog;
	}

	/**
	 * 显示升级进度
	 */
	public void showUpgradeLoadingDialog() {
		if (DEBUG) {
			Log.d(TAG, "showUpgradeLoadingDialog()");
		}

		this.mFragmentUpgradeLoadingDialog = new FragmentUpgradeLoadingDialog();
		// A static copy of the dialog is kept as well as the instance field;
		// hideUpgradeLoadingDialog dismisses both.
		mFragmentUpgradeLoadingDialogBackUp = mFragmentUpgradeLoadingDialog;

		mFragmentUpgradeLoadingDialog.show(getSupportFragmentManager(), TAG);
	}

	/**
	 * 取消升级进度显示
	 */
	public void hideUpgradeLoadingDialog() {
		if (DEBUG) {
			Log.d(TAG, "hideUpgradeLoadingDialog()");
		}

		// Called from receiveHearbeatInfo when the heartbeat reports 2; it does nothing when no
		// upgrade dialog was shown.
		if (mFragmentUpgradeLoadingDialog != null) {
			mFragmentUpgradeLoadingDialog.dismiss();

			mFragmentUpgradeLoadingDialogBackUp.dismiss();
		}
	}

	/**
	 * 设置升级进度值
	 * 
	 * @param progress
	 *            进度
	 */
	public void setUpgradeProgress(int progress) {
		// Progress or error updates that arrive before showUpgradeLoadingDialog are dropped.
		if (mFragmentUpgradeLoadingDialog != null) {
			mFragmentUpgradeLoadingDialog.setProgress(progress);
		}
	}

	/**
	 * 设置错误代码
	 * 
	 * @param result
	 *            错误代码
	 */
	public void setUpgradeErrorCode(int result) {
		if (mFragmentUpgradeLoadingDialog != null) {
			mFragmentUpgradeLoadingDialog.setErrorCode(result);
		}
	}

	/**
	 * Volatile because receiveHearbeatInfo writes it from the SDK callback while other code reads
	 * it. The values are 4, 3 and 2, logged as connecting, disconnected and reconnected.
	 */
	public int getmConnectStatus() {
		return mConnectStatus;
	}

	public void setmConnectStatus(int mConnectStatus) {
		this.mConnectStatus = mConnectStatus;
	}

	/**
	 * 后台是否存在下载任务
	 * 
	 * @return true:存在后台任务,false:不存在后台任务
	 */
	public boolean isHasBackupTask() {
		return isHasBackupTask;
	}

	/**
	 * 设置后台下载任务标志位
	 * 
	 * @param isHasBackupTask
	 *            是否存在后台下载任务
	 */
	public void setHasBackupTask(boolean isHasBackupTask) {
		if (DEBUG) {
			Log.d(TAG, "setHasBackupTask(" + isHasBackupTask + ")");
		}

		this.isHasBackupTask = isHasBackupTask;
	}

	/**
	 * 释放SDK资源
	 */
	public void freeSystemResource() {
		// Unregister failures are swallowed so the rest of the cleanup still runs.
		try {
			unregisterReceiver(this.mProgressReceiver);
			Log.v(TAG, "反注册进度接收器");
			this.unregisterReceiver(wifiReceiver);
			Log.v(TAG, "反注册WIFI接收器");
		} catch (Exception e) {

		}

		// Stops SDK callbacks into this activity before shared state is cleared below.
		BaseBiz.unregisterIOTCListener(this);
		Log.v(TAG, "反注册SDK监听器");

		// Matches the intent that onCreate used to start ScheduleService, by package and action.
		Intent intent = new Intent();
		intent.setPackage("com.ralvebex.mdvr.direct");
		intent.setAction("com.prirotor.mdvr.direct.util.ScheduleService");
		stopService(intent);
		Log.v(TAG, "取消进度查询服务");

		// Static state on the page classes is reset so the next session starts from the initial
		// state.
		FragmentDeviceOtherInfo.restoreInitState();
		Log.v(TAG, "重置设备概要其他信息");
		FragmentDeviceStorageInfo.restoreInitState();
		Log.v(TAG, "重置设备概要存储信息");
		FragmentDeviceVersionInfo.resstoreInitState();
		Log.v(TAG, "重置设备概要版本信息");
		FragmentPlayback.restoreInitState();
		Log.v(TAG, "重置设备概要回放信息");
		FragmentLivePreview.restoreInitState();
		Log.v(TAG, "重置实时预览信息");
		BitmapCache.removeAllBitmap();
		Log.v(TAG, "清空视频预览缓存");
		TaskManager.removeAll();
		Log.v(TAG, "移除所有查询进度的任务ID");

		// Logout runs on BaseBiz's single-task executor, off the calling thread.
		BaseBiz.executeSingle(new Runnable() {
			public void run() {
				new LoginBizImpl().logout();

				Log.v(TAG, "关闭HANDLE");
			}
		});

		BaseBiz.cancelAllTask();
		Log.v(TAG, "取消所有异步执行的任务");
		NotifyManager.removeNotify();
		// Device check, verification and maintenance data on the application object are cleared so
		// they do not carry into the next login.
		myApp.setDevCheckInfoJson(null);
		myApp.setDevVerifyJsonString(null);
		myApp.setMainTainInfo(null);
		myApp.setMainTainFault(null);
		myApp.setVerifySuccess(false);
		myApp.setMainTainanceType(0);
	}

	/**
	 * 确定SSID是否正确
	 * 
	 * @param currentSsid
	 */
	public void verifySsid(String currentSsid) {
		Log.d(TAG, "verifySsid(" + currentSsid + ") ");

		String defaultSsid = myApp.getEssid();
		String capabilities = myApp.getCapabilities();
		String password = myApp.getWifipassword();
		Log.i(TAG, "verifySsid() defaultSsid=" + defaultSsid + ","
				+ currentSsid.equals(defaultSsid));
		// Nothing happens when the current network already is the stored ESSID. Otherwise the
		// phone is disconnected and joined to the stored network.
		if (!currentSsid.equals(defaultSsid)) {

			WifiUitl.disconnect();
			WifiUitl.WifiCipherType wifiCipherType = WifiUitl.WifiCipherType.WIFICIPHER_NOPASS;
			// The cipher comes from the stored capabilities string: WEP if present, otherwise WPA
			// for WPA or WPA2, otherwise none; e.g. "[WPA2-PSK-CCMP][ESS]" gives WIFICIPHER_WPA.
			if (capabilities.contains("WEP")) {
				wifiCipherType = WifiUitl.WifiCipherType.WIFICIPHER_WEP;
			} else if (capabilities.contains("WPA")
					|| capabilities.contains("WPA2")) {
				wifiCipherType = WifiUitl.WifiCipherType.WIFICIPHER_WPA;
			}

			Log.i(TAG, "disconnected " + currentSsid + "and connected to "
					+ defaultSsid);

			WifiConfiguration wifiConfiguration = WifiUitl
					.isConfiguration(defaultSsid);
			// Any saved configuration for the stored SSID is disabled and removed, so the one
			// added next is built from the current password and cipher.
			if (wifiConfiguration != null) {
				WifiUitl.disableNetwork(wifiConfiguration.networkId);
				WifiUitl.removeConfiguration(wifiConfiguration.networkId);
			}

			int netId = WifiUitl.addNetWork(WifiUitl.createWifiConfiguration(
					defaultSsid, password, wifiCipherType));

			// The new configuration is saved before connecting to the network id returned by
			// addNetWork.
			boolean status = WifiUitl.saveConfiguration();
			Log.i(TAG, "wifi save configuration status:" + status);

			status = WifiUitl.connect(netId);

			Log.i(TAG, "wifi connected to " + defaultSsid + ",status:" + status);

		}
	}

	@Override
	public int receiveHearbeatInfo(int result) {
		Log.d(TAG, "receiveHearbeatInfo(" + result + ")");

		// Results other than 4, 3 and 2 leave mConnectStatus unchanged.
		if (result == 4) {

			mConnectStatus = 4;
			Log.v(TAG, "wifi connecting...");

		} else if (result == 3) {
			mConnectStatus = 3;
			Log.v(TAG, "disconnect...");

		} else if (result == 2) {
			mConnectStatus = 2;
			Log.v(TAG, "reconnected...");

			// A reconnect also dismisses the upgrade loading dialog, if one is showing.
			hideUpgradeLoadingDialog();
		}

		Log.d(TAG, "receiveHearbeatInfo(void)");
		return 0;
	}

	/**
	 * The playback, frame and data callbacks from here on accept their arguments and return 0
	 * without acting on them.
	 */
	@Override
	public int receivePlaybackInfo(String channelName, int errorCode,
			String message) {
		return 0;
	}

	@Override
	public int receiveFrameData(int channel, int frameType, int width,
			int height, int viewWidth, long timestamp) {
		return 0;
	}

	@Override
	public int receiveParameter(String key, String value) {
		// Only the exact key SENDRECORDSTATUS is handled: its value is parsed as JSON into a
		// RecordStatusEntity and stored on myApp, and other keys are ignored.
		if (key.compareTo("SENDRECORDSTATUS") == 0) {
			Gson gson = new Gson();
			RecordStatusEntity entity = gson.fromJson(value,
					RecordStatusEntity.class);
			myApp.setRecordStatusEntity(entity);

		}
		return 0;
	}

	@Override
	public int receiveTransData(byte[] data, int length) {
		return 0;
	}

	@Override
	public int receiveIOStatusInfo(IOInfo[] ios, AccInfo acc, PluseInfo pluse) {
		return 0;
	}

	@Override
	public int receiveOBDInfo(OBDInfo obd) {
		return 0;
	}

	@Override
	public int receiveGPSInfo(SimpleGPSInfo gps) {
		return 0;
	}

	@Override
	public int receiveAccelerateInfo(AccelInfo accel) {
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo pb) {
		return 0;
	}

	@Override
	public int receiveX6Info(X6Info x6) {
		return 0;
	}

	@Override
	public int receivePunchCardInfo(PunchCardInfo punchCard) {
		return 0;
	}

	@Override
	public int receiveSensorInfo(SensorInfo sensor) {
		return 0;
	}

	@Override
	public int receiveStateInfo(StateInfo state) {
		return 0;
	}

	@Override
	public int receiveChnConfigInfo(int channel, String[] infos) {
		return 0;
	}

	@Override
	public int receiveProxyMsgData(byte[] data, int maxHL) {
		return 0;
	}

	@Override
	public int receiveUploadInfo(String taskId) {
		return 0;
	}

	/**
	 * The black box and media task callbacks also ignore their data and return 0.
	 */
	@Override
	public int receiveBlackBoxAccelFrame(int eventId,
			BlackBoxAccelFrame[] frames) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAlarmFrame(int eventId,
			BlackBoxAlarmFrame[] frames) {
		return 0;
	}

	@Override
	public int receiveBlackBoxGpsFrame(int eventId,
			BlackBoxGpsFrame[] frames) {
		return 0;
	}

	@Override
	public int receiveBlackBoxStateFrame(int eventId,
			BlackBoxStateFrame[] frames) {
		return 0;
	}

	@Override
	public int receiveMediaTaskStop(String taskname) {
		return 0;
	}

}
