/*
 * Shows a device's web settings page inside a WebView by POSTing the stored login to the device's
 * logincheck.rsp, and replaces any failed load with a locally built error page. A connectivity
 * receiver registered in onCreate flags a network loss, and onResume then reloads once; a failed
 * load also triggers a reload on the next resume. The page calls back through the "Android"
 * JavaScript bridge: setIPCData fills IPCManager and the two RedEVEntity lists, then opens
 * IPCSwitchActivity. When that activity returns OK, sendData2Web reorders the entries by channel
 * and pushes them back into the page as JSON, so setIPCData must run before sendData2Web.
 */
package com.prirotor.mdvr.direct.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.mdvr.direct.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.IPCEntity;
import com.garritix.video.view.IPCManager;
import com.prirotor.mdvr.direct.IPCSwitchActivity;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.OnFragmentInteractionListener;
import com.prirotor.mdvr.direct.entity.RedEVEntity;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FragmentPreferences extends Fragment {
	
	private static final String TAG = "FragmentPreferences";
    private static boolean DEBUG = true;
    
	private BroadcastReceiver mNetStateBroadcastReceiver;
	private WebView mWebView;
	private LinearLayout mPermissionDeniedFrameLayout;
	public static String URL = "file:///android_asset/ipc_test.html";
	private ProgressBar mPreferencesSeekBar;
	private TextView mPreferencesTextView;
	private LinearLayout mPreferencesLinearLayout;
	/**
	 * Set false by MyWebViewClient.onReceivedError and checked, then reset to true, by onResume,
	 * so a failed page is retried on the next resume.
	 */
	private boolean isLoadSuccess = true; // 标识WebView是否正常加载
	/**
	 * Entries exactly as parsed from the page, indexed by their original channel; sendData2Web
	 * reads them with get(originalChannel).
	 */
	private ArrayList<RedEVEntity> mRedevSrcList;
	/**
	 * Same length as mRedevSrcList, first filled with blank entries, then overwritten in
	 * sendData2Web so that each position holds the entry for that current channel.
	 */
	private ArrayList<RedEVEntity> mRedevCloneList;
	private String loadUrlStr = "";
	private Gson gson = new Gson();
	/**
	 * Works with isNetInterrupt: the receiver flips isNetInterrupt only while count is 0, so a run
	 * of disconnect broadcasts flags one reload, and onResume puts both back to true and 0.
	 */
	private int count = 0;//标识在网络断了以后只进行一次加载
	private boolean isNetInterrupt = true; //标识网络断了和修改设置以后网络重新连上
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    
    /**
     * Lets onActivityResult tell the IPCSwitchActivity result apart from other results delivered
     * to this fragment.
     */
    private static final int REQUEST_CODE = 9999;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    
    /**
     * Kept across onDestroyView so a recreated view reuses the same WebView and its loaded page
     * instead of logging in again.
     */
    private View rootView;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentPreferences.
     */
    public static FragmentPreferences newInstance(String param1, String param2) {
    	FragmentPreferences fragment = new FragmentPreferences();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentPreferences() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        registerBroadrecevicer(getActivity());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A reused view must be detached from its old parent before the container adds it again,
        // because a view can have only one parent. initView then re-reads the widgets and
        // reapplies the WebView settings without reloading the page.
        if(rootView != null) {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if(parent != null) {
                parent.removeView(rootView);
            }
            initView();
        } else {
            rootView = inflater.inflate(R.layout.device_preferences, container, false);
            initView();
    		// 加载网页
    		MyApp myApp = ((MyApp)getActivity().getApplication());
    		// "1" is the language sent when no activity is available to read
    		// R.string.web_language.
    		String web_language = "1";
    		if (getActivity() != null) {
    			web_language = getActivity().getResources().getString(R.string.web_language);
    		}
    		int userType = myApp.getAuth();
    		// Only auth values 1 and 2 get the page; any other value shows the permission-denied
    		// layout and hides both the WebView and the progress row.
    		if (userType == 2 || userType == 1) {
    			// The login goes in a POST body, so the password stays out of the address and logs.
    			loadUrlStr = "http://" + myApp.getIp() + ":" + BaseBiz.getWebPort()	+ "/logincheck.rsp";
    			// Uri.encode escapes '&' and '=' in the user name and password, so they cannot
    			// split or add form fields in the POST body.
    			mWebView.postUrl(loadUrlStr, ("username=" + Uri.encode(myApp.getUserName()) + "&userpwd=" + Uri.encode(myApp.getPassword())
    					+ "&url=/WAP/mobileTelephone_left.rsp&language=" + web_language).getBytes());
    		} else {
    			mPermissionDeniedFrameLayout.setVisibility(View.VISIBLE);
    			mWebView.setVisibility(View.GONE);
    			mPreferencesLinearLayout.setVisibility(View.GONE);
    		}
    		
    		// Page script reaches WebAppInterface as window.Android, for example
    		// Android.setIPCData(redevJson, ipcJson).
    		mWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        }
        return rootView;
    }

	/**
	 * 初始化界面控件
	 */
	public void initView() {
		// Runs on every onCreateView so the fields point at the current rootView widgets. The
		// progress row is shown at 0 until MyWebChromeClient reports 100.
		mPreferencesLinearLayout = (LinearLayout) rootView.findViewById(R.id.preferences_linearlayout);
		mPreferencesTextView = (TextView) rootView.findViewById(R.id.preferences_percentage_textview);
		mPreferencesSeekBar = (ProgressBar) rootView.findViewById(R.id.preferences_seekbar);
		mPreferencesSeekBar.setProgress(0);
		mPreferencesLinearLayout.setVisibility(View.VISIBLE);

		mPermissionDeniedFrameLayout = (LinearLayout) rootView.findViewById(R.id.permission_denied_framelayout);

		mWebView = (WebView) rootView.findViewById(R.id.device_preference_webview);
		mWebView.setDrawingCacheEnabled(true);
		mWebView.setDrawingCacheBackgroundColor(
				android.R.color.transparent);
		mWebView.buildDrawingCache();

		WebSettings webSettings = mWebView.getSettings();
		// 是否支持JavaScript
		webSettings.setJavaScriptEnabled(true);
		// 是否支持缩放
		webSettings.setSupportZoom(true);
		// 设置WebView是否应该使用其内置的缩放机制。如果这是真的，缩放机制使用WebView的缩放控制显示在屏幕上。此默认值是错的是为了保持向后兼容性。
		webSettings.setBuiltInZoomControls(true);
		// A wide viewport with overview mode lays the page out at its own viewport width and then
		// zooms out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setLoadWithOverviewMode(true);
		// DOM storage lets the device page keep localStorage data between loads within this
		// WebView.
		webSettings.setDomStorageEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");

		// Colour 0 is fully transparent, so the layout behind the WebView shows through, including
		// behind the white text of the error page.
		mWebView.setBackgroundColor(0);
		// The chrome client drives the progress bar; the view client handles navigation, errors
		// and load logging.
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
	}

    /**
     * Forwards to the host activity set in onAttach; does nothing after onDetach has cleared
     * mListener.
     */
    public void onButtonPressed(int intenterType) {
        if (mListener != null) {
            mListener.onFragmentInteraction(intenterType);
        }
    }
    /**
     * 注册广播
     * @param context
     */
    private void registerBroadrecevicer(Context context) {
        // With a null context nothing is registered and mNetStateBroadcastReceiver stays null.
        if (context != null) {
            //过滤网络状态变化广播
    		mNetStateBroadcastReceiver = new IntenterBoradCastReceiver();
    		IntentFilter filter = new IntentFilter();
    		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    		// Registered on the activity; onDestroy unregisters it through getActivity(), so the
    		// same activity must still be attached then.
    		context.registerReceiver(mNetStateBroadcastReceiver, filter);
        }
    }

	/**
	 * Of all connectivity changes, only "no usable network" has an effect; the network-type
	 * branches are empty.
	 */
	public class IntenterBoradCastReceiver extends BroadcastReceiver {
		private ConnectivityManager mConnectivityManager;
		private NetworkInfo netInfo;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				netInfo = mConnectivityManager.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isAvailable()) {
					String name = netInfo.getTypeName();
					if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						// WiFi网络
					} else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
						// 有线网络
					} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						// 3g网络
					}
				} else {
					// 网络断了
					Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
					// 只在网络断开后的第一次广播时标记，以便onResume()只重新加载一次
					if (0 == count) {
						// Cleared here so that the next onResume reloads the page even though the
						// last load did not fail.
						isNetInterrupt = false;
						count++;
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads when the last load failed or the network dropped since the last reload. Example:
		// the network goes down, so isNetInterrupt becomes false and count becomes 1; further
		// broadcasts only toast; the next onResume sets true and 0 again and reposts the login.
		boolean isNeedLoad = !isLoadSuccess && mWebView != null;
		if (isNeedLoad || !isNetInterrupt) {
			if (!isNetInterrupt) {
				isNetInterrupt = true;
				count = 0;
			}
			mWebView.clearFormData();
			// Assumed to succeed; onReceivedError sets it back to false if this load fails as
			// well.
			isLoadSuccess = true;
			// 加载网页
			MyApp myApp = ((MyApp)getActivity().getApplication());
			String web_language = "1";
			if (getActivity() != null) {
				web_language = getActivity().getResources().getString(R.string.web_language);
			}
			int userType = myApp.getAuth();
			if (userType == 2 || userType == 1) {
				loadUrlStr = "http://" + myApp.getIp() + ":" + BaseBiz.getWebPort()	+ "/logincheck.rsp";
				mWebView.postUrl(loadUrlStr, ("username=" + Uri.encode(myApp.getUserName()) + "&userpwd=" + Uri.encode(myApp.getPassword())
						+ "&url=/WAP/mobileTelephone_left.rsp&language=" + web_language).getBytes());
			} else {
				mPermissionDeniedFrameLayout.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				mPreferencesLinearLayout.setVisibility(View.GONE);
			}
		} else {
			// Nothing to reload, so the progress row left visible by initView is hidden.
			mPreferencesLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the fragment.
        getActivity().unregisterReceiver(mNetStateBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mWebView = null;
        try {
            // Uses reflection to null the support Fragment's private mChildFragmentManager on
            // detach; if the library has no field with that name, detaching throws a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

	public void showIPCSwitchDialog(){
		// The result arrives in onActivityResult with REQUEST_CODE.
		Intent intent = new Intent(getActivity(), IPCSwitchActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	public void sendData2Web(final int saveMode){
		// For each IPC, takes the source entry at its original channel and puts it at its current
		// channel; remove then add at the same index keeps the list length. Example: source
		// [A,B,C] and clone [_,_,_]; an IPC with original 0 and current 2 gives [_,_,A]; one with
		// original 2 and current 0 gives [C,_,A]. Channels must be valid indices of both lists.
		int currentId = 0;
		int originalId = 0;
		Collection<IPCEntity> queryAll = IPCManager.queryAll();
		for(IPCEntity entity : queryAll){//更新IPC位置
			originalId = entity.getOriginalChannel();
			currentId = entity.getCurrentChannel();
			RedEVEntity redevEntity = mRedevSrcList.get(originalId);
			mRedevCloneList.remove(currentId);
			mRedevCloneList.add(currentId, redevEntity);
		}



		// Serialized before posting, so the Runnable sends this snapshot even if the lists change
		// afterwards.
		final String json = gson.toJson(mRedevCloneList);
		// Runs on the WebView's thread; the javascript: URL calls the page's receiveDataFromPad
		// with the save mode and the JSON array as a literal.
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:receiveDataFromPad("
						+ saveMode + "," + json
						+ ")");
			}
		});
		if(DEBUG){
			Log.d(TAG, "sendData2Web(void)");
		}
	}

	public class WebAppInterface {
		Context mContext;
		WebAppInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void setIPCData(String strRedev, String strIPC) {
			if(DEBUG){
				Log.d(TAG, "setIPCData(" + strRedev + "," + strIPC + ")");
			}
			// Cleared first so that IPCManager ends up holding exactly the list the page sent.
			IPCManager.removeAll();
			//处理IPCEntity传来的数据
			final ArrayList<IPCEntity> fromJsonArrayList = gson.fromJson(strIPC,
					new TypeToken<List<IPCEntity>>() {
					}.getType());
			for(IPCEntity entity : fromJsonArrayList){
				if(DEBUG){
					Log.d(TAG, entity.toString());
				}
				IPCManager.addIPC(entity);
			}

			mRedevSrcList = new ArrayList<RedEVEntity>();
			mRedevCloneList = new ArrayList<RedEVEntity>();
			ArrayList<RedEVEntity> fromJson2RedevCloneList = gson.fromJson(strRedev,
					new TypeToken<List<RedEVEntity>>() {
					}.getType());
			mRedevSrcList = fromJson2RedevCloneList;
			// One blank entry per source entry gives the clone list the same indices, so
			// sendData2Web can replace by position.
			for(RedEVEntity entity : fromJson2RedevCloneList){
				mRedevCloneList.add(new RedEVEntity());
			}

			showIPCSwitchDialog();
			if(DEBUG){
				Log.d(TAG, "setIPCData(void)");
			}
		}

        @JavascriptInterface
        public void setResult(String result){
        }

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(DEBUG){
			Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this request pushes data back, always with save mode 0.
		if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK){
			sendData2Web(0);
		}
	}

	// 在web中创建的ProgressBar显示网页加载进度
	private class MyWebChromeClient extends WebChromeClient {

		/**
		 * Mirrors progress 0–100 into the bar and the percentage label; the row stays visible
		 * below 100 and is hidden at 100.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(DEBUG){
				Log.d(TAG, "onProgressChanged(" + newProgress + ")");
			}
			mPreferencesSeekBar.setProgress(newProgress);
			mPreferencesTextView.setText(newProgress + "%");
			if (newProgress < 100) {
				mPreferencesLinearLayout.setVisibility(View.VISIBLE);
			} else {
				mPreferencesLinearLayout.setVisibility(View.GONE);
				newProgress = 0;
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	// 实现WebView事件监听
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(DEBUG){
				Log.d(TAG, "shouldOverrideUrlLoading(" + view + ", " + hidePassword(url) + ")");
			}
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if(DEBUG){
				Log.d(TAG, "onReceivedError(" + view + ", " + errorCode + ",description, " + hidePassword(failingUrl) + ")");
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Codes not listed in the switch show as their number, for example "-20".
			String errorInfo = String.valueOf(errorCode);
			// Maps the negative error codes to constant names, which the error page shows after
			// the R.string.error_code text.
			switch(errorCode){
			case -1:
				errorInfo = "ERROR_UNKNOWN";
				break;
			case -2:
				errorInfo = "ERROR_HOST_LOOKUP";
				break;
			case -3:
				errorInfo = "ERROR_UNSUPPORTED_AUTH_SCHEME";
				break;
			case -4:
				errorInfo = "ERROR_AUTHENTICATION";
				break;
			case -5:
				errorInfo = "ERROR_PROXY_AUTHENTICATION";
				break;
			case -6:
				errorInfo = "ERROR_CONNECT";
				break;
			case -7:
				errorInfo = "ERROR_IO";
				break;
			case -8:
				errorInfo = "ERROR_TIMEOUT";
				break;
			case -9:
				errorInfo = "ERROR_REDIRECT_LOOP";
				break;
			case -10:
				errorInfo = "ERROR_UNSUPPORTED_SCHEME";
				break;
			case -11:
				errorInfo = "ERROR_FAILED_SSL_HANDSHAKE";
				break;
			case -12:
				errorInfo = "ERROR_BAD_URL";
				break;
			case -13:
				errorInfo = "ERROR_FAILED_SSL_HANDSHAKE";
				break;
			case -14:
				errorInfo = "ERROR_FILE_NOT_FOUND";
				break;
			case -15:
				errorInfo = "ERROR_TOO_MANY_REQUESTS";
				break;
			default:
				break;
			}
			// Marks the failure so the next onResume posts the login again.
			isLoadSuccess = false;
			if (null != mWebView) {
				// Replaces the failed content with the generated error page; a null base URL gives
				// it no origin for relative links.
				mWebView.loadDataWithBaseURL(null, showErrorPage(errorInfo, failingUrl), "text/html", "UTF-8", null);

			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if(DEBUG){
				Log.d(TAG, "onPageStarted(" + hidePassword(url) + ")'");
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(DEBUG){
				Log.d(TAG, "onPageFinished(" + hidePassword(url) + ")'");
			}
		}

	}

	/**
	 * 隐藏URL中的密码，用于日志输出
	 */
	private static String hidePassword(String url) {
		// Masks the value up to the next '&': "a?userpwd=xyz&b=1" becomes "a?userpwd=***&b=1";
		// null stays null.
		return url == null ? null : url.replaceAll("userpwd=[^&]*", "userpwd=***");
	}

	/**
	 * WebView加载异常后显示的错误页
	 * @param str 错误信息码
	 * @param url 访问的URL地址
	 */
	public String showErrorPage(String str, String url) {
		// Each '&'-separated segment that contains "userpwd=" becomes "userpwd=" followed by one
		// star per character beyond 8 (the length of "userpwd="). "userpwd=abcd" (12 chars)
		// becomes "userpwd=****", and a bare "userpwd=" becomes "userpwd=**".
		String[] sUrl = url.split("&");
		for (int i = 0; i < sUrl.length; i++) {
			if (null != sUrl[i]) {
				if (sUrl[i].contains("userpwd=")) {
					StringBuilder rStr = new StringBuilder("userpwd=");
					if (sUrl[i].length() > 8) {
						for (int j = 0; j < sUrl[i].length() - 8; j++) {
							rStr.append("*");
						}
					} else {
						rStr.append("**");
					}
					url = url.replace(sUrl[i], rStr);
				}
			}
		}
		// Escapes the URL so quotes or angle brackets in it cannot break the href attribute or the
		// link text.
		url = TextUtils.htmlEncode(url);
		// getDimensionPixelSize gives the dimension in device pixels, which is used as the CSS
		// font size.
		int textSize = getResources().getDimensionPixelSize(R.dimen.webview_text_size);
		int textSizePX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				getDip(R.dimen.webview_text_size), getResources().getDisplayMetrics());

		String errorCodeStr = getResources().getString(R.string.error_code);
		StringBuilder sb = new StringBuilder();
		// Builds one centred table: a white link to the masked failing URL, then a row with the
		// error_code text followed by the error name or number.
		sb.append("<html><body ><table align=\"center\" style=\"color:white;font-size:").append(textSize)
				.append("px;\"><tr><td><a href=\"").append(url).append("\" style=\"color:white;\">").append(url)
				.append("</a></td></tr><tr><td>").append(errorCodeStr).append(str)
				.append("</td></tr></table></body></html>");
		return sb.toString();
	}

	/**
	 * complexToFloat drops the unit, so a 16sp dimension returns 16; any resource that is not a
	 * dimension returns -1.
	 */
	public float getDip(int resId) {
		TypedValue typedValue = new TypedValue();
		getResources().getValue(resId, typedValue, true);

		switch (typedValue.type) {
		case TypedValue.TYPE_DIMENSION:
			return TypedValue.complexToFloat(typedValue.data);

		default:
			break;
		}
		return -1f;

	}
}
