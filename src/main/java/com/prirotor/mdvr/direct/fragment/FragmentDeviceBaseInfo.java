/*
 * Shows a device information table with four pages: realtime faults and state, server connections,
 * IO lines, and OBD plus six-axis readings. Tapping the link views at the top picks the page.
 * Every page load runs QueryRealtimeFaultAsyncTask: doInBackground asks profilebiz for that page's
 * data and stores it in fields, then onPostExecute on the UI thread clears the table, rebuilds the
 * page's rows and pads them to seven with fillItem. A timer restarts the task every five seconds
 * while the realtime or server page is current, and pushed device data arrives through the
 * IRegisterIOTCListener callbacks and is written into rows on the UI thread. The shared field
 * count tracks how many rows the table holds, so backgrounds alternate and padding knows what is
 * missing, while the device's OBD, oil, temperature and IO feeds are switched on and off as the
 * page changes.
 */
package com.prirotor.mdvr.direct.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import com.dvr.net.ServerState;
import com.dvr.net.SimpleGPSInfo;
import com.dvr.net.StateInfo;
import com.dvr.net.X6Info;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IProfilebiz;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.entity.DeviceStatus;
import com.prirotor.mdvr.direct.entity.V5FaultChannelEntity;
import com.prirotor.mdvr.direct.entity.V5FaultChildEntity;
import com.prirotor.mdvr.direct.entity.V5FaultEntity;
import com.prirotor.mdvr.direct.entity.V5FaultReportEntity;
import com.prirotor.mdvr.direct.entity.V5FaultStorageEntity;
import com.prirotor.mdvr.direct.util.FormatAndTransitUtil;
import com.prirotor.mdvr.direct.util.SharedPreferencesUtil;
import com.prirotor.mdvr.direct.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The periodic task, the timer and the listener callbacks all change the same fields and the same
 * table, so every view change goes through the main thread, either in onPostExecute or in a
 * runOnUiThread runnable.
 */
@SuppressLint("InflateParams")
public class FragmentDeviceBaseInfo extends Fragment implements OnClickListener,IRegisterIOTCListener{
	private static final String			TAG				= "FragmentDeviceBaseInfo";
	/**
	 * When true, the debug trace lines guarded by it are written; the other Log calls in the class
	 * run regardless of it.
	 */
	private static final boolean		DEBUG			= true;

	/**
	 * Page codes, stored in mCurrentState and passed as the single parameter of the task;
	 * doInBackground and onPostExecute branch on them, and no page uses the value 1.
	 */
	private static final int			REALTIME		= 0;
	private static final int			SERVER			= 2;
	private static final int			IOINTERFACE		= 3;
	private static final int			OBDDATA			= 4;
	/**
	 * ADJUST_X6 is not a page of its own: the calibrate button sets it for one task run, and
	 * onPostExecute turns it back into OBDDATA.
	 */
	private static final int			ADJUST_X6		= 5;

	/**
	 * Read from the UI thread, the timer thread, the task's background thread (through
	 * checkIOSwitch) and the listener callbacks; each of them picks its branch from the value it
	 * sees at that moment.
	 */
	private int							mCurrentState	= REALTIME;															// 当前状态
	/**
	 * Timer period in milliseconds, so the realtime or server page refreshes every 5 seconds, the
	 * first run starting at once.
	 */
	private final int					PERIOD			= 5000;	
	
	/**
	 * Hold the views of whichever sensor row setTempState or setOilState filled last; each pass of
	 * their loops reassigns them.
	 */
	public TextView mTempTypeTv,mTempNameTv,mTempValueTv;
	public TextView mOilTypeTv,mOilNameTv,mOilValueTv;

	private LayoutInflater				mLayoutInflater;
	private TableLayout					mTableLayout;
	private TextView					mRealtimeFaultTextView;
	private TextView					mServerStatusTextView;
	private TextView					mIOStatusTextView;
	private TextView					mOBDDataTextView;
	/**
	 * Rows in the table as far as the builders have counted them. Its parity picks each new row's
	 * background, fillItem pads up to 7 from it, resetViewValue sets it to 0 and OBDDataView sets
	 * it to 16.
	 */
	private	int count;

	/**
	 * The one task this fragment tracks; every start site cancels the held task and replaces it,
	 * and AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so only the
	 * newest task renders.
	 */
	private QueryRealtimeFaultAsyncTask	mQueryRealtimeFaultAsyncTask;

	/**
	 * Created by startupRealtimeStateTimer and cancelled by shutdownRealtimeStateTimer; starting
	 * again first cancels any existing timer.
	 */
	private Timer						mRealTimeStateTimer;

	/**
	 * Rebuilt on each realtime refresh; setDeviceState writes into it only when it is non-null, so
	 * status pushed before the first realtime refresh is kept in deviceStatus only.
	 */
	private DeviceStateView				mDeviceStateView;
	private MainActivity				mMainActivity;
	private Context						mContext;
	/**
	 * Source of every device query and switch call; doInBackground calls it off the UI thread, and
	 * setOBDSwitch through BaseBiz.executeSingle.
	 */
	private IProfilebiz					profilebiz = new ProfileImpl();
	private Fragment					mParentFragment;
	// 缓冲 数据 故障信息解析后
	private Map<Integer, Set<Integer>>	mVideoFaultMap		= new TreeMap<Integer, Set<Integer>>();
	/**
	 * The map above holds channel number to fault ids, this one storage key to fault ids; both are
	 * TreeMaps, so rows come out in ascending key order, and resetViewValue empties them before
	 * each parse.
	 */
	private Map<Integer, Set<Integer>>	mStorageFaultMap	= new TreeMap<Integer, Set<Integer>>();
	/**
	 * Holds fault ids 1 and 2 found in the report; being a set, a fault listed twice still gives
	 * one row.
	 */
	private Set<Integer>				mGpsSet				= new HashSet<Integer>();
	// 缓冲服务器连接状态
	private ServerState[]				mServerState;

	// 缓冲IO状态接口数据
	private String[]					mIOStatusInfo;
	/**
	 * Parsed from the IO JSON in doInBackground and read by onPostExecute; mIOInfoList is reset to
	 * null before each parse, so a reply without an IO array shows no IO rows.
	 */
	private IOInfo[]					mIOInfoList;
	private AccInfo						mAccInfo;
	private PluseInfo					mPluseInfo;
	/**
	 * Latest fault report, replaced on each realtime query; when the query yields null the fault
	 * sections are skipped.
	 */
	private V5FaultReportEntity			mV5FaultReportEntity;
	
	/**
	 * Oil and temperature rows persist across refreshes so their values can be rewritten in place;
	 * the data lists are filled by receiveUploadInfo and emptied by setOilState and setTempState
	 * once shown.
	 */
	private List<TableRow> mOilChildRowList = new ArrayList<TableRow>();
	private List<HashMap<String, String>> mOilData = new ArrayList<HashMap<String,String>>();
	private List<TableRow> mTempChildRowList = new ArrayList<TableRow>();
	private List<HashMap<String, String>> mTempData = new ArrayList<HashMap<String,String>>();
	
	private OBDDataView mOBDDataView;
	/**
	 * Latest parsed device status; onCreateView seeds it from MyApp, so a newly built view can
	 * show the last values before fresh data arrives.
	 */
	private DeviceStatus	deviceStatus;
	private MyApp	myApp;
	/**
	 * While true, the next task shows and hides the activity's loading indicator; onPostExecute
	 * clears it, and clicks, calibration and onDestroy set it again, so timer refreshes run
	 * without the indicator.
	 */
	private boolean	 	isRefreshFirst = true;
	/**
	 * Temperature unit code read from the device config; 1 selects Fahrenheit conversion and
	 * labels, any other value keeps Celsius.
	 */
	private int tempUnit;
	/**
	 * Raw config JSON fetched in doInBackground and parsed into tempUnit in onPostExecute.
	 */
	private String tempUnitString;

	/**
	 * One task class serves every page: the Integer parameter names the page, doInBackground
	 * fetches into fields, and onPostExecute renders from those fields on the UI thread.
	 */
	private class QueryRealtimeFaultAsyncTask extends AsyncTask<Integer, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			if (DEBUG) {
				Log.d(TAG, "onPreExecute()");
			}
			
			super.onPreExecute();
			// The indicator is shown only for a refresh flagged by isRefreshFirst; onPostExecute
			// hides it under the same flag, read before the flag is cleared.
			if (isRefreshFirst) {
				((MainActivity) mContext).load();				
			}

			if (DEBUG) {
				Log.d(TAG, "onPreExecute(void)");
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			if (DEBUG) {
				Log.d(TAG, "onPostExecute(" + result + ")");
			}
			
			super.onPostExecute(result);
			
			// The calibration run leaves the OBD rows where they are; every other run starts from
			// an empty table, zero count and empty fault caches.
			if (mCurrentState != ADJUST_X6) {
				resetViewValue();	
			}
			
			if (isRefreshFirst) {
				((MainActivity) mContext).unLoad();			
			}
			
			// Reads MDVR.GSP.TM from the config; for example {"MDVR":{"GSP":{"TM":1}}} sets
			// tempUnit to 1. A missing level or malformed JSON leaves the previous tempUnit in
			// place.
			if (!TextUtils.isEmpty(tempUnitString)) {
				try {
					JSONObject jsonObject = new JSONObject(tempUnitString);
					if (jsonObject.has("MDVR")) {
						JSONObject mdvrJson = jsonObject.getJSONObject("MDVR");
						if (mdvrJson.has("GSP")) {
							JSONObject gspJson = mdvrJson.getJSONObject("GSP");
							if (gspJson.has("TM")) {
								tempUnit = gspJson.getInt("TM");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Cleared only after the hide above, so the hide matches the show made in
			// onPreExecute.
			isRefreshFirst = false;
			
			// The realtime page is built in this order: fault sections, then the device state
			// rows, then the saved oil and temperature rows; setServerInfo in between adds no row
			// and only stores a host.
			if (mCurrentState == REALTIME) {

				if (mV5FaultReportEntity != null) {
					// parseFault has to run before the three setters, which read only the maps and
					// the set it fills.
					parseFault();
					setStorageFault();
					setVideoFault();
					setGpsFualt();

				}

				// Uses the server list from this run or, on the realtime page, the one kept from
				// an earlier query.
				setServerInfo();

				if (mCurrentState == REALTIME) {
					
					if(mContext != null){
						// DeviceStateView reads resources, which needs an attached fragment;
						// mContext is null after onDetach.
						setDeviceStateView();
					}
					// Puts the stored oil and temperature rows back after the state rows;
					// setOilState and setTempState update them in place as readings arrive.
					setOilAndTempView();
					// Turns the device's oil and temperature feeds on now that the realtime page
					// is current.
					checkOSAndTempSwitch();
				}
					
			} else if (mCurrentState == SERVER) {

				// When the query returned null the server page shows only the blank padding rows.
				if (mServerState != null) {
					setServerStatus();
				}

			} else if (mCurrentState == IOINTERFACE) {
				// onPostExecute runs on the UI thread, so the runOnUiThread inside setIOStatus
				// runs its body at once, before fillItem pads the rows.
				setIOStatus(mIOInfoList, mAccInfo, mPluseInfo);
			} else if (mCurrentState == OBDDATA) {
				if(mContext != null){
					// OBDDataView.addView clears the table and sets count to 16, so the fillItem
					// call below adds nothing.
					mOBDDataView = new OBDDataView();
					mOBDDataView.addView();
				}
			}else if (mCurrentState == ADJUST_X6) {
				
				// Returns to the OBD page after the calibration call; count is still 16 from the
				// OBD rows, so fillItem below adds nothing and the existing rows stay.
				mCurrentState = OBDDATA;
			}

			if (mCurrentState != ADJUST_X6) {
				fillItem();	
			}

			
			
			if (DEBUG) {
				Log.d(TAG, "onPostExecute(void)");
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			if (DEBUG) {
				Log.d(TAG, "doInBackground(" + params + ")");
			}

			

			// The page code passed to executeOnExecutor.
			int type = params[0];
			
			// Fetched on every run, so a changed unit setting shows on the next refresh.
			tempUnitString = profilebiz.getTempUnit();
			
			Log.d(TAG, "tempUnitString is " + tempUnitString);

			if (type == REALTIME) {
				// The OBD feed is turned on for the realtime and OBD pages; checkOBDSwitch turns
				// it off when either page is left.
				setOBDSwitch(true);
				mV5FaultReportEntity = profilebiz.queryFaultReport();

				// On the realtime page the server list is fetched only once; after that only a
				// server-page query replaces it.
				if (mServerState == null) {
					mServerState = profilebiz.queryServerStatus();
				}
				
				

			} else if (type == SERVER) {
				// Each server-page run fetches the list again, which also replaces the copy the
				// realtime page reads.
				mServerState = profilebiz.queryServerStatus();

				if (DEBUG) {
					Log.d(TAG, "doInBackground() mServerState=" + mServerState);
				}
			} else if (type == IOINTERFACE) {
				// Element 0 is expected to hold JSON such as
				// {"IO":[{"S":..,"U":..,"NAME":..}],"ACC":{"A":..},"FN":{"N":..}}; keys missing
				// from an IO entry leave those IOInfo fields as constructed. A JSONException stops
				// parsing with whatever was set so far.
				mIOStatusInfo = profilebiz.queryIOStatusInfo();

				if (mIOStatusInfo != null) {
					Log.d(TAG, "mIOStatusInfo[0]=" + mIOStatusInfo[0]);
					try {
						JSONObject obj = new JSONObject(mIOStatusInfo[0]);
						Log.v(TAG, "obj = " + obj.toString());
						mIOInfoList = null;
						if (obj.has("IO")) {
							JSONArray IOStatusArray = obj.getJSONArray("IO");
							Log.v(TAG, "IOStatusArray.length() =" + IOStatusArray.length());
							// Sized to the JSON array, so each IOInfo keeps the position of its
							// entry in the reply.
							mIOInfoList = new IOInfo[IOStatusArray.length()];
							for (int i = 0; i < IOStatusArray.length(); i++) {
								IOInfo ioinfo = new IOInfo();
								JSONObject io = IOStatusArray.getJSONObject(i);
								if (io.has("S")) {
									ioinfo.status = io.getInt("S");
								}
								if (io.has("U")) {
									ioinfo.use = io.getInt("U");

								}
								if (io.has("NAME")) {
									ioinfo.name = io.getString("NAME");
								}
								mIOInfoList[i] = ioinfo;
							}

						}

						// A fresh AccInfo and PluseInfo are made on every parse even when their
						// keys are absent, so setIOStatus receives non-null objects and shows both
						// rows.
						mAccInfo = new AccInfo();
						if (obj.has("ACC")) {
							JSONObject objAcc = obj.getJSONObject("ACC");
							mAccInfo.nAcc = objAcc.getInt("A");
						}
						Log.v(TAG, "accInfo.nAcc =" + mAccInfo.nAcc);

						mPluseInfo = new PluseInfo();
						if (obj.has("FN")) {
							JSONObject objPluse = obj.getJSONObject("FN");
							mPluseInfo.nCount = objPluse.getInt("N");
						}
						Log.v(TAG, "pluseInfo.nCount =" + mPluseInfo.nCount);
						
						// Enables the device's IO push only if the IO page is still current when
						// parsing ends; it is reached only when parsing succeeded.
						checkIOSwitch();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else if (type == OBDDATA) {
				// Only the feed is switched on here; the OBD rows are built in onPostExecute and
				// filled by the OBD and six-axis callbacks.
				setOBDSwitch(true);
			}else if (type == ADJUST_X6) {
			    // Calibration is sent here, off the UI thread; onPostExecute then returns to the
			    // OBD page without rebuilding it.
			    profilebiz.setX6Adjust();
			}
			
			if (DEBUG) {
				Log.d(TAG, "doInBackground(void)");
			}
			return null;
		}
	}

	/**
	 * Creates a new instance of this fragment. The parameters are not used.
	 * 
	 * @return A new instance of fragment FragmentDeviceBaseInfo.
	 */
	public static FragmentDeviceBaseInfo newInstance(String param1, String param2) {
		FragmentDeviceBaseInfo fragment = new FragmentDeviceBaseInfo();

		return fragment;
	}

	public FragmentDeviceBaseInfo() {
		mOilData = new ArrayList<HashMap<String,String>>();
		mTempData = new ArrayList<HashMap<String,String>>();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the view, wires the four page links to onClick, starts the refresh timer and
	 * registers for pushed data. mMainActivity must already be set, which onAttach does before the
	 * framework calls this.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.device_profile_base_info, container, false);

		mTableLayout = (TableLayout) v.findViewById(R.id.base_info_tablelayout);

		// Every row builder inflates item layouts through this inflater with a null parent and
		// adds the result to mTableLayout itself.
		mLayoutInflater = LayoutInflater.from(getActivity());

		mRealtimeFaultTextView = (TextView) v.findViewById(R.id.base_info_fault_current_hyperlink);
		mRealtimeFaultTextView.setOnClickListener(this);

		mServerStatusTextView = (TextView) v.findViewById(R.id.base_info_server_hyperlink);
		mServerStatusTextView.setOnClickListener(this);

		mIOStatusTextView = (TextView) v.findViewById(R.id.base_info_io_hyperlink);
		mIOStatusTextView.setOnClickListener(this);

		mOBDDataTextView = (TextView) v.findViewById(R.id.base_info_obd_hyperlink);
		mOBDDataTextView.setOnClickListener(this);
		// Reads the application object to get the last device status stored by receiveUploadInfo.
		myApp = (MyApp) mMainActivity.getApplication();
		deviceStatus = myApp.getDeviceStatus();
		// The timer's first run is immediate, so the realtime page loads without a click.
		startupRealtimeStateTimer();
		
		// Registered here and unregistered in onDestroyView, so callbacks reach this fragment only
		// while its view exists.
		BaseBiz.registerIOTCListener(this);
		return v;
	}

	/**
	 * Each link highlights itself, dims the other three and starts a fresh task for its page.
	 * Switches follow the page: leaving realtime or OBD turns the OBD feed off, and the oil and
	 * temperature feeds are on only while the realtime page is current.
	 */
	@Override
	public void onClick(View v) {
		// Makes the task started by this click show the loading indicator.
		isRefreshFirst = true;
		switch (v.getId()) {
			// No switch calls here: the task's doInBackground turns the OBD feed on and
			// onPostExecute turns oil and temperature on.
			case R.id.base_info_fault_current_hyperlink:
				mCurrentState = REALTIME;
				mRealtimeFaultTextView.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_default_color));
				mServerStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
				mIOStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
				mOBDDataTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));

				if (mQueryRealtimeFaultAsyncTask != null) {
					// cancel(true) may interrupt a running fetch; the cancelled task never reaches
					// onPostExecute, so it cannot rebuild the table over the newly chosen page.
					mQueryRealtimeFaultAsyncTask.cancel(true);
					mQueryRealtimeFaultAsyncTask = null;
				}

				mQueryRealtimeFaultAsyncTask = new QueryRealtimeFaultAsyncTask();
				mQueryRealtimeFaultAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), REALTIME);
				break;
	
			case R.id.base_info_server_hyperlink:
				// checkOBDSwitch reads the page being left; checkOSAndTempSwitch reads the new one.
				checkOBDSwitch();
				// Set between the two switch calls, which each read it.
				mCurrentState = SERVER;
				checkOSAndTempSwitch();
				mRealtimeFaultTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
				mServerStatusTextView.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_default_color));
				mIOStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
				mOBDDataTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));

				if (mQueryRealtimeFaultAsyncTask != null) {
					mQueryRealtimeFaultAsyncTask.cancel(true);
					mQueryRealtimeFaultAsyncTask = null;
				}

				mQueryRealtimeFaultAsyncTask = new QueryRealtimeFaultAsyncTask();
				mQueryRealtimeFaultAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), SERVER);
				break;

			case R.id.base_info_io_hyperlink:
				checkOBDSwitch();
				mCurrentState = IOINTERFACE;
				checkOSAndTempSwitch();
				mRealtimeFaultTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
				mServerStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
				mIOStatusTextView.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_default_color));
				mOBDDataTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));

				if (mQueryRealtimeFaultAsyncTask != null) {
					mQueryRealtimeFaultAsyncTask.cancel(true);
					mQueryRealtimeFaultAsyncTask = null;
				}

				mQueryRealtimeFaultAsyncTask = new QueryRealtimeFaultAsyncTask();
				mQueryRealtimeFaultAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), IOINTERFACE);
				break;

			// The OBD feed is not turned off here, since the OBD page needs it; doInBackground
			// turns it on again anyway.
			case R.id.base_info_obd_hyperlink:
				mCurrentState = OBDDATA;
				checkOSAndTempSwitch();
				mRealtimeFaultTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
				mServerStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
				mIOStatusTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
				mOBDDataTextView.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_default_color));

				if (mQueryRealtimeFaultAsyncTask != null) {
					mQueryRealtimeFaultAsyncTask.cancel(true);
					mQueryRealtimeFaultAsyncTask = null;
				}

				mQueryRealtimeFaultAsyncTask = new QueryRealtimeFaultAsyncTask();
				mQueryRealtimeFaultAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), OBDDATA);
				break;
	
		}
	}
	
	/**
	 * Must be called while mCurrentState still names the page being left; only the realtime and
	 * OBD pages use the OBD feed.
	 */
	public void checkOBDSwitch(){
		if (mCurrentState == REALTIME || mCurrentState == OBDDATA) {
			setOBDSwitch(false);
	 	}
	}
	
	/**
	 * Oil and temperature feeds are on exactly when mCurrentState is REALTIME; callers invoke it
	 * after the new page is set.
	 */
	public void checkOSAndTempSwitch(){
		
		if (mCurrentState != REALTIME) {
			profilebiz.setOilSwitch(false);
			profilebiz.setTemperatureSwitch(false);
	 	} else {
	 		profilebiz.setOilSwitch(true);
			profilebiz.setTemperatureSwitch(true);
		}
		
	}
	/**
	 * Called from doInBackground once IO parsing ends, so the check uses whatever page is current
	 * at that moment.
	 */
	public void checkIOSwitch(){
		
		if (mCurrentState != IOINTERFACE) {
			profilebiz.setIOSwitch(false);
	 	} else {
	 		profilebiz.setIOSwitch(true);
		}		
		
	}
	/**
	 * Hands the device call to BaseBiz.executeSingle, so callers on the UI thread such as onClick
	 * and onDestroyView do not wait for it.
	 */
	public void setOBDSwitch(final boolean open){
	
		BaseBiz.executeSingle(new Runnable() {
			
			@Override
			public void run() {
				if (profilebiz != null) {
					profilebiz.setOBDSwitch(open);
				}
			}
		});
		

	}

	/**
	 * isRefreshFirst is set so a later view shows the loading indicator again; mMainActivity is
	 * cleared, and the posted runnables check it before touching views.
	 */
	@Override
	public void onDestroy() {
		if (DEBUG) {
			Log.d(TAG, "onDestroy()");
		}
		isRefreshFirst = true;
		super.onDestroy();
		mMainActivity = null;
	}
	/**
	 * Undoes onCreateView: turns the OBD feed off if its page was current, cancels the pending
	 * task, stops the timer and unregisters the listener.
	 */
	@Override
	public void onDestroyView() {
		if (DEBUG) {
			Log.d(TAG, "onDestroyView()");
		}
		super.onDestroyView();


		checkOBDSwitch();

		if (mQueryRealtimeFaultAsyncTask != null) {
			// The result only feeds the debug log; the field is dropped either way.
			boolean isCancel = mQueryRealtimeFaultAsyncTask.cancel(true);
			if (DEBUG) {
				Log.d(TAG, "isCancel=" + isCancel);
			}
			mQueryRealtimeFaultAsyncTask = null;
		}
		shutdownRealtimeStateTimer();
		BaseBiz.unregisterIOTCListener(this);
	}

	/**
	 * Both fields point at the host activity: mContext is cast to MainActivity for the loading
	 * indicator and guards view work, while mMainActivity supplies the application object and
	 * shared preferences.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity;
		mMainActivity = (MainActivity) activity;

	}

	/**
	 * mContext is cleared so a timer run already posted, and the realtime builders, skip their
	 * work after detaching.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	public void setParentFragment(Fragment fragment) {
		this.mParentFragment = fragment;
	}

	/**
	 * 设置服务连接地址
	 * 取协议类型为 3 的已启用服务器的地址
	 */
	private void setServerInfo(){
		// Each enabled entry with nCPT 3 and an addr of the form "host:port" stores its host part;
		// a later match overwrites an earlier one, and an addr with no colon or with several
		// colons stores nothing.
		if (mServerState != null && mServerState.length > 0) {
			for (int i = 0; i < mServerState.length; i++) {
				ServerState serverState = mServerState[i];
				// nE 1 marks an enabled entry, here and in setServerStatus.
				if (serverState != null && serverState.nE == 1) {
					if ( serverState.nCPT == 3 && serverState.addr != null) {
						String[] ipAddrPort = serverState.addr.split(":");
						if (ipAddrPort.length == 2) {							
							SharedPreferencesUtil.getInstance(mMainActivity).setServerIP(ipAddrPort[0]);
						}
					}
				} 
				
			}

		}
	}
	/**
	 * Returns the positions of the set bits, lowest first; for bit 10 (binary 1010) the list is
	 * [1, 3]. Bit 31 of a negative value is found too, because the shift keeps the sign but & 1
	 * looks only at the lowest bit.
	 */
	public List<Integer> bit2DeviceList(int bit) {
		if (DEBUG) {
			Log.d(TAG, "bit2DeviceList(" + bit + ")");
		}
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < 32; i++) {
			if (((bit >> i) & 1) == 1) {
				list.add(i);
			}
		}
		if (DEBUG) {
			Log.d(TAG, "bit2DeviceList(void) list=" + list);
		}
		return list;
	}

	/**
	 * Fills the three fault caches from mV5FaultReportEntity, which the caller has checked is
	 * non-null. The caches have to be emptied first, as resetViewValue does, or faults from the
	 * previous refresh would stay listed.
	 */
	public void parseFault() {
		// 解析故障
		V5FaultEntity[] v5FaultArray = mV5FaultReportEntity.v5FaultArray;
		if (v5FaultArray != null) {
			for (int i = 0; i < v5FaultArray.length; i++) {
				V5FaultEntity v5FaultEntity = v5FaultArray[i];
				// Faults 1 and 2 go to the GPS set but are still checked below for channel and
				// storage details.
				if (v5FaultEntity.faultId == 1 || v5FaultEntity.faultId == 2) {
					mGpsSet.add(v5FaultEntity.faultId);
				}

				V5FaultChildEntity v5FaultChildEntity = v5FaultEntity.v5FaultChildEntity;

				if (v5FaultChildEntity != null) {
					// 视频故障
					V5FaultChannelEntity v5FaultChannelEntity = v5FaultChildEntity.v5FaultChannelEntity;
					if (v5FaultChannelEntity != null) {
						// Only channels set in both masks count; channelMask 0x0F with channelBit
						// 0x05 gives 0x05, so channels 0 and 2 each get this fault id.
						List<Integer> chList = bit2DeviceList(v5FaultChannelEntity.channelMask & v5FaultChannelEntity.channelBit);

						Set<Integer> faultCaseList = null;
						for (Integer ch : chList) {
							faultCaseList = mVideoFaultMap.get(ch);
							// A channel's set is created when the channel first appears; later
							// faults for it add to the same set.
							if (faultCaseList == null) {
								faultCaseList = new HashSet<Integer>();
							}
							faultCaseList.add(v5FaultEntity.faultId);
							mVideoFaultMap.put(ch, faultCaseList);
						}
					}

					// 磁盘故障
					V5FaultStorageEntity[] v5FaultStorageEntityArray = v5FaultChildEntity.v5FaultStorageEntityArray;
					if (v5FaultStorageEntityArray != null) {
						for (int j = 0; j < v5FaultStorageEntityArray.length; j++) {
							V5FaultStorageEntity v5FaultStorageEntity = v5FaultStorageEntityArray[j];
							int index = v5FaultStorageEntity.index;
							int type = v5FaultStorageEntity.type;
							// The key keeps the type above bit 4 and the index in the low 4 bits;
							// type 2 with index 0 gives 0x20. Keys stay distinct only while index
							// is 0 to 15.
							int storage = type << 4 | index;
							Set<Integer> faultCaseList = mStorageFaultMap.get(storage);
							if (faultCaseList == null) {
								faultCaseList = new HashSet<Integer>();
							}
							faultCaseList.add(v5FaultEntity.faultId);
							mStorageFaultMap.put(storage, faultCaseList);
						}
					}
				}
			}
		}
	}

	/**
	 * Adds one row per fault cause for storage key 0x20 only, which by the key layout in
	 * parseFault is type 2, index 0; other keys add nothing. The section title is on the first
	 * row, and each row names the SD card and shows the cause's fault text.
	 */
	public void setStorageFault() {
		if (DEBUG) {
			Log.d(TAG, "setStorageFault() mStorageFaultMap=" + mStorageFaultMap);
		}

		View childView;
		boolean isFirst = true;
		boolean bFirst = true;
		for (Map.Entry<Integer, Set<Integer>> entry : mStorageFaultMap.entrySet()) {
			int storage = entry.getKey();
			Set<Integer> causeSet = entry.getValue();
			// Filters to the one key this page shows; entries for other storage keys stay in the
			// map unused.
			if (storage == 0x20) {
				childView = mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);
	
				// An even count gives one drawable and an odd count the other, so adjacent rows
				// alternate across all sections.
				if (count % 2 == 0) {
					childView.setBackgroundResource(R.drawable.profile_text_item_bg);
				} else {
					childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
				}
	
				TextView baseInfoTypeTextView = (TextView) childView.findViewById(R.id.base_info_type);
				TextView baseInfoNameTextView = (TextView) childView.findViewById(R.id.base_info_name);
				TextView baseInfoValueTextView = (TextView) childView.findViewById(R.id.base_info_value);
	
				// isFirst spans the whole section, so only its first row carries the title.
				if (isFirst) {
					baseInfoTypeTextView.setText(R.string.hard_disk_fault);
					isFirst = false;
				}
	
				bFirst = true;
				for (Integer cause : causeSet) {
					if (bFirst) {
						int i = storage & 0xf;
						int type = storage >> 4;
						if (type == 2) {
							if (mContext != null) {
								baseInfoNameTextView.setText(getResources().getString(R.string.sd_card));
								baseInfoValueTextView.setText(getFaultResourceId(cause));
							}
						}
	
						// Counted after adding, so the next row's background is the other
						// drawable.
						mTableLayout.addView(childView);
						count++;
						bFirst = false;
						continue;
					}
	
					// Each further cause for the same key gets its own row, labelled the same way
					// but without the section title.
					childView = mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);
	
					if (count % 2 == 0) {
						childView.setBackgroundResource(R.drawable.profile_text_item_bg);
					} else {
						childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
					}
	
					TextView baseInfoTypeTextView2 = (TextView) childView.findViewById(R.id.base_info_type);
	
					baseInfoNameTextView = (TextView) childView.findViewById(R.id.base_info_name);
					baseInfoValueTextView = (TextView) childView.findViewById(R.id.base_info_value);
					int type = storage >> 4;
					if (type == 2) {
						if (mContext != null) {
							baseInfoNameTextView.setText(getResources().getString(R.string.sd_card));
							baseInfoValueTextView.setText(getFaultResourceId(cause));
						}
	
					}
	
					mTableLayout.addView(childView);
					count++;
				}
			}
		}

		if (DEBUG) {
			Log.d(TAG, "setStorageFault(void)");
		}
	}

	/**
	 * Adds one row per fault cause, grouped by channel in ascending order. A channel's first row
	 * shows the channel label plus the zero-based channel number plus one, so channel 0 reads as
	 * 1; its other causes follow in rows with a blank name. The section title sits on the very
	 * first row.
	 */
	public void setVideoFault() {
		if (DEBUG) {
			Log.d(TAG, "setVideoFault() mVideoFaultMap=" + mVideoFaultMap);
		}

		View childView;
		boolean isFirst = true;
		boolean bFirst = true;
		// Everything here needs resources, so nothing is added while the fragment is detached.
		if (mContext != null) {
			for (Map.Entry<Integer, Set<Integer>> entry : mVideoFaultMap.entrySet()) {
				// Inflated per channel and used for the channel's first cause; parseFault adds an
				// id before storing each set, so the sets are never empty and this row is always
				// added.
				childView = mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);
	
				if (count % 2 == 0) {
					childView.setBackgroundResource(R.drawable.profile_text_item_bg);
				} else {
					childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
				}
	
				TextView baseInfoTypeTextView = (TextView) childView.findViewById(R.id.base_info_type);
				TextView baseInfoNameTextView = (TextView) childView.findViewById(R.id.base_info_name);
				TextView baseInfoValueTextView = (TextView) childView.findViewById(R.id.base_info_value);
	
				if (isFirst) {
					baseInfoTypeTextView.setText(R.string.videotape_fault);
					isFirst = false;
				}
	
				int ch = entry.getKey();
				Set<Integer> causeSet = entry.getValue();
	
				bFirst = true;
				for (Integer cause : causeSet) {
					if (bFirst) {
						baseInfoNameTextView.setText(getResources().getString(R.string.channel) + (ch + 1));
						baseInfoValueTextView.setText(getFaultResourceId(cause));
						Log.d("setVideoDefault", "setVideoDefault is " + getResources().getString(getFaultResourceId(cause)));
						mTableLayout.addView(childView);
						count++;
						bFirst = false;
						continue;
					}
	
					// A further cause of the same channel: a fresh row with only the value set.
					childView = mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);
	
					if (count % 2 == 0) {
						childView.setBackgroundResource(R.drawable.profile_text_item_bg);
					} else {
						childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
					}
	
					TextView baseInfoTypeTextView2 = (TextView) childView.findViewById(R.id.base_info_type);
					baseInfoNameTextView = (TextView) childView.findViewById(R.id.base_info_name);
					baseInfoValueTextView = (TextView) childView.findViewById(R.id.base_info_value);
	
					baseInfoValueTextView.setText(getFaultResourceId(cause));
					mTableLayout.addView(childView);
					count++;
				}
			}
		}
		if (DEBUG) {
			Log.d(TAG, "setVideoFault(void)");
		}
	}

	/**
	 * Adds one row for each GPS fault id in mGpsSet, with a blank name and the fault text as
	 * value; the first row carries the GPS fault title. Each pass adds its row and moves to the
	 * next id.
	 */
	public void setGpsFualt() {
		if (DEBUG) {
			Log.d(TAG, "setGpsFualt() mGpsSet=" + mGpsSet);
		}

		View childView;
		boolean isFirst = true;
		boolean bFirst = true;
		if (mContext != null) {
			for (Integer cause : mGpsSet) {
				childView = mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);
	
				if (count % 2 == 0) {
					childView.setBackgroundResource(R.drawable.profile_text_item_bg);
				} else {
					childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
				}
	
				TextView baseInfoTypeTextView = (TextView) childView.findViewById(R.id.base_info_type);
				TextView baseInfoNameTextView = (TextView) childView.findViewById(R.id.base_info_name);
				TextView baseInfoValueTextView = (TextView) childView.findViewById(R.id.base_info_value);
	
				if (isFirst) {
					baseInfoTypeTextView.setText(R.string.gps_fault);
					isFirst = false;
				}
	
				bFirst = true;
				if (bFirst) {
					baseInfoNameTextView.setText("");
					baseInfoValueTextView.setText(getFaultResourceId(cause));
					mTableLayout.addView(childView);
					count++;
					bFirst = false;
					continue;
				}
	
				childView = mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);
	
				if (count % 2 == 0) {
					childView.setBackgroundResource(R.drawable.profile_text_item_bg);
				} else {
					childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
				}
	
				TextView baseInfoTypeTextView2 = (TextView) childView.findViewById(R.id.base_info_type);
				baseInfoNameTextView = (TextView) childView.findViewById(R.id.base_info_name);
				baseInfoValueTextView = (TextView) childView.findViewById(R.id.base_info_value);
	
				baseInfoNameTextView.setText(getFaultResourceId(cause));
				mTableLayout.addView(childView);
				count++;
			}
		}
		if (DEBUG) {
			Log.d(TAG, "setGpsFualt(void)");
		}
	}

	/**
	 * Appends the three device state rows with zero values, then fills them from the cached
	 * deviceStatus when one has arrived.
	 */
	public void setDeviceStateView() {
		if (DEBUG) {
			Log.d(TAG, "setDeviceState()");
		}
		mDeviceStateView = new DeviceStateView();
		mDeviceStateView.addView();
		if (deviceStatus != null) {
			setDeviceState(deviceStatus);		
		}

		if (DEBUG) {
			Log.d(TAG, "setDeviceState(void)");
		}
	}

	/**
	 * Called from onPostExecute and from receiveUploadInfo on the listener's thread, so the
	 * updates are posted to the UI thread. Speed unit: speedUnit "0" gives km, any other integer
	 * gives mi, and a null or non-numeric speedUnit keeps km. The temperature label follows
	 * tempUnit, where 1 means Fahrenheit.
	 */
	public void setDeviceState(final DeviceStatus mDeviceStatus) {

		if (mDeviceStateView != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// mMainActivity is null after onDestroy; a run that arrives later then does
					// nothing.
					if (mMainActivity != null) {
						if (mDeviceStatus.voltage != null) {
							mDeviceStateView.mVoltageValueTextView.setText(mDeviceStatus.voltage + " " + getResources().getString(R.string.device_status_voltage_unit));
						}

						if (mDeviceStatus.temperature != null) {
							String tempUtilStr = getResources().getString(R.string.device_status_temperature_unit);
							if (1 == tempUnit) {
								tempUtilStr = getResources().getString(R.string.device_status_fahrenheit_unit);
							}
							mDeviceStateView.mTemperatureValueTextView.setText(deviceStatus.temperature + " " + tempUtilStr);
						}

						if (mDeviceStatus.speed != null) {
							String speedUnitTemp = getResources().getString(R.string.device_status_speed_unit_km);
							
							if (mDeviceStatus.speedUnit != null) {
								try {
									if (Integer.parseInt(mDeviceStatus.speedUnit) == 0) {
										speedUnitTemp = getResources().getString(R.string.device_status_speed_unit_km);
									} else {
										speedUnitTemp = getResources().getString(R.string.device_status_speed_unit_mi);
									}
								} catch (Exception e) {
								}
							}

							mDeviceStateView.mSpeedValueTextView.setText(mDeviceStatus.speed + " " + speedUnitTemp);
						}
					}
				}
			});
		}

	}

	/**
	 * After resetViewValue removed every row, the stored oil and temperature rows go back at the
	 * end of the table. removeView first ensures a row has no parent, since addView throws
	 * IllegalStateException for a view that still has one.
	 */
	private void setOilAndTempView() {
		for (TableRow mOilChildRow : mOilChildRowList) {
			mTableLayout.removeView(mOilChildRow);
			mTableLayout.addView(mOilChildRow);
		}
		for (TableRow mTempChildRow : mTempChildRowList) {
			mTableLayout.removeView(mTempChildRow);
			mTableLayout.addView(mTempChildRow);
		}
	}

	/**
	 * Shows queued oil sensor readings, one row per sensor. When the sensor count differs from the
	 * stored rows, the old rows are removed with count lowered once for each, and new rows are
	 * made; with equal counts the rows are reused and rewritten. The queue is cleared once shown.
	 */
	public void setOilState () {
		if ( mOilData == null || mOilData.isEmpty()) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mMainActivity != null) {
					boolean isFirstSid = false;

					// A changed number of sensors discards every stored row, so rows never mix
					// sensors from different reports.
					if (mOilData.size() != mOilChildRowList.size()) {
						for (int i = 0;i < mOilChildRowList.size();i++) {
							mTableLayout.removeView(mOilChildRowList.get(i));
							count--;
						}
						mOilChildRowList.clear();
					}

					for (int i = 0;i < mOilData.size();i++) {
						TableRow mOilChildRow;

						// After the reset above the list grows only inside this loop, so on a
						// mismatch every sensor gets a new row, and with equal sizes row i is
						// reused.
						if (mOilData.size() == mOilChildRowList.size()) {
							mOilChildRow = mOilChildRowList.get(i);
						} else {
							mOilChildRow = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

							if (count % 2 == 0) {
								mOilChildRow.setBackgroundResource(R.drawable.profile_text_item_bg);
							} else {
								mOilChildRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
							}
						}

						mOilTypeTv = (TextView) mOilChildRow.findViewById(R.id.base_info_type);
						mOilNameTv = (TextView) mOilChildRow.findViewById(R.id.base_info_name);
						mOilValueTv = (TextView) mOilChildRow.findViewById(R.id.base_info_value);

						HashMap<String, String> map = mOilData.get(i);
						// Numbers the present fields 1, 2, 3 in order; the first numbered field
						// replaces the text and later ones append to it.
						int tempCount = 0;

						if (map.containsKey("OIL")) {
							String oil = map.get("OIL");
							tempCount ++;
							try {
								// OIL arrives in hundredths: "1250" shows 12.5. A value that fails
								// to parse is skipped but still uses up its number.
								oil = String.valueOf(Double.parseDouble(oil) / 100.0);
								mOilValueTv.setText(tempCount + "." + getResources().getString(R.string.realtime_oilstatus_oil) + " " + oil + "\n");
							} catch (Exception e) {
							}
						}

						if (map.containsKey("PER")) {
							String per = map.get("PER");
							tempCount ++;
							try {
								// PER arrives in hundredths and gets a percent sign: "4550" shows
								// 45.5 %.
								per = String.valueOf(Double.parseDouble(per) / 100.0) + " %";
								if (tempCount == 1) {
									mOilValueTv.setText(tempCount + "." + getResources().getString(R.string.realtime_oilstatus_per) + " " + per + "\n");
								} else {
									mOilValueTv.append(tempCount + "." + getResources().getString(R.string.realtime_oilstatus_per) + " " + per + "\n");
								}
							} catch (Exception e) {
							}
						}

						if (map.containsKey("AD")) {
							String ad = map.get("AD");
							tempCount ++;
							if (tempCount == 1) {
								mOilValueTv.setText(tempCount + "." + getResources().getString(R.string.realtime_oilstatus_ad) + " " + ad + "\n");
							} else {
								mOilValueTv.append(tempCount + "." + getResources().getString(R.string.realtime_oilstatus_ad) + " " + ad + "\n");
							}
						}

						if (map.containsKey("VER")) {
							String ver = map.get("VER");
							tempCount ++;
							if (tempCount == 1) {
								mOilValueTv.setText(tempCount + "." + getResources().getString(R.string.realtime_oilstatus_ver) + " " + ver);
							} else {
								mOilValueTv.append(tempCount + "." + getResources().getString(R.string.realtime_oilstatus_ver) + " " + ver);
							}
						}

						// SID names the row; with no SID but some value, an unknown-sensor label
						// is used, and an entry with neither keeps the name text the row already
						// had.
						if (map.containsKey("SID")) {
							String sid = map.get("SID");
							mOilNameTv.setText(getResources().getString(R.string.realtime_oilstatus_sid) + " " + sid);
						} else if (tempCount > 0){
							mOilNameTv.setText(getResources().getString(R.string.realtime_oilstatus_sid_unkown));
						}

						// Only the first sensor row of the section gets the oil title.
						if (!isFirstSid) {
							isFirstSid = true;
							mOilTypeTv.setText(getResources().getString(R.string.realtime_oilstatus));
						}

						// True only for newly inflated rows, which are appended, counted and kept
						// for reuse on the next report.
						if (mOilData.size() != mOilChildRowList.size()) {
							mTableLayout.removeView(mOilChildRow);
							mTableLayout.addView(mOilChildRow);
							count ++;
							mOilChildRowList.add(mOilChildRow);
						}
					}

					// Emptied only after display, so readings queued while the fragment is
					// destroyed stay in the list.
					mOilData.clear();
				}
			}
		});
	}

	/**
	 * Same flow as setOilState, for temperature and humidity sensors: one row per sensor, rows
	 * reused while the sensor count is unchanged, and the queue cleared once shown.
	 */
	public void setTempState () {
		if ( mTempData == null || mTempData.isEmpty()) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mMainActivity != null) {
					boolean isFirstSid = false;

					if (mTempData.size() != mTempChildRowList.size()) {
						for (int i = 0;i < mTempChildRowList.size();i++) {
							mTableLayout.removeView(mTempChildRowList.get(i));
							count--;
						}
						mTempChildRowList.clear();
					}

					for (int i = 0;i < mTempData.size();i++) {
						TableRow mTempChildRow;

						if (mTempData.size() == mTempChildRowList.size()) {
							mTempChildRow = mTempChildRowList.get(i);
						} else {
							mTempChildRow = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

							if (count % 2 == 0) {
								mTempChildRow.setBackgroundResource(R.drawable.profile_text_item_bg);
							} else {
								mTempChildRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
							}
						}

						mTempTypeTv = (TextView) mTempChildRow.findViewById(R.id.base_info_type);
						mTempNameTv = (TextView) mTempChildRow.findViewById(R.id.base_info_name);
						mTempValueTv = (TextView) mTempChildRow.findViewById(R.id.base_info_value);

						HashMap<String, String> map = mTempData.get(i);
						int tempCount = 0;
						
						if (map.containsKey("THS")) {
							String ths = map.get("THS");
							tempCount ++;
							try {
								// THS 1 shows the connected label, any other integer the
								// not-connected one, and a non-integer skips the field.
								if (Integer.parseInt(ths) == 1) {
									ths = getResources().getString(R.string.realtime_tempstatus_ths_conn);
								} else {
									ths = getResources().getString(R.string.realtime_tempstatus_ths_noconn);
								}

								if (tempCount == 1) {
									mTempValueTv.setText(tempCount + "." + getResources().getString(R.string.realtime_tempstatus_ths) + " " + ths + "\n");
								} else {
									mTempValueTv.append(tempCount + "." + getResources().getString(R.string.realtime_tempstatus_ths) + " " + ths + "\n");
								}

							} catch (Exception e) {
							}
						}

						if (map.containsKey("TV")) {
							String tv = map.get("TV");
							tempCount ++;
							try {
								// TV is in hundredths of a degree Celsius: "2550" is 25.5; with
								// tempUnit 1 it is converted by temperatureCToF and labelled in
								// Fahrenheit.
								double tvValue = Double.parseDouble(tv) / 100.0;
								tv = String.valueOf(tvValue) + " " + getString(R.string.device_status_temperature_unit);
								
								if (1 == tempUnit) {
									tv = String.valueOf(FormatAndTransitUtil.temperatureCToF(tvValue)) + " " + getString(R.string.device_status_fahrenheit_unit);
								}
								
								if (tempCount == 1) {
									mTempValueTv.setText(tempCount + "." + getResources().getString(R.string.realtime_tempstatus_tv) + " " + tv + "\n");
								} else {
									mTempValueTv.append(tempCount + "." + getResources().getString(R.string.realtime_tempstatus_tv) + " " + tv + "\n");
								}
							} catch (Exception e) {
							}
						}

						if (map.containsKey("HV")) {
							String hv = map.get("HV");
							tempCount ++;
							try {
								// HV arrives in hundredths and gets a percent sign: "6020" shows
								// 60.2 %.
								hv = String.valueOf(Double.parseDouble(hv) / 100.0) + " %";
								if (tempCount == 1) {
									mTempValueTv.setText(tempCount + "." + getResources().getString(R.string.realtime_tempstatus_hv) + " " + hv);
								} else {
									mTempValueTv.append(tempCount + "." + getResources().getString(R.string.realtime_tempstatus_hv) + " " + hv);
								}

							} catch (Exception e) {
							}
						}

						// Name from SID, or the unknown-sensor label when only values are present.
						if (map.containsKey("SID")) {
							String sid = map.get("SID");
							mTempNameTv.setText(getResources().getString(R.string.realtime_tempstatus_sid) + " " + sid);
						} else if (tempCount > 0){
							mTempNameTv.setText(getResources().getString(R.string.realtime_tempstatus_sid_unknown));
						}


						if (!isFirstSid) {
							isFirstSid = true;
							mTempTypeTv.setText(getResources().getString(R.string.realtime_tempstatus));
						}

						// True only for newly inflated rows, which are appended, counted and kept
						// for the next report.
						if (mTempData.size() != mTempChildRowList.size()) {
							mTableLayout.removeView(mTempChildRow);
							mTableLayout.addView(mTempChildRow);
							count ++;
							mTempChildRowList.add(mTempChildRow);
						}

					}
					mTempData.clear();
				}
			}

		});

	}


	/**
	 * Maps fault ids 1 to 8 to their strings; any other id, including 0 and negatives, gives the
	 * unknown string.
	 */
	public int getFaultResourceId(int number) {
		int resId = R.string.unknown;
		switch (number) {
			case 1:
				resId = R.string.fault_1;
				break;
			case 2:
				resId = R.string.fault_2;
				break;
			case 3:
				resId = R.string.fault_3;
				break;
			case 4:
				resId = R.string.fault_4;
				break;
			case 5:
				resId = R.string.fault_5;
				break;
			case 6:
				resId = R.string.fault_6;
				break;
			case 7:
				resId = R.string.fault_7;
				break;
			case 8:
				resId = R.string.fault_8;
				break;
		}
		return resId;
	}

	/**
	 * Adds one block per enabled server. index counts every entry, skipped ones included, so
	 * labels and layout parity keep the device's numbering: entries enabled, disabled, enabled get
	 * labels 1 and 3 and both use the odd layout. Each block counts as 5 rows, so one server
	 * leaves 2 padding rows and two servers leave none.
	 */
	public void setServerStatus() {

		int index = 0;
		for (ServerState mServerStateItem : mServerState) {
			++index;
			if (mServerStateItem == null || mServerStateItem.nE != 1) {
				continue;
			}
			Log.d(TAG, "setServerStatus.[" + (index) + "]" + "\nsetServerStatus.[" + (index) + "].nCS=" + mServerStateItem.nCS + "\nsetServerStatus.[" + (index) + "].nM=" + mServerStateItem.nM
					+ "\nsetServerStatus.[" + (index) + "].nCPT=" + mServerStateItem.nCPT + "\nsetServerStatus.[" + (index) + "].addr=" + mServerStateItem.addr);

			TableLayout childView;
			// The even and odd layouts alternate by device numbering, not by count.
			if (index % 2 == 0) {
				childView = (TableLayout) mLayoutInflater.inflate(R.layout.device_profile_base_info_server_item_even, null, false);
			} else {
				childView = (TableLayout) mLayoutInflater.inflate(R.layout.device_profile_base_info_server_item, null, false);
			}

			TextView baseInfoServerType = (TextView) childView.findViewById(R.id.base_info_server_type);
			TextView baseInfoServerStatus = (TextView) childView.findViewById(R.id.base_info_server_status);
			TextView baseInfoServerNetType = (TextView) childView.findViewById(R.id.base_info_server_net_type);
			TextView baseInfoServerProtocolType = (TextView) childView.findViewById(R.id.base_info_server_protocol_type);
			TextView baseInfoServerRegAddress = (TextView) childView.findViewById(R.id.base_info_server_reg_address);
			TextView baseInfoServerPortNumber = (TextView) childView.findViewById(R.id.base_info_server_port_number);

			baseInfoServerType.setText(getResources().getString(R.string.server_type) + " " + TextUtils.int2String(index));

			// Zero or negative nCS shows disconnected; a positive value shows connected.
			if (mServerStateItem.nCS == 0 || mServerStateItem.nCS < 0) {
				baseInfoServerStatus.setText(getResources().getString(R.string.server_disconnected));
			} else {
				baseInfoServerStatus.setText(getResources().getString(R.string.server_connected));
			}

			// nM 0 to 4 pick the module label; any other value leaves the layout's own text.
			if (mServerStateItem.nM == 0) {
				baseInfoServerNetType.setText(getResources().getString(R.string.server_conn_wired_module));
			} else if (mServerStateItem.nM == 1) {
				baseInfoServerNetType.setText(getResources().getString(R.string.server_conn_wifi_module));
			} else if (mServerStateItem.nM == 2) {
				baseInfoServerNetType.setText(getResources().getString(R.string.server_conn_three_g_module));
			} else if (mServerStateItem.nM == 3) {
				baseInfoServerNetType.setText(getResources().getString(R.string.server_conn_four_g_module));
			} else if (mServerStateItem.nM == 4) {
				baseInfoServerNetType.setText(getResources().getString(R.string.server_conn_adaptive_module));
			}

			// nCPT 0 to 4 and 17 pick a protocol label; any other value leaves the layout's own
			// text.
			if (mServerStateItem.nCPT == 0) {
				baseInfoServerProtocolType.setText(getResources().getString(R.string.protocol_type_n9m));
			} else if (mServerStateItem.nCPT == 1) {
				baseInfoServerProtocolType.setText(getResources().getString(R.string.protocol_type_zhida));
			} else if (mServerStateItem.nCPT == 2) {
				baseInfoServerProtocolType.setText(getResources().getString(R.string.protocol_type_808));
			} else if (mServerStateItem.nCPT == 3) {
				baseInfoServerProtocolType.setText(getResources().getString(R.string.protocol_type_yunwei));
			} else if (mServerStateItem.nCPT == 4) {
				baseInfoServerProtocolType.setText(getResources().getString(R.string.protocol_type_iccard));
			} else if (mServerStateItem.nCPT == 17) {
				baseInfoServerProtocolType.setText(getResources().getString(R.string.protocol_type_905));
			}

			if (mServerStateItem.addr != null) {
				String[] ipAddrPort = mServerStateItem.addr.split(":");

				if (ipAddrPort.length == 2) {
					baseInfoServerRegAddress.setText(ipAddrPort[0]);
					// Only the entry numbered 2 stores its host in shared preferences on this
					// page.
					if (index == 2) {
						SharedPreferencesUtil.getInstance(mMainActivity).setServerIP(ipAddrPort[0]);
					}
					try {
						// The port is shown only when it parses as an integer; the parsed value
						// itself is not kept.
						Integer.valueOf(ipAddrPort[1]);
						baseInfoServerPortNumber.setText(ipAddrPort[1]);
					}

					catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			mTableLayout.addView(childView);
			// One block counts as five rows for padding and alternation.
			count += 5;
		}
	}

	/**
	 * Rebuilds the whole IO page: two rows per IO entry, status then name or use, followed by one
	 * ACC row and one pulse row when given. Null entries are skipped but keep their number, so the
	 * third entry is still labelled IO 3. Called from onPostExecute and from receiveIOStatusInfo;
	 * the callback path adds no padding rows.
	 */
	public void setIOStatus(final IOInfo[] ioInfo, final AccInfo accInfo, final PluseInfo pluseInfo) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (mMainActivity != null) {
					resetViewValue();
					TextView baseInfoValueTextView;
					if (ioInfo != null) {
						for (int i = 0; i < ioInfo.length; i++) {
							if (ioInfo[i] == null) {
								continue;
							}
							Log.e(TAG, "ioInfo[" + i + "].status=" + ioInfo[i].status + " " + "ioInfo[" + i + "].use=" + ioInfo[i].use);
							TableRow childView = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);
							childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);

							TextView baseInfoTypeTextView = (TextView) childView.findViewById(R.id.base_info_type);
							TextView baseInfoNameTextView = (TextView) childView.findViewById(R.id.base_info_name);
							baseInfoValueTextView = (TextView) childView.findViewById(R.id.base_info_value);

							baseInfoTypeTextView.setText(getResources().getString(R.string.io) + " " + (i + 1));

							baseInfoNameTextView.setText(getResources().getString(R.string.io_status_status));

							// Status 0 shows low in the dim colour; 1, 2 and 3 show in the failure
							// colour; any other value shows not acquired.
							if (ioInfo[i].status == 0) {
								// IO_STATUS_STATUS_LOW
								// 0
								baseInfoValueTextView.setText(getResources().getString(R.string.io_status_status_low));
								baseInfoValueTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
							} else if (ioInfo[i].status == 1) {
								// IO_STATUS_STATUS_HIGHT
								// 1
								baseInfoValueTextView.setText(getResources().getString(R.string.io_status_status_hight));
								baseInfoValueTextView.setTextColor(getResources().getColor(R.color.execute_failed));

							} else if (ioInfo[i].status == 2) {
								// IO_STATUS_STATUS_OPEN_CIRCUIT
								// 2
								baseInfoValueTextView.setText(getResources().getString(R.string.io_status_status_open_circuit));
								baseInfoValueTextView.setTextColor(getResources().getColor(R.color.execute_failed));
							} else if (ioInfo[i].status == 3) {
								baseInfoValueTextView.setText(getResources().getString(R.string.io_status_status_closed_circuit));
								baseInfoValueTextView.setTextColor(getResources().getColor(R.color.execute_failed));
							} else {
								baseInfoValueTextView.setText(getResources().getString(R.string.io_status_status_not_acquired));
								baseInfoValueTextView.setTextColor(getResources().getColor(R.color.text_half_transparent));
							}

							mTableLayout.addView(childView);

							childView = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);
							childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);

							TextView baseInfoTypeTextView2 = (TextView) childView.findViewById(R.id.base_info_type);

							TextView baseInfoNameTextView2 = (TextView) childView.findViewById(R.id.base_info_name);
							TextView baseInfoValueTextView2 = (TextView) childView.findViewById(R.id.base_info_value);

							// Replaces the background set above, so the status row and the detail
							// row of each IO pair use different drawables.
							childView.setBackgroundResource(R.drawable.profile_text_item_bg);

							baseInfoTypeTextView2.setText("");

							// use 0 shows the name, or not acquired when the name is the empty
							// string; any other use shows its use label.
							if (ioInfo[i].use == 0) {
								baseInfoNameTextView2.setText(getResources().getString(R.string.io_status_name));
								if ("".equals(ioInfo[i].name)) {
									baseInfoValueTextView2.setText(getResources().getString(R.string.io_status_status_not_acquired));
								} else {
									baseInfoValueTextView2.setText(ioInfo[i].name);
								}
							} else {
								baseInfoNameTextView2.setText(getResources().getString(R.string.io_status_use));
								baseInfoValueTextView2.setText(getIOUseResourceId(ioInfo[i].use));
							}

							mTableLayout.addView(childView);

							// Each IO entry adds two rows to count.
							count += 2;
						}
					}

					if (accInfo != null) {
						Log.d(TAG, "accInfo.nAcc=" + accInfo.nAcc);

						TableRow childView = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);
						childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);

						TextView baseInfoTypeTextView = (TextView) childView.findViewById(R.id.base_info_type);

						TextView baseInfoNameTextView = (TextView) childView.findViewById(R.id.base_info_name);
						baseInfoValueTextView = (TextView) childView.findViewById(R.id.base_info_value);

						baseInfoTypeTextView.setText(getResources().getString(R.string.acc));
						baseInfoNameTextView.setText(getResources().getString(R.string.acc_status));
						// nAcc -1 means not acquired, 1 means on, and any other value off.
						if (accInfo.nAcc == -1) {
							baseInfoValueTextView.setText(getResources().getString(R.string.io_status_status_not_acquired));

						} else if (accInfo.nAcc == 1) {
							baseInfoValueTextView.setText(getResources().getString(R.string.acc_status_on));
						} else {
							baseInfoValueTextView.setText(getResources().getString(R.string.acc_status_off));
						}
						mTableLayout.addView(childView);
						count++;
					}

					if (pluseInfo != null) {
						Log.d(TAG, "pluseInfo.nCount=" + pluseInfo.nCount);

						TableRow childView = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);
						childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
						TextView baseInfoTypeTextView = (TextView) childView.findViewById(R.id.base_info_type);
						TextView baseInfoNameTextView = (TextView) childView.findViewById(R.id.base_info_name);
						baseInfoValueTextView = (TextView) childView.findViewById(R.id.base_info_value);
						baseInfoTypeTextView.setText(getResources().getString(R.string.pulse));
						baseInfoNameTextView.setText(getResources().getString(R.string.pulse_count));
						// nCount -1 means not acquired; any other value is shown as its number.
						if (pluseInfo.nCount == -1) {
							baseInfoValueTextView.setText(getResources().getString(R.string.io_status_status_not_acquired));
						} else {
							baseInfoValueTextView.setText(TextUtils.int2String(pluseInfo.nCount));
						}
						mTableLayout.addView(childView);
						count++;
					}

				}
			}
		});

	}
	
	/**
	 * Writes OBD or six-axis values into the OBD rows; the callbacks pass one and null for the
	 * other, and the null part is skipped. Nothing happens until the OBD page has built
	 * mOBDDataView. Values arrive in hundredths: S 4560 shows 45.6.
	 */
	public void setOBDData(final OBDInfo obdInfo, final X6Info x6Info){

		if (mOBDDataView != null ) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mMainActivity != null) {
						if (obdInfo != null) {
							mOBDDataView.mOBDValueTextViewS.setText((String.valueOf(obdInfo.S / 100.0)) + " " + getResources().getString(R.string.obd_unit_speed));
							mOBDDataView.mOBDValueTextViewR.setText((String.valueOf(obdInfo.R / 100.0)) + " " + getResources().getString(R.string.obd_unit_rotation));
							mOBDDataView.mOBDValueTextViewWT.setText((String.valueOf(obdInfo.WT / 100.0)) + " " + getResources().getString(R.string.obd_unit_temperature));
							mOBDDataView.mOBDValueTextViewT.setText((String.valueOf(obdInfo.T / 100.0)) + " " + getResources().getString(R.string.obd_unit_distance));
							mOBDDataView.mOBDValueTextViewTY.setText((String.valueOf(obdInfo.TY / 100.0)) + " " + getResources().getString(R.string.obd_unit_oil));
							mOBDDataView.mOBDValueTextViewDL.setText((String.valueOf(obdInfo.DL / 100.0)) + " " + getResources().getString(R.string.obd_unit_distance));
							mOBDDataView.mOBDValueTextViewDY.setText((String.valueOf(obdInfo.DY / 100.0)) + " " + getResources().getString(R.string.obd_unit_oil));
	
							// B 0 shows no brake and a positive value braking; a negative value
							// leaves the previous text.
							if (obdInfo.B == 0) {
								mOBDDataView.mOBDValueTextViewB.setText(getResources().getString(R.string.obd_brake_no));
							} else if (obdInfo.B > 0) {
								mOBDDataView.mOBDValueTextViewB.setText(getResources().getString(R.string.obd_brake_yes));
							}
							// A is scaled like the others but shown without a unit label.
							mOBDDataView.mOBDValueTextViewA.setText(String.valueOf(obdInfo.A / 100.0));
						}
	
	
						if (x6Info != null) {
							// Axis values X, Y and Z carry the g unit, AX, AY and AZ the rad unit,
							// each scaled by 100 as above.
							mOBDDataView.mZhouValueTextViewX.setText(String.valueOf((x6Info.X / 100.0)) + " " + getResources().getString(R.string.zhou_unit_g));
							mOBDDataView.mZhouValueTextViewY.setText(String.valueOf((x6Info.Y / 100.0)) + " " + getResources().getString(R.string.zhou_unit_g));
							mOBDDataView.mZhouValueTextViewZ.setText(String.valueOf((x6Info.Z / 100.0)) + " " + getResources().getString(R.string.zhou_unit_g));
	
							mOBDDataView.mZhouValueTextViewAX.setText(String.valueOf((x6Info.AX / 100.0)) + " " + getResources().getString(R.string.zhou_unit_rad));
							mOBDDataView.mZhouValueTextViewAY.setText(String.valueOf((x6Info.AY / 100.0)) + " " + getResources().getString(R.string.zhou_unit_rad));
							mOBDDataView.mZhouValueTextViewAZ.setText(String.valueOf((x6Info.AZ / 100.0)) + " " + getResources().getString(R.string.zhou_unit_rad));
						}
	
					}
				}
			});

		}
	}

	/**
	 * Maps use codes 1 to 36 to their strings; 0 and any code outside that range give the use_0
	 * string.
	 */
	public int getIOUseResourceId(int number) {
		int resId = R.string.io_status_use_0;
		switch (number) {
			case 1:
				resId = R.string.io_status_use_1;
				break;
			case 2:
				resId = R.string.io_status_use_2;
				break;
			case 3:
				resId = R.string.io_status_use_3;
				break;
			case 4:
				resId = R.string.io_status_use_4;
				break;
			case 5:
				resId = R.string.io_status_use_5;
				break;
			case 6:
				resId = R.string.io_status_use_6;
				break;
			case 7:
				resId = R.string.io_status_use_7;
				break;
			case 8:
				resId = R.string.io_status_use_8;
				break;
			case 9:
				resId = R.string.io_status_use_9;
				break;
			case 10:
				resId = R.string.io_status_use_10;
				break;
			case 11:
				resId = R.string.io_status_use_11;
				break;
			case 12:
				resId = R.string.io_status_use_12;
				break;
			case 13:
				resId = R.string.io_status_use_13;
				break;
			case 14:
				resId = R.string.io_status_use_14;
				break;
			case 15:
				resId = R.string.io_status_use_15;
				break;
			case 16:
				resId = R.string.io_status_use_16;
				break;
			case 17:
				resId = R.string.io_status_use_17;
				break;
			case 18:
				resId = R.string.io_status_use_18;
				break;
			case 19:
				resId = R.string.io_status_use_19;
				break;
			case 20:
				resId = R.string.io_status_use_20;
				break;
			case 21:
				resId = R.string.io_status_use_21;
				break;
			case 22:
				resId = R.string.io_status_use_22;
				break;
			case 23:
				resId = R.string.io_status_use_23;
				break;
			case 24:
				resId = R.string.io_status_use_24;
				break;
			case 25:
				resId = R.string.io_status_use_25;
				break;
			case 26:
				resId = R.string.io_status_use_26;
				break;
			case 27:
				resId = R.string.io_status_use_27;
				break;
			case 28:
				resId = R.string.io_status_use_28;
				break;
			case 29:
				resId = R.string.io_status_use_29;
				break;
			case 30:
				resId = R.string.io_status_use_30;
				break;
			case 31:
				resId = R.string.io_status_use_31;
				break;
			case 32:
				resId = R.string.io_status_use_32;
				break;
			case 33:
				resId = R.string.io_status_use_33;
				break;
			case 34:
				resId = R.string.io_status_use_34;
				break;
			case 35:
				resId = R.string.io_status_use_35;
				break;
			case 36:
				resId = R.string.io_status_use_36;
				break;
		}
		return resId;
	}

	/**
	 * Empties the table and the fault caches and sets count to 0; the oil and temperature row
	 * lists are kept so setOilAndTempView can add those rows back.
	 */
	private void resetViewValue() {
		mTableLayout.removeAllViews();
		count = 0;

		mVideoFaultMap.clear();
		mStorageFaultMap.clear();
		mGpsSet.clear();
	}

	/**
	 * Pads the table with blank rows up to 7 so a short page still fills its area: count 4 gives 3
	 * blank rows, and 7 or more gives none. The blank rows continue the background alternation and
	 * raise count.
	 */
	public void fillItem() {
		if (DEBUG) {
			Log.d(TAG, "fillItem() count=" + count);
		}

		// 不足 7 行时用空行补齐
		int fill = 7 - count;

		if (DEBUG) {
			Log.d(TAG, "fillItem() fill=" + fill);
		}
		
		if (fill > 0) {
			View childView;
			
			
			for (int i = 0; i < fill; i++) {
				childView = mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

				if (count % 2 == 0) {
					childView.setBackgroundResource(R.drawable.profile_text_item_bg);
				} else {
					childView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
				}

				TextView baseInfoValueTextView = (TextView) childView.findViewById(R.id.base_info_value);

				baseInfoValueTextView.setText("");

				mTableLayout.addView(childView);
				count++;
			}
			
		}
	}

	/**
	 * Keeps the three device state rows so setDeviceState can update their values later; addView
	 * appends them after whatever rows are present and raises count for each.
	 */
	public class DeviceStateView {

		TextView	mVoltageTypeTextView, mTemperatureTypeTextView, mSpeedTypeTextView;
		TextView	mVoltageNameTextView, mTemperatureNameTextView, mSpeedNameTextView;
		TextView	mVoltageValueTextView, mTemperatureValueTextView, mSpeedValueTextView;
		TableRow	mVoltageChildView, mTemperatureChildView, mSpeedChildView;

		public void addView() {
			mVoltageChildView = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			if (count % 2 == 0) {
				mVoltageChildView.setBackgroundResource(R.drawable.profile_text_item_bg);
			} else {
				mVoltageChildView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
			}

			mVoltageTypeTextView = (TextView) mVoltageChildView.findViewById(R.id.base_info_type);
			mVoltageNameTextView = (TextView) mVoltageChildView.findViewById(R.id.base_info_name);
			mVoltageValueTextView = (TextView) mVoltageChildView.findViewById(R.id.base_info_value);

			mVoltageTypeTextView.setText(getResources().getString(R.string.device_status));

			mVoltageNameTextView.setText(getResources().getString(R.string.device_status_voltage));
			// Shows zero until setDeviceState writes the real value.
			mVoltageValueTextView.setText(FormatAndTransitUtil.retainTowDecimal(0.0) + " " + getResources().getString(R.string.device_status_voltage_unit));

			mTableLayout.addView(mVoltageChildView);
			count++;

			mTemperatureChildView = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			if (count % 2 == 0) {
				mTemperatureChildView.setBackgroundResource(R.drawable.profile_text_item_bg);
			} else {
				mTemperatureChildView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
			}

			mTemperatureTypeTextView = (TextView) mTemperatureChildView.findViewById(R.id.base_info_type);
			mTemperatureNameTextView = (TextView) mTemperatureChildView.findViewById(R.id.base_info_name);
			mTemperatureValueTextView = (TextView) mTemperatureChildView.findViewById(R.id.base_info_value);

			mTemperatureTypeTextView.setText("");

			mTemperatureNameTextView.setText(getResources().getString(R.string.device_status_temperature));
			mTemperatureValueTextView.setText(FormatAndTransitUtil.retainTowDecimal(0.0) + " " + getResources().getString(R.string.device_status_temperature_unit));

			mTableLayout.addView(mTemperatureChildView);
			count++;

			mSpeedChildView = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			if (count % 2 == 0) {
				mSpeedChildView.setBackgroundResource(R.drawable.profile_text_item_bg);
			} else {
				mSpeedChildView.setBackgroundResource(R.drawable.profile_text_item_bg_default);
			}

			mSpeedTypeTextView = (TextView) mSpeedChildView.findViewById(R.id.base_info_type);
			mSpeedNameTextView = (TextView) mSpeedChildView.findViewById(R.id.base_info_name);
			mSpeedValueTextView = (TextView) mSpeedChildView.findViewById(R.id.base_info_value);

			mSpeedTypeTextView.setText("");

			mSpeedNameTextView.setText(getResources().getString(R.string.device_status_speed));
			mSpeedValueTextView.setText(FormatAndTransitUtil.retainTowDecimal(0.0) + " " + getResources().getString(R.string.device_status_speed_unit_km));

			mTableLayout.addView(mSpeedChildView);
			count++;
		}
	}

	/**
	 * Builds the OBD page: nine OBD rows, six axis rows and one calibrate row. Backgrounds
	 * alternate by fixed order instead of by count, and count is set to 16 to match the rows
	 * added.
	 */
	@SuppressLint("InflateParams")
	public class OBDDataView {

		TableRow	mOBDChildViewS, mOBDChildViewR, mOBDChildViewWT, mOBDChildViewT,
					mOBDChildViewTY, mOBDChildViewDL, mOBDChildViewDY, mOBDChildViewB,
					mOBDChildViewA;
		TextView	mOBDTypeTextViewS, mOBDTypeTextViewR, mOBDTypeTextViewWT, mOBDTypeTextViewT,
					mOBDTypeTextViewTY, mOBDTypeTextViewDL, mOBDTypeTextViewDY, mOBDTypeTextViewB,
					mOBDTypeTextViewA;
		TextView	mOBDNameTextViewS, mOBDNameTextViewR, mOBDNameTextViewWT, mOBDNameTextViewT,
					mOBDNameTextViewTY, mOBDNameTextViewDL, mOBDNameTextViewDY, mOBDNameTextViewB,
					mOBDNameTextViewA;
		TextView	mOBDValueTextViewS, mOBDValueTextViewR, mOBDValueTextViewWT, mOBDValueTextViewT,
					mOBDValueTextViewTY, mOBDValueTextViewDL, mOBDValueTextViewDY,
					mOBDValueTextViewB, mOBDValueTextViewA;

		TableRow	mZhouChildViewX, mZhouChildViewY, mZhouChildViewZ, mZhouChildViewAX, mZhouChildViewAY,
					mZhouChildViewAZ,mZhouChildViewCalibrate;
		TextView	mZhouTypeTextViewX, mZhouTypeTextViewY, mZhouTypeTextViewZ, mZhouTypeTextViewAX,
					mZhouTypeTextViewAY, mZhouTypeTextViewAZ,mZhouTypeTextViewCalibrate;
		TextView	mZhouNameTextViewX, mZhouNameTextViewY, mZhouNameTextViewZ, mZhouNameTextViewAX,
					mZhouNameTextViewAY, mZhouNameTextViewAZ,mZhouNameTextViewCalibrate;
		TextView	mZhouValueTextViewX, mZhouValueTextViewY, mZhouValueTextViewZ, mZhouValueTextViewAX,
					mZhouValueTextViewAY, mZhouValueTextViewAZ,mZhouValueTextViewCalibrate;	
		Button		mZhouAdjustButton;		
		public void addView() {

			// The table is cleared first, so rows of another page never precede the OBD rows.
			resetViewValue();
			mOBDChildViewS = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mOBDChildViewS.setBackgroundResource(R.drawable.profile_text_item_bg);

			mOBDTypeTextViewS = (TextView) mOBDChildViewS.findViewById(R.id.base_info_type);
			mOBDNameTextViewS = (TextView) mOBDChildViewS.findViewById(R.id.base_info_name);
			mOBDValueTextViewS = (TextView) mOBDChildViewS.findViewById(R.id.base_info_value);

			mOBDTypeTextViewS.setText(getResources().getString(R.string.obd));
			mOBDNameTextViewS.setText(getResources().getString(R.string.obd_S));
			mOBDValueTextViewS.setText(TextUtils.float2String(0.0F) + " " + getResources().getString(R.string.obd_unit_speed));

			mTableLayout.addView(mOBDChildViewS);
			

			mOBDChildViewR = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mOBDChildViewR.setBackgroundResource(R.drawable.profile_text_item_bg_default);

			mOBDTypeTextViewR = (TextView) mOBDChildViewR.findViewById(R.id.base_info_type);
			mOBDNameTextViewR = (TextView) mOBDChildViewR.findViewById(R.id.base_info_name);
			mOBDValueTextViewR = (TextView) mOBDChildViewR.findViewById(R.id.base_info_value);

			mOBDTypeTextViewR.setText("");

			mOBDNameTextViewR.setText(getResources().getString(R.string.obd_R));
			mOBDValueTextViewR.setText(TextUtils.float2String(0.0F) + " " + getResources().getString(R.string.obd_unit_rotation));

			mTableLayout.addView(mOBDChildViewR);
			

			mOBDChildViewWT = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mOBDChildViewWT.setBackgroundResource(R.drawable.profile_text_item_bg);

			mOBDTypeTextViewWT = (TextView) mOBDChildViewWT.findViewById(R.id.base_info_type);
			mOBDNameTextViewWT = (TextView) mOBDChildViewWT.findViewById(R.id.base_info_name);
			mOBDValueTextViewWT = (TextView) mOBDChildViewWT.findViewById(R.id.base_info_value);

			mOBDTypeTextViewWT.setText("");

			mOBDNameTextViewWT.setText(getResources().getString(R.string.obd_WT));
			mOBDValueTextViewWT.setText(TextUtils.float2String(0.0F) + " " + getResources().getString(R.string.obd_unit_temperature));

			mTableLayout.addView(mOBDChildViewWT);
			

			mOBDChildViewT = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mOBDChildViewT.setBackgroundResource(R.drawable.profile_text_item_bg_default);

			mOBDTypeTextViewT = (TextView) mOBDChildViewT.findViewById(R.id.base_info_type);
			mOBDNameTextViewT = (TextView) mOBDChildViewT.findViewById(R.id.base_info_name);
			mOBDValueTextViewT = (TextView) mOBDChildViewT.findViewById(R.id.base_info_value);

			mOBDTypeTextViewT.setText("");
			mOBDNameTextViewT.setText(getResources().getString(R.string.obd_T));
			mOBDValueTextViewT.setText(TextUtils.float2String(0.0F) + " " + getResources().getString(R.string.obd_unit_distance));

			mTableLayout.addView(mOBDChildViewT);
			

			mOBDChildViewTY = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mOBDChildViewTY.setBackgroundResource(R.drawable.profile_text_item_bg);

			mOBDTypeTextViewTY = (TextView) mOBDChildViewTY.findViewById(R.id.base_info_type);
			mOBDNameTextViewTY = (TextView) mOBDChildViewTY.findViewById(R.id.base_info_name);
			mOBDValueTextViewTY = (TextView) mOBDChildViewTY.findViewById(R.id.base_info_value);

			mOBDTypeTextViewTY.setText("");
			mOBDNameTextViewTY.setText(getResources().getString(R.string.obd_TY));
			mOBDValueTextViewTY.setText(TextUtils.float2String(0.0F) + " " + getResources().getString(R.string.obd_unit_oil));

			mTableLayout.addView(mOBDChildViewTY);
			

			mOBDChildViewDL = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mOBDChildViewDL.setBackgroundResource(R.drawable.profile_text_item_bg_default);

			mOBDTypeTextViewDL = (TextView) mOBDChildViewDL.findViewById(R.id.base_info_type);
			mOBDNameTextViewDL = (TextView) mOBDChildViewDL.findViewById(R.id.base_info_name);
			mOBDValueTextViewDL = (TextView) mOBDChildViewDL.findViewById(R.id.base_info_value);

			mOBDTypeTextViewDL.setText("");
			mOBDNameTextViewDL.setText(getResources().getString(R.string.obd_DL));
			mOBDValueTextViewDL.setText(TextUtils.float2String(0.0F) + " " + getResources().getString(R.string.obd_unit_distance));

			mTableLayout.addView(mOBDChildViewDL);
			

			mOBDChildViewDY = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mOBDChildViewDY.setBackgroundResource(R.drawable.profile_text_item_bg);

			mOBDTypeTextViewDY = (TextView) mOBDChildViewDY.findViewById(R.id.base_info_type);
			mOBDNameTextViewDY = (TextView) mOBDChildViewDY.findViewById(R.id.base_info_name);
			mOBDValueTextViewDY = (TextView) mOBDChildViewDY.findViewById(R.id.base_info_value);

			mOBDTypeTextViewDY.setText("");
			mOBDNameTextViewDY.setText(getResources().getString(R.string.obd_DY));
			mOBDValueTextViewDY.setText(TextUtils.float2String(0.0F) + " " + getResources().getString(R.string.obd_unit_oil));

			mTableLayout.addView(mOBDChildViewDY);
			

			mOBDChildViewB = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mOBDChildViewB.setBackgroundResource(R.drawable.profile_text_item_bg_default);

			mOBDTypeTextViewB = (TextView) mOBDChildViewB.findViewById(R.id.base_info_type);
			mOBDNameTextViewB = (TextView) mOBDChildViewB.findViewById(R.id.base_info_name);
			mOBDValueTextViewB = (TextView) mOBDChildViewB.findViewById(R.id.base_info_value);

			mOBDTypeTextViewB.setText("");
			mOBDNameTextViewB.setText(getResources().getString(R.string.obd_B));
			mOBDValueTextViewB.setText(getResources().getString(R.string.obd_brake_no));

			mTableLayout.addView(mOBDChildViewB);
			

			mOBDChildViewA = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mOBDChildViewA.setBackgroundResource(R.drawable.profile_text_item_bg);

			mOBDTypeTextViewA = (TextView) mOBDChildViewA.findViewById(R.id.base_info_type);
			mOBDNameTextViewA = (TextView) mOBDChildViewA.findViewById(R.id.base_info_name);
			mOBDValueTextViewA = (TextView) mOBDChildViewA.findViewById(R.id.base_info_value);

			mOBDTypeTextViewA.setText("");
			mOBDNameTextViewA.setText(getResources().getString(R.string.obd_A));
			mOBDValueTextViewA.setText(TextUtils.float2String(0.0F));

			mTableLayout.addView(mOBDChildViewA);
			

			mZhouChildViewX = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mZhouChildViewX.setBackgroundResource(R.drawable.profile_text_item_bg_default);

			mZhouTypeTextViewX = (TextView) mZhouChildViewX.findViewById(R.id.base_info_type);
			mZhouNameTextViewX = (TextView) mZhouChildViewX.findViewById(R.id.base_info_name);
			mZhouValueTextViewX = (TextView) mZhouChildViewX.findViewById(R.id.base_info_value);

			mZhouTypeTextViewX.setText(getResources().getString(R.string.zhou));
			mZhouNameTextViewX.setText(getResources().getString(R.string.zhou_X));
			mZhouValueTextViewX.setText(TextUtils.float2String(0.0F) + " " + getResources().getString(R.string.zhou_unit_g));

			mTableLayout.addView(mZhouChildViewX);
			

			mZhouChildViewY = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mZhouChildViewY.setBackgroundResource(R.drawable.profile_text_item_bg);

			mZhouTypeTextViewY = (TextView) mZhouChildViewY.findViewById(R.id.base_info_type);
			mZhouNameTextViewY = (TextView) mZhouChildViewY.findViewById(R.id.base_info_name);
			mZhouValueTextViewY = (TextView) mZhouChildViewY.findViewById(R.id.base_info_value);

			mZhouTypeTextViewY.setText("");
			mZhouNameTextViewY.setText(getResources().getString(R.string.zhou_Y));
			mZhouValueTextViewY.setText(TextUtils.float2String(0.0F) + " " + getResources().getString(R.string.zhou_unit_g));

			mTableLayout.addView(mZhouChildViewY);
			

			mZhouChildViewZ = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mZhouChildViewZ.setBackgroundResource(R.drawable.profile_text_item_bg_default);

			mZhouTypeTextViewZ = (TextView) mZhouChildViewZ.findViewById(R.id.base_info_type);
			mZhouNameTextViewZ = (TextView) mZhouChildViewZ.findViewById(R.id.base_info_name);
			mZhouValueTextViewZ = (TextView) mZhouChildViewZ.findViewById(R.id.base_info_value);

			mZhouTypeTextViewZ.setText("");
			mZhouNameTextViewZ.setText(getResources().getString(R.string.zhou_Z));
			mZhouValueTextViewZ.setText(TextUtils.float2String(0.0F) + " " + getResources().getString(R.string.zhou_unit_g));

			mTableLayout.addView(mZhouChildViewZ);
			

			mZhouChildViewAX = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mZhouChildViewAX.setBackgroundResource(R.drawable.profile_text_item_bg);

			mZhouTypeTextViewAX = (TextView) mZhouChildViewAX.findViewById(R.id.base_info_type);
			mZhouNameTextViewAX = (TextView) mZhouChildViewAX.findViewById(R.id.base_info_name);
			mZhouValueTextViewAX = (TextView) mZhouChildViewAX.findViewById(R.id.base_info_value);

			mZhouTypeTextViewAX.setText("");
			mZhouNameTextViewAX.setText(getResources().getString(R.string.zhou_AX));
			mZhouValueTextViewAX.setText(TextUtils.float2String(0.0F) + " " + getResources().getString(R.string.zhou_unit_rad));

			mTableLayout.addView(mZhouChildViewAX);
			

			mZhouChildViewAY = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mZhouChildViewAY.setBackgroundResource(R.drawable.profile_text_item_bg_default);

			mZhouTypeTextViewAY = (TextView) mZhouChildViewAY.findViewById(R.id.base_info_type);
			mZhouNameTextViewAY = (TextView) mZhouChildViewAY.findViewById(R.id.base_info_name);
			mZhouValueTextViewAY = (TextView) mZhouChildViewAY.findViewById(R.id.base_info_value);

			mZhouTypeTextViewAY.setText("");
			mZhouNameTextViewAY.setText(getResources().getString(R.string.zhou_AY));
			mZhouValueTextViewAY.setText(TextUtils.float2String(0.0F) + " " + getResources().getString(R.string.zhou_unit_rad));

			mTableLayout.addView(mZhouChildViewAY);
			

			mZhouChildViewAZ = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);

			mZhouChildViewAZ.setBackgroundResource(R.drawable.profile_text_item_bg);

			mZhouTypeTextViewAZ = (TextView) mZhouChildViewAZ.findViewById(R.id.base_info_type);
			mZhouNameTextViewAZ = (TextView) mZhouChildViewAZ.findViewById(R.id.base_info_name);
			mZhouValueTextViewAZ = (TextView) mZhouChildViewAZ.findViewById(R.id.base_info_value);

			mZhouTypeTextViewAZ.setText("");
			mZhouNameTextViewAZ.setText(getResources().getString(R.string.zhou_AZ));
			mZhouValueTextViewAZ.setText(TextUtils.float2String(0.0F) + " " + getResources().getString(R.string.zhou_unit_rad));

			mTableLayout.addView(mZhouChildViewAZ);
			
			mZhouChildViewCalibrate = (TableRow) mLayoutInflater.inflate(R.layout.device_profile_base_info_item, null, false);
			mZhouChildViewCalibrate.setBackgroundResource(R.drawable.profile_text_item_bg_default);    
			
			mZhouNameTextViewCalibrate = (TextView) mZhouChildViewCalibrate.findViewById(R.id.base_info_name);
			mZhouAdjustButton = (Button) mZhouChildViewCalibrate.findViewById(R.id.base_info_btn);
			// The item layout's button is made visible only on this row.
			mZhouAdjustButton.setVisibility(View.VISIBLE);
			
			mZhouNameTextViewCalibrate.setText(getResources().getString(R.string.zhou_unit_adjust));
			
			// Starts a calibration run: state ADJUST_X6 makes the task call setX6Adjust, and while
			// it runs the OBD and six-axis callbacks drop readings, since they accept data only
			// for OBDDATA.
			mZhouAdjustButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCurrentState = ADJUST_X6;
					// Shows the loading indicator while calibration runs.
					isRefreshFirst = true;
					if (mQueryRealtimeFaultAsyncTask != null) {
						mQueryRealtimeFaultAsyncTask.cancel(true);
						mQueryRealtimeFaultAsyncTask = null;
					}

					mQueryRealtimeFaultAsyncTask = new QueryRealtimeFaultAsyncTask();
					mQueryRealtimeFaultAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), ADJUST_X6);
					
				}
			});
			
			mTableLayout.addView(mZhouChildViewCalibrate);
			
			// Matches the 16 rows added here, so fillItem adds none.
			count = 16;

		}
		
	}

	/**
	 * Runs on the Timer's own thread every PERIOD ms, the first run at once. Only on the realtime
	 * and server pages does it post to the UI thread, where the previous task is cancelled and a
	 * new one started for the current page. Any running timer is cancelled first so one timer
	 * schedules refreshes.
	 */
	public void startupRealtimeStateTimer() {
		if (mRealTimeStateTimer != null) {
			mRealTimeStateTimer.cancel();
			mRealTimeStateTimer = null;
		}

		mRealTimeStateTimer = new Timer();
		mRealTimeStateTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The IO page is kept current by receiveIOStatusInfo and the OBD page by its
				// callbacks, so the timer leaves them alone.
				if (mCurrentState == REALTIME || mCurrentState == SERVER) {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (mContext == null) {
								return; // the tab was left before this posted run came
							}
							if (mQueryRealtimeFaultAsyncTask != null) {
								mQueryRealtimeFaultAsyncTask.cancel(true);
								mQueryRealtimeFaultAsyncTask = null;
							}

							mQueryRealtimeFaultAsyncTask = new QueryRealtimeFaultAsyncTask();	
							// Queries the page shown: on the server page the server status is
							// fetched again, and the OBD feed is left off.
							mQueryRealtimeFaultAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), mCurrentState);
						}
					});
				}
			}
		}, 0, PERIOD);
	}

	/**
	 * Cancels the timer; Timer.cancel does not stop a run already in progress, which is why the
	 * posted runnable checks mContext.
	 */
	public void shutdownRealtimeStateTimer() {
		if (mRealTimeStateTimer != null) {
			mRealTimeStateTimer.cancel();
			mRealTimeStateTimer = null;
		}
	}

	/**
	 * Callbacks that return 0 without acting are events this table does not show; every callback
	 * here returns 0.
	 */
	@Override
	public int receiveEventStatusInfo(int nType, int nStatus, int channel) {
		return 0;
	}

	@Override
	public int receiveFrameData(int nChannel, int streamType, int frameCount, int byteUsed, int size, long lastUTCTime) {
		return 0;
	}

	@Override
	public int receiveHearbeatInfo(int status) {
		return 0;
	}

	/**
	 * Pushed IO data rebuilds the table only while the IO page is current.
	 */
	@Override
	public int receiveIOStatusInfo(IOInfo[] ioInfo, AccInfo accInfo, PluseInfo pluseInfo) {
		//更新IO页面
		if (mCurrentState == IOINTERFACE) {
			setIOStatus(ioInfo, accInfo, pluseInfo);
		}
		return 0;
	}

	@Override
	public int receiveParameter(String json3Para1, String json3Para2) {
		return 0;
	}

	@Override
	public int receivePlaybackInfo(String name, int nSize, String fileName) {
		return 0;
	}

	@Override
	public int receiveSessionInfo(int nSessionFlag, int nSessionState, String purl) {
		return 0;
	}

	@Override
	public int receiveTransData(byte[] data, int nDataLen) {
		return 0;
	}

	/**
	 * OBD data is shown only on the OBD page; during calibration mCurrentState is ADJUST_X6, so
	 * readings are dropped.
	 */
	@Override
	public int receiveOBDInfo(OBDInfo obdInfo) {
		if (mCurrentState == OBDDATA && obdInfo != null) {
			Log.d(TAG, "obdInfo.S=" + obdInfo.S + " obdInfo.R=" + obdInfo.R + " obdInfo.WT=" + obdInfo.WT + " obdInfo.T=" + obdInfo.T + " obdInfo.TY=" + obdInfo.TY
					+ " obdInfo.DL=" + obdInfo.DL + " obdInfo.DY=" + obdInfo.DY + " obdInfo.B=" + obdInfo.B
					+ " obdInfo.A=" + obdInfo.A);
			setOBDData(obdInfo, null);
		}
		return 0;
	}

	/**
	 * Logged only; no page shows GPS data.
	 */
	@Override
	public int receiveGPSInfo(SimpleGPSInfo gpsInfo) {
		Log.d(TAG, "gpsInfo.S=" + gpsInfo.S);
		return 0;
	}

	/**
	 * Six-axis data updates the axis rows only while the OBD page is current.
	 */
	@Override
	public int receiveX6Info(X6Info x6Info) {
		if (mCurrentState == OBDDATA &&  x6Info != null) {
			Log.d(TAG, "x6Info.X=" + x6Info.X + " x6Info.Y=" + x6Info.Y + " x6Info.Z=" + x6Info.Z + " x6Info.AX=" + x6Info.AX + " x6Info.AY=" + x6Info.AY + " x6Info.AZ=" + x6Info.AZ);
			setOBDData(null, x6Info);
		}

		return 0;
	}

	@Override
	public int receiveAccelerateInfo(AccelInfo accelInfo) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAccelFrame(int id, BlackBoxAccelFrame[] frames) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAlarmFrame(int id, BlackBoxAlarmFrame[] frames) {
		return 0;
	}

	@Override
	public int receiveBlackBoxGpsFrame(int id, BlackBoxGpsFrame[] frames) {
		return 0;
	}

	@Override
	public int receiveBlackBoxStateFrame(int id, BlackBoxStateFrame[] frames) {
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo pbInfo) {
		return 0;
	}

	@Override
	public int receivePunchCardInfo(PunchCardInfo punchCardInfo) {
		return 0;
	}

	@Override
	public int receiveSensorInfo(SensorInfo sensorInfo) {
		return 0;
	}

	@Override
	public int receiveStateInfo(StateInfo stateInfo) {
		return 0;
	}

	@Override
	public int receiveChnConfigInfo(int nChnID, String[] channelConfig) {
		return 0;
	}

	@Override
	public int receiveProxyMsgData(byte[] data, int nDataLen) {
		return 0;
	}

	/**
	 * Parses pushed status JSON with up to three parts: "S" gives voltage, temperature and speed
	 * for the state rows, "OS" lists oil sensors and "TH" temperature sensors, each queued and
	 * shown on the UI thread. An exception in one part skips the parts after it.
	 */
	@Override
	public int receiveUploadInfo(String data) {
		// A null or empty payload is ignored.
		if (data == null || "".equals(data)) {
			return 0;
		}

		Log.e("upload_info", data);

		JSONObject jsonNode;
		try {
			jsonNode = new JSONObject(data);
			if (jsonNode.has("S")) {
				JSONObject jsonS = jsonNode.getJSONObject("S");
				// Defaults of "0.0" make a missing field show as zero.
				String temp = "0.0";
				String tempTC = null;
				String tempTD = null;
				String v = "0.0";
				String s = "0.0";
				String sunit = null;

				if (jsonS.has("TC")) {
					tempTC = jsonS.getString("TC");
				}

				if (jsonS.has("TD")) {
					tempTD = jsonS.getString("TD");
				}

				// Temperature source: TC if present and non-zero, else TD if non-zero, else "0.0".
				// Example: TC "0" and TD "3125" give 31.25.
				if ( tempTC != null && !"".equals(tempTC) &&  Double.parseDouble(tempTC) !=0) {
					temp = tempTC;
				} else if (tempTD != null && !"".equals(tempTD) &&  Double.parseDouble(tempTD) !=0) {
					temp = tempTD;
				}

				if (jsonS.has("S")) {
					s = jsonS.getString("S");
				}

				if (jsonS.has("V")) {
					v = jsonS.getString("V");
				}

				// SU is passed on unchanged; setDeviceState turns it into the km or mi label.
				if (jsonS.has("SU")) {
					sunit = jsonS.getString("SU");
				}
				
				// With tempUnit 1 the temperature is converted to Fahrenheit before formatting,
				// which matches the Fahrenheit label setDeviceState then uses.
				if (1 == tempUnit) {
					// Voltage, temperature and speed arrive in hundredths. Example: V "2410" gives
					// 24.1 before retainTowDecimal formats it. A non-numeric V, S, TC or TD throws
					// NumberFormatException, which the handler below catches with JSONException.
					deviceStatus = new DeviceStatus(FormatAndTransitUtil.retainTowDecimal(Double.parseDouble(v) / 100.0), 
							FormatAndTransitUtil.retainTowDecimal(FormatAndTransitUtil.temperatureCToF(Double.parseDouble(temp) / 100.0)),
							FormatAndTransitUtil.retainTowDecimal(Double.parseDouble(s) / 100.0),sunit
							);	
				} else {
					deviceStatus = new DeviceStatus(FormatAndTransitUtil.retainTowDecimal(Double.parseDouble(v) / 100.0), 
							FormatAndTransitUtil.retainTowDecimal(Double.parseDouble(temp) / 100.0), 
							FormatAndTransitUtil.retainTowDecimal(Double.parseDouble(s) / 100.0),sunit
							);
				}
				// Stored on the application object so onCreateView of a new fragment can read it.
				myApp.setDeviceStatus(deviceStatus);
				setDeviceState(deviceStatus);
			}
			
			if (jsonNode.has("OS")) {
				// getString returns the JSON text of the value, which is then parsed as an array.
				JSONArray array = new JSONArray(jsonNode.getString("OS"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject node = array.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();

					if (node.has("SID")) {
						map.put("SID", node.getString("SID"));
					}

					if (node.has("OIL")) {
						map.put("OIL", node.getString("OIL"));
					}

					if (node.has("AD")) {
						map.put("AD", node.getString("AD"));
					}

					if (node.has("PER")) {
						map.put("PER", node.getString("PER"));
					}

					if (node.has("VER")) {
						map.put("VER", node.getString("VER"));
					}

					// Entries with none of the known keys are dropped so they add no row.
					if (!map.isEmpty()) {
						mOilData.add(map);
					}
				}
				// Posts the queued readings to the UI thread, where the list is cleared after
				// display.
				setOilState();
			}
			
			if (jsonNode.has("TH")) {
				// Parsed the same way as "OS", keeping only SID, THS, TV and HV.
				JSONArray array = new JSONArray(jsonNode.getString("TH"));
				for (int i = 0; i < array.length(); i++) {
					JSONObject node = array.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();

					if (node.has("SID")) {
						map.put("SID", node.getString("SID"));
					}

					if (node.has("THS")) {
						map.put("THS", node.getString("THS"));
					}

					if (node.has("TV")) {
						map.put("TV", node.getString("TV"));
					}

					if (node.has("HV")) {
						map.put("HV", node.getString("HV"));
					}

					if (!map.isEmpty()) {
						mTempData.add(map);
					}
				}
				setTempState();
			}
			

		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}

		return 0;
	}

	@Override
	public int receiveMediaTaskStop(String data) {
		return 0;
	}

}
