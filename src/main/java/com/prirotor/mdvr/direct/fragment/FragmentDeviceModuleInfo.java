/*
 * Shows the hardware module state reported by a connected device: 3G and 4G cellular modems,
 * Wi‑Fi, GPS/BD positioning, Bluetooth, UPS battery and up to two serial ports. onCreateView binds
 * every label and table row, adjusts rows for the device main and sub type held by the application
 * object, calls resetView("all") so both cellular sections start hidden, and then starts
 * QueryDeviceModuleAsyncTask. The task fetches a DevOpsEntity off the UI thread. In onPostExecute
 * it falls back to the copy cached in MyApp when the fresh result is null, caches a fresh one, and
 * passes each sub-entity to set* helpers that turn numeric codes into strings and icons. g3exist
 * and g4exist are written by the module-status helpers and read by the version helpers and
 * resetView, so the module status has to be applied before those calls.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IProfilebiz;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.common.DeviceMainType;
import com.prirotor.mdvr.direct.common.DeviceSubType;
import com.prirotor.mdvr.direct.entity.BDStateEntity;
import com.prirotor.mdvr.direct.entity.BluetoothEntity;
import com.prirotor.mdvr.direct.entity.DevOpsEntity;
import com.prirotor.mdvr.direct.entity.GpsStateEntity;
import com.prirotor.mdvr.direct.entity.SerialEntity;
import com.prirotor.mdvr.direct.entity.SerialPortEntity;
import com.prirotor.mdvr.direct.entity.ThreeGEntity;
import com.prirotor.mdvr.direct.entity.UPSStateEntity;
import com.prirotor.mdvr.direct.entity.WifiStateEntity;

/**
 * Use the {@link FragmentDeviceModuleInfo#newInstance} factory method to create
 * an instance of this fragment.
 * 
 */
public class FragmentDeviceModuleInfo extends Fragment {

	/**
	 * Keys for the two arguments that newInstance writes and onCreate reads back.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Gates only the info-level logs; the warning and error logs in this class always run.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "FragmentDeviceModuleInfo";
	/**
	 * Set to the hosting activity in onAttach and cleared in onDetach. Because the field is
	 * static, every instance of this fragment shares it. onCreate, the task callbacks and
	 * onDestroyView cast it to Activity or MainActivity, so they rely on the fragment being
	 * attached.
	 */
	private static Context mContext;

	private Fragment mParentFragment;
	/**
	 * Written by doInBackground on the worker thread and read in onPostExecute. If the query
	 * leaves it null, onPostExecute replaces it with the entity cached in MyApp.
	 */
	private DevOpsEntity mDevOpsEntity;
	/**
	 * Performs the device query that doInBackground runs.
	 */
	private final IProfilebiz profilebiz = new ProfileImpl();

	// 3G module variable
	private TextView m3GModuleTypeTextView;
	private TextView m3GModuleSimCardStatusTextView;
	private TextView m3GModuleStatusTextview;
	private ImageView m3GModuleSignalImageView;
	private TextView m3GModuleDialStatusTextView;
	private TextView m3GModuleIpAddressTextView;
	private TextView m3GModuleVersionInfoTextView;
	private TextView m3GModuleIMEITextView, m3GModuleIMSITextView;
	/**
	 * The IMEI and IMSI rows are kept as plain View. set3GIMEI and set3GIMSI show them only when
	 * the SIM status is 1 to 3.
	 */
	private View m3GModuleIMEITableRow, m3GModuleIMSITableRow;
	
	/**
	 * These rows are switched between VISIBLE and GONE by resetView and the device-type branch in
	 * onCreateView, and restriped with alternating backgrounds.
	 */
	private TableRow m3GModuleTypeTableRow, m3GModuleSimCardStatusTablerow;
	private TableRow m3GModuleStatusTablerow, m3GModuleSignalTableRow;
	private TableRow m3GModuleDialStatusTableRow, m3GModuleVersionInfoTableRow;
	

	// 4G module variable
	private TextView m4GModuleSimCardStatusTextView;
	private TextView m4GModuleTypeTextView;
	private TextView m4GModuleStatusTextview;
	private ImageView m4GModuleSignalImageView;
	private TextView m4GModuleDialStatusTextView;
	private TextView m4GModuleVersionInfoTextView;
	private TextView m4GModuleIMEITextView, m4GModuleIMSITextView;
	private View m4GModuleIMEITableRow, m4GModuleIMSITableRow;
	
	private TableRow m4GModuleTypeTableRow, m4GModuleSimCardStatusTablerow;
	private TableRow m4GModuleStatusTablerow, m4GModuleSignalTableRow;
	private TableRow m4GModuleDialStatusTableRow, m4GModuleVersionInfoTableRow;

	// Wifi module variable
	private TextView mWifiModuleStatusTextView;
	private ImageView mWifiModuleSignalImageView;
	private TableRow mWifiModuleStatusTableRow, mWifiModuleSignalTableRow;
	/**
	 * Filler rows. This class only ever sets them VISIBLE, in the "all" case of resetView and in
	 * the X7 SV branch; their other state comes from the layout.
	 */
	private TableRow mFillItem1TableRow, mFillItem2TableRow;
	

	// GPS module variable
	private TextView mGPSModuleStatusTextView;
	private TextView mGPSModuleSourceTextView;
	private TextView mGPSModuleSatellitesNumberTextVeiw;
	
	// GPS module variable
	private TableRow mGPSModuleStatusTableRow, mGPSModuleSourceTableRow;
	private TableRow mGPSModuleNumberTableRow;
	
	// bluetooth module variable
	private TextView mMoudleBluetoothStatusTextView;
	private TextView mMoudleBluetoothNameTextView;
	private TextView mMoudleBluetoothConnectStatusTextView;
	
	// ups module variable
	private TextView mMoudleUPSStatusTextView;
	private TextView mMoudleUPSVoltageTextView;
	
	// serialport module variable
	private TextView mMoudleSerialStatusTextView;
	private TextView mMoudleSerial2StatusTextView;
	
	private TextView mMoudleSerialnameTextView;
	private TextView mMoudleSerial2nameTextView;
	
	/**
	 * Row for the second serial port. setSerialModuleStatus shows it when the port count is above
	 * one and hides it otherwise.
	 */
	private TableRow mSerialPort2TableRow;

	/**
	 * Both flags start false. A module status of 1 sets one to true and a status of 2 sets it to
	 * false; any other status leaves it as it was. resetView and set3GVersionInfo/set4GVersionInfo
	 * read them to decide whether the version row is shown.
	 */
	private boolean g3exist = false;
	private boolean g4exist = false;


	private String mParam1;
	private String mParam2;

	/**
	 * Kept so onDestroyView can cancel the query. It is set to null afterwards, and a new view
	 * creates a fresh task.
	 */
	private QueryDeviceModuleAsyncTask mQueryDeviceModuleAsyncTask;

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment FragmentDeviceModuleInfo.
	 */
	public static FragmentDeviceModuleInfo newInstance(String param1,
			String param2) {
		FragmentDeviceModuleInfo fragment = new FragmentDeviceModuleInfo();
		// The values go into the arguments Bundle rather than constructor fields because the
		// framework re-creates fragments through the empty constructor and restores only their
		// arguments.
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Assigned in onCreate from the activity held in mContext. onPostExecute reads and writes the
	 * cached DevOpsEntity through it.
	 */
	private MyApp myApp;

	/**
	 * The framework needs this no-argument constructor to re-create the fragment.
	 */
	public FragmentDeviceModuleInfo() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments is null when the fragment was built with the constructor instead of
		// newInstance; in that case both params stay null.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Depends on mContext having been set in onAttach, which the framework calls before
		// onCreate.
		myApp = (MyApp) ((Activity) mContext).getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.device_profile_module_info,
				container, false);

		// Each id must exist in device_profile_module_info. findViewById returns null for a
		// missing id, and the later setText or setVisibility on that field would then throw.
		m3GModuleTypeTextView = (TextView) v
				.findViewById(R.id.three_g_module_type_textview);
		m3GModuleStatusTextview = (TextView) v
				.findViewById(R.id.three_g_module_status_textview);
		m3GModuleSimCardStatusTextView = (TextView) v
				.findViewById(R.id.three_sim_card_status_textview);
		m3GModuleSignalImageView = (ImageView) v
				.findViewById(R.id.three_g_module_signal_imageview);
		m3GModuleDialStatusTextView = (TextView) v
				.findViewById(R.id.three_g_module_dial_status_textview);
		m3GModuleVersionInfoTextView = (TextView) v
				.findViewById(R.id.three_g_module_version_info_textview);
		m3GModuleIpAddressTextView = (TextView) v
				.findViewById(R.id.three_g_module_ip_address_textview);
		m3GModuleIMEITableRow = v
				.findViewById(R.id.three_g_module_imei_tablerow);
		m3GModuleIMEITextView = (TextView) v
				.findViewById(R.id.three_g_module_imei_textview);
		m3GModuleIMSITableRow = v
				.findViewById(R.id.three_g_module_imsi_tablerow);
		m3GModuleIMSITextView = (TextView) v
				.findViewById(R.id.three_g_module_imsi_textview);

		m4GModuleTypeTextView = (TextView) v
				.findViewById(R.id.four_g_module_type_textview);
		m4GModuleStatusTextview = (TextView) v
				.findViewById(R.id.four_g_module_status_textview);
		m4GModuleSimCardStatusTextView = (TextView) v
				.findViewById(R.id.four_sim_card_status_textview);
		m4GModuleSignalImageView = (ImageView) v
				.findViewById(R.id.four_g_module_signal_imageview);
		m4GModuleDialStatusTextView = (TextView) v
				.findViewById(R.id.four_g_module_dial_status_textview);
		m4GModuleVersionInfoTextView = (TextView) v
				.findViewById(R.id.four_g_module_version_info_textview);
		m4GModuleIMEITableRow = v
				.findViewById(R.id.four_g_module_imei_tablerow);
		m4GModuleIMEITextView = (TextView) v
				.findViewById(R.id.four_g_module_imei_textview);
		m4GModuleIMSITableRow = v
				.findViewById(R.id.four_g_module_imsi_tablerow);
		m4GModuleIMSITextView = (TextView) v
				.findViewById(R.id.four_g_module_imsi_textview);

		mWifiModuleStatusTextView = (TextView) v
				.findViewById(R.id.wifi_module_status_textview);
		mWifiModuleSignalImageView = (ImageView) v
				.findViewById(R.id.wifi_module_signal_imageview);

		mGPSModuleStatusTextView = (TextView) v
				.findViewById(R.id.gps_module_status_textview);
		mGPSModuleSourceTextView = (TextView) v
				.findViewById(R.id.gps_module_source_textview);
		mGPSModuleSatellitesNumberTextVeiw = (TextView) v
				.findViewById(R.id.gps_satellites_number_textview);
		
		mMoudleBluetoothStatusTextView = (TextView) v
				.findViewById(R.id.bluetooth_module_status_textview);
		mMoudleBluetoothConnectStatusTextView = (TextView) v
				.findViewById(R.id.bluetooth_connect_state_textview);
		mMoudleBluetoothNameTextView = (TextView) v
				.findViewById(R.id.bluetooth_local_name_textview);
		
		mMoudleUPSStatusTextView = (TextView) v
				.findViewById(R.id.battery_module_status_textview);
		mMoudleUPSVoltageTextView = (TextView) v
				.findViewById(R.id.battery_voltage_textview);
		
		mMoudleSerialStatusTextView = (TextView) v
				.findViewById(R.id.serialport_connectstatus_textview);
		mMoudleSerialnameTextView = (TextView) v
				.findViewById(R.id.serialport_name_textview);
		
		mMoudleSerial2StatusTextView = (TextView) v
				.findViewById(R.id.serialport2_connectstatus_textview);
		mMoudleSerial2nameTextView = (TextView) v
				.findViewById(R.id.serialport2_name_textview);
		
		mSerialPort2TableRow = (TableRow) v.findViewById(R.id.serialport_module_status2_tablerow);

		m3GModuleTypeTableRow = (TableRow) v.findViewById(R.id.three_g_module_type_tablerow);
		m3GModuleStatusTablerow = (TableRow) v.findViewById(R.id.three_g_module_status_tablerow);
		m3GModuleSimCardStatusTablerow = (TableRow) v.findViewById(R.id.three_sim_card_status_tablerow);
		m3GModuleSignalTableRow = (TableRow) v.findViewById(R.id.three_g_module_signal_tablerow);
		m3GModuleDialStatusTableRow = (TableRow) v.findViewById(R.id.three_g_module_dial_status_tablerow);
		m3GModuleVersionInfoTableRow = (TableRow) v.findViewById(R.id.three_g_module_version_info_tablerow);
		
		m4GModuleTypeTableRow = (TableRow) v.findViewById(R.id.four_g_module_type_tablerow);
		m4GModuleStatusTablerow = (TableRow) v.findViewById(R.id.four_g_module_status_tablerow);
		m4GModuleSimCardStatusTablerow = (TableRow) v.findViewById(R.id.four_sim_card_status_tablerow);
		m4GModuleSignalTableRow = (TableRow) v.findViewById(R.id.four_g_module_signal_tablerow);
		m4GModuleDialStatusTableRow = (TableRow) v.findViewById(R.id.four_g_module_dial_status_tablerow);
		m4GModuleVersionInfoTableRow = (TableRow) v.findViewById(R.id.four_g_module_version_info_tablerow);
		
		mWifiModuleStatusTableRow = (TableRow) v.findViewById(R.id.wifi_module_status_tablerow);
		mWifiModuleSignalTableRow = (TableRow) v.findViewById(R.id.wifi_module_signal_tablerow);
		
		mGPSModuleStatusTableRow = (TableRow) v.findViewById(R.id.gps_module_status_tablerow);
		mGPSModuleSourceTableRow = (TableRow) v.findViewById(R.id.gps_module_source_tablerow);
		mGPSModuleNumberTableRow = (TableRow) v.findViewById(R.id.gps_satellites_number_tablerow);
		
		mFillItem1TableRow = (TableRow) v.findViewById(R.id.fill_item_1_tablerow);
		mFillItem2TableRow = (TableRow) v.findViewById(R.id.fill_item_2_tablerow);
		
		// For main type X3, the 4G rows are hidden and the Wi‑Fi and GPS rows are restriped. For
		// X7_I with sub type X7_SV, both cellular sections are hidden and the filler rows are
		// shown. Any other type keeps the layout as inflated. resetView("all") below then hides
		// both cellular sections anyway, until onPostExecute chooses the final layout.
		MyApp app = (MyApp)getActivity().getApplication();
		if (app.getDeviceMainType() == DeviceMainType.X3.getValue()) {
			if (DEBUG) Log.i(TAG, "device main model X3");
			m4GModuleTypeTableRow.setVisibility(View.GONE);
			m4GModuleStatusTablerow.setVisibility(View.GONE);
			m4GModuleSimCardStatusTablerow.setVisibility(View.GONE);
			m4GModuleSignalTableRow.setVisibility(View.GONE);
			m4GModuleDialStatusTableRow.setVisibility(View.GONE);
			m3GModuleVersionInfoTableRow.setVisibility(View.GONE);
			m4GModuleIMEITableRow.setVisibility(View.GONE);
			m4GModuleIMSITableRow.setVisibility(View.GONE);
			// Switches between the default and plain item backgrounds so the rows left under the
			// hidden cellular block still alternate.
			mWifiModuleStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
			mWifiModuleSignalTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
			mGPSModuleStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
			mGPSModuleNumberTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
		} else if (app.getDeviceMainType() == DeviceMainType.X7_I.getValue()) {
			if (DEBUG) Log.i(TAG, "device main model X7");
			if (app.getDeviceSubType() == DeviceSubType.X7_SV.getValue()) {
				if (DEBUG) Log.i(TAG, "device sub model SV");
				m3GModuleTypeTableRow.setVisibility(View.GONE);
				m3GModuleStatusTablerow.setVisibility(View.GONE);
				m3GModuleSimCardStatusTablerow.setVisibility(View.GONE);
				m3GModuleSignalTableRow.setVisibility(View.GONE);
				m3GModuleDialStatusTableRow.setVisibility(View.GONE);
				m3GModuleVersionInfoTableRow.setVisibility(View.GONE);
				m3GModuleIMEITableRow.setVisibility(View.GONE);
				m3GModuleIMSITableRow.setVisibility(View.GONE);
				
				m4GModuleTypeTableRow.setVisibility(View.GONE);
				m4GModuleStatusTablerow.setVisibility(View.GONE);
				m4GModuleSimCardStatusTablerow.setVisibility(View.GONE);
				m4GModuleSignalTableRow.setVisibility(View.GONE);
				m4GModuleDialStatusTableRow.setVisibility(View.GONE);
				m4GModuleVersionInfoTableRow.setVisibility(View.GONE);
				m4GModuleIMEITableRow.setVisibility(View.GONE);
				m4GModuleIMSITableRow.setVisibility(View.GONE);
				mFillItem1TableRow.setVisibility(View.VISIBLE);
				mFillItem2TableRow.setVisibility(View.VISIBLE);
			}
		}
		
		// Both cellular sections start hidden and the fillers start shown, because it is not yet
		// known which modems will report.
		resetView("all");

		mQueryDeviceModuleAsyncTask = new QueryDeviceModuleAsyncTask();
		// Runs the task on the executor supplied by BaseBiz instead of AsyncTask's default one.
		mQueryDeviceModuleAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());

		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mQueryDeviceModuleAsyncTask != null) {
			// cancel(true) interrupts the worker thread if it is still running. A cancelled
			// AsyncTask calls onCancelled instead of onPostExecute, so the result is not written
			// into the views of the destroyed layout, and the loading indicator is hidden here.
			((MainActivity) mContext).unLoad(mQueryDeviceModuleAsyncTask);
			mQueryDeviceModuleAsyncTask.cancel(true);
			// Clearing the handle keeps a later call from cancelling or unloading the same task
			// again.
			mQueryDeviceModuleAsyncTask = null;
		}
	}

	/**
	 * model names the cellular entity that is missing. "g3" means there is no 3G entity, so the 3G
	 * rows hide and the 4G rows show. "g4" is the opposite. "all" means both are missing: both
	 * sections hide and the fillers show. "none" means both are present and both sections show.
	 * Any other string changes nothing. For example, onPostExecute calls resetView("g3") when only
	 * a 4G entity arrived. The IMEI and IMSI rows are not made visible here; only the set*IMEI and
	 * set*IMSI helpers do that.
	 */
	public void resetView(String model) {
		if ("g3".equals(model)) {
			m3GModuleTypeTableRow.setVisibility(View.GONE);
			m3GModuleStatusTablerow.setVisibility(View.GONE);
			m3GModuleSimCardStatusTablerow.setVisibility(View.GONE);
			m3GModuleSignalTableRow.setVisibility(View.GONE);
			m3GModuleDialStatusTableRow.setVisibility(View.GONE);
			m3GModuleVersionInfoTableRow.setVisibility(View.GONE);
			
			
			m4GModuleTypeTableRow.setVisibility(View.VISIBLE);
			m4GModuleStatusTablerow.setVisibility(View.VISIBLE);
			m4GModuleSimCardStatusTablerow.setVisibility(View.VISIBLE);
			m4GModuleSignalTableRow.setVisibility(View.VISIBLE);
			m4GModuleDialStatusTableRow.setVisibility(View.VISIBLE);
			// The 4G version row shows only when set4GModuleStatus has seen status 1.
			if (g4exist) {
				m4GModuleVersionInfoTableRow.setVisibility(View.VISIBLE);
			} else {
				m4GModuleVersionInfoTableRow.setVisibility(View.GONE);
			}
			
			// With the 3G block gone, the 4G block moves to the top and is restriped so its rows
			// alternate from the first one.
			m4GModuleTypeTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
			m4GModuleStatusTablerow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
			m4GModuleSimCardStatusTablerow.setBackgroundResource(R.drawable.profile_text_item_bg);
			m4GModuleSignalTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
			m4GModuleDialStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
			m4GModuleVersionInfoTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
			m4GModuleIMEITableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
			m4GModuleIMSITableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
			
			// Restripes the Wi‑Fi and GPS rows the same way in both single-modem cases.
			mWifiModuleStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
			mWifiModuleSignalTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
			mGPSModuleStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
			mGPSModuleSourceTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
			mGPSModuleNumberTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
		} else if ("g4".equals(model)) {
			m3GModuleTypeTableRow.setVisibility(View.VISIBLE);
			m3GModuleStatusTablerow.setVisibility(View.VISIBLE);
			m3GModuleSimCardStatusTablerow.setVisibility(View.VISIBLE);
			m3GModuleSignalTableRow.setVisibility(View.VISIBLE);
			m3GModuleDialStatusTableRow.setVisibility(View.VISIBLE);
			if (g3exist) {
				m3GModuleVersionInfoTableRow.setVisibility(View.VISIBLE);
			} else {
				m3GModuleVersionInfoTableRow.setVisibility(View.GONE);
			}
			
			m4GModuleTypeTableRow.setVisibility(View.GONE);
			m4GModuleStatusTablerow.setVisibility(View.GONE);
			m4GModuleSimCardStatusTablerow.setVisibility(View.GONE);
			m4GModuleSignalTableRow.setVisibility(View.GONE);
			m4GModuleDialStatusTableRow.setVisibility(View.GONE);
			m4GModuleVersionInfoTableRow.setVisibility(View.GONE);
			m4GModuleIMEITableRow.setVisibility(View.GONE);
			m4GModuleIMSITableRow.setVisibility(View.GONE);
			
			mWifiModuleStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
			mWifiModuleSignalTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
			mGPSModuleStatusTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
			mGPSModuleSourceTableRow.setBackgroundResource(R.drawable.profile_text_item_bg);
			mGPSModuleNumberTableRow.setBackgroundResource(R.drawable.profile_text_item_bg_default);
		} else if ("all".equals(model)) {
			if (DEBUG) Log.i(TAG, "device sub model SV");
			m3GModuleTypeTableRow.setVisibility(View.GONE);
			m3GModuleStatusTablerow.setVisibility(View.GONE);
			m3GModuleSimCardStatusTablerow.setVisibility(View.GONE);
			m3GModuleSignalTableRow.setVisibility(View.GONE);
			m3GModuleDialStatusTableRow.setVisibility(View.GONE);
			m3GModuleVersionInfoTableRow.setVisibility(View.GONE);
			m3GModuleIMEITableRow.setVisibility(View.GONE);
			m3GModuleIMSITableRow.setVisibility(View.GONE);
			
			m4GModuleTypeTableRow.setVisibility(View.GONE);
			m4GModuleStatusTablerow.setVisibility(View.GONE);
			m4GModuleSimCardStatusTablerow.setVisibility(View.GONE);
			m4GModuleSignalTableRow.setVisibility(View.GONE);
			m4GModuleDialStatusTableRow.setVisibility(View.GONE);
			m4GModuleVersionInfoTableRow.setVisibility(View.GONE);
			m4GModuleIMEITableRow.setVisibility(View.GONE);
			m4GModuleIMSITableRow.setVisibility(View.GONE);
			mFillItem1TableRow.setVisibility(View.VISIBLE);
			mFillItem2TableRow.setVisibility(View.VISIBLE);
		} else if ("none".equals(model)) {
			// Both modems are present: both sections show, and row backgrounds are left as they
			// were.
			m3GModuleTypeTableRow.setVisibility(View.VISIBLE);
			m3GModuleStatusTablerow.setVisibility(View.VISIBLE);
			m3GModuleSimCardStatusTablerow.setVisibility(View.VISIBLE);
			m3GModuleSignalTableRow.setVisibility(View.VISIBLE);
			m3GModuleDialStatusTableRow.setVisibility(View.VISIBLE);
			if (g3exist) {
				m3GModuleVersionInfoTableRow.setVisibility(View.VISIBLE);
			} else {
				m3GModuleVersionInfoTableRow.setVisibility(View.GONE);
			}
			
			m4GModuleTypeTableRow.setVisibility(View.VISIBLE);
			m4GModuleStatusTablerow.setVisibility(View.VISIBLE);
			m4GModuleSimCardStatusTablerow.setVisibility(View.VISIBLE);
			m4GModuleSignalTableRow.setVisibility(View.VISIBLE);
			m4GModuleDialStatusTableRow.setVisibility(View.VISIBLE);
			if (g4exist) {
				m4GModuleVersionInfoTableRow.setVisibility(View.VISIBLE);
			} else {
				m4GModuleVersionInfoTableRow.setVisibility(View.GONE);
			}
		}
	}

	public void setParentFragment(Fragment parent) {
		mParentFragment = parent;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	/**
	 * Maps the network type code to a label. Codes 0 to 5 each get their own name, 6 and 7 both
	 * show "LTE", and 255 shows the unknown string. Any other code leaves the previous text, so
	 * type 9 keeps whatever was there. onPostExecute calls this only when the module status is 1.
	 */
	private void set3GNetType(int type) {
		switch (type) {
		case 0:
			m3GModuleTypeTextView.setText("GPRS");
			break;
		case 1:
			m3GModuleTypeTextView.setText("CDMA");
			break;
		case 2:
			m3GModuleTypeTextView.setText("EVDO");
			break;
		case 3:
			m3GModuleTypeTextView.setText("WCDMA");
			break;
		case 4:
			m3GModuleTypeTextView.setText("EDGE");
			break;
		case 5:
			m3GModuleTypeTextView.setText("TDSCDMA");
			break;
		case 6:
		case 7:
			m3GModuleTypeTextView.setText("LTE");
			break;
		case 255:
			m3GModuleTypeTextView.setText(R.string.unknown);
			break;

		default:
			break;
		}
	}

	/**
	 * Same mapping as set3GNetType, applied to the 4G type label.
	 */
	private void set4GNetType(int type) {
		switch (type) {
		case 0:
			m4GModuleTypeTextView.setText("GPRS");
			break;
		case 1:
			m4GModuleTypeTextView.setText("CDMA");
			break;
		case 2:
			m4GModuleTypeTextView.setText("EVDO");
			break;
		case 3:
			m4GModuleTypeTextView.setText("WCDMA");
			break;
		case 4:
			m4GModuleTypeTextView.setText("EDGE");
			break;
		case 5:
			m4GModuleTypeTextView.setText("TDSCDMA");
			break;
		case 6:
		case 7:
			m4GModuleTypeTextView.setText("LTE");
			break;
		case 255:
			m4GModuleTypeTextView.setText(R.string.unknown);
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * status EXIST = 1; UNEXIST = 2;
	 */
	private void set3GModuleStatus(int status) {
		// Any status other than 1 or 2 leaves both the label and g3exist untouched.
		if (status == 1) {
			m3GModuleStatusTextview.setText(com.garritix.timeline.R.string.exist);
			g3exist = true;
		} else if (status == 2) {
			m3GModuleStatusTextview.setText(R.string.not_exist);
			g3exist = false;
		}
	}

	private void set4GModuleStatus(int status) {
		// Same rule for the 4G flag: only 1 and 2 change it.
		if (status == 1) {
			m4GModuleStatusTextview.setText(com.garritix.timeline.R.string.exist);
			g4exist = true;
		} else if (status == 2) {
			m4GModuleStatusTextview.setText(R.string.not_exist);
			g4exist = false;
		}
	}

	/**
	 * netmode chooses the icon family: 3 gives the 3G icons, 4 the 4G icons, and 0, 1 or any other
	 * value the mixed icons. For example, netmode 4 with signal 3 shows profile_icon_4g_3, and
	 * netmode 2 with signal 3 shows profile_icon_mix_3.
	 */
	private void setModuleSignal(ImageView imgView, int signal, int netmode) {
		if (netmode == 0 || netmode == 1) {
			setMixModuleSignal(imgView, signal);
		} else if (netmode == 3) {
			set3GModuleSignal(imgView, signal);
		} else if (netmode == 4) {
			set4GModuleSignal(imgView, signal);
		} else {
			setMixModuleSignal(imgView, signal);
		}
	}

	/**
	 * Signal levels 1 to 5 each pick one icon. Level 0 or an out-of-range value keeps the image
	 * already in the view.
	 */
	private void setMixModuleSignal(ImageView imgView, int signal) {
		switch (signal) {
		case 1:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_mix_1));
			break;
		case 2:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_mix_2));
			break;
		case 3:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_mix_3));
			break;
		case 4:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_mix_4));
			break;
		case 5:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_mix_5));
			break;

		default:
			break;
		}
	}

	/**
	 * Same 1 to 5 level mapping as setMixModuleSignal, using the 3G icon set.
	 */
	private void set3GModuleSignal(ImageView imgView, int signal) {
		switch (signal) {
		case 1:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_3g_1));
			break;
		case 2:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_3g_2));
			break;
		case 3:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_3g_3));
			break;
		case 4:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_3g_4));
			break;
		case 5:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_3g_5));
			break;

		default:
			break;
		}
	}

	/**
	 * Same 1 to 5 level mapping, using the 4G icon set.
	 */
	private void set4GModuleSignal(ImageView imgView, int signal) {
		switch (signal) {
		case 1:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_4g_1));
			break;
		case 2:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_4g_2));
			break;
		case 3:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_4g_3));
			break;
		case 4:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_4g_4));
			break;
		case 5:
			imgView.setImageDrawable(getResources().getDrawable(
					R.drawable.profile_icon_4g_5));
			break;

		default:
			break;
		}
	}

	/**
	 * Status 0 shows not-exist and leaves the IMEI and IMSI rows hidden. Statuses 1, 2 and 3 set
	 * their own label and also reveal both identity rows. Other values change nothing. The caller
	 * passes the entity's getSim value as imsi.
	 */
	private void set3GSIMStatus(int status, String imei, String imsi) {
		switch (status) {
		case 0:
			m3GModuleSimCardStatusTextView.setText(getResources().getString(
					R.string.not_exist));
			break;
		case 1:
			m3GModuleSimCardStatusTextView.setText(getResources().getString(
					com.garritix.timeline.R.string.exist));
			set3GIMEI(imei);
			set3GIMSI(imsi);
			break;
		case 2:
			m3GModuleSimCardStatusTextView.setText(getResources().getString(
					R.string.unvalid));
			set3GIMEI(imei);
			set3GIMSI(imsi);
			break;
		case 3:
			m3GModuleSimCardStatusTextView.setText(getResources().getString(
					R.string.valid));
			set3GIMEI(imei);
			set3GIMSI(imsi);
			break;

		default:
			break;
		}
	}

	/**
	 * Mirrors set3GSIMStatus for the 4G labels and identity rows.
	 */
	private void set4GSIMStatus(int status, String imei, String imsi) {
		switch (status) {
		case 0:
			m4GModuleSimCardStatusTextView.setText(getResources().getString(
					R.string.not_exist));
			break;
		case 1:
			m4GModuleSimCardStatusTextView.setText(getResources().getString(
					com.garritix.timeline.R.string.exist));
			set4GIMEI(imei);
			set4GIMSI(imsi);
			break;
		case 2:
			m4GModuleSimCardStatusTextView.setText(getResources().getString(
					R.string.unvalid));
			set4GIMEI(imei);
			set4GIMSI(imsi);
			break;
		case 3:
			m4GModuleSimCardStatusTextView.setText(getResources().getString(
					R.string.valid));
			set4GIMEI(imei);
			set4GIMSI(imsi);
			break;

		default:
			break;
		}
	}

	/**
	 * Dial codes 0 to 5 map to unknown, dialing, success, failed, auth failed and stopped. Any
	 * other code leaves the label as it was.
	 */
	private void set3GDialStatus(int status) {
		switch (status) {
		case 0:
			m3GModuleDialStatusTextView.setText(getResources().getString(
					R.string.unknown));
			break;
		case 1:
			m3GModuleDialStatusTextView.setText(getResources().getString(
					R.string.dialing));
			break;
		case 2:
			m3GModuleDialStatusTextView.setText(getResources().getString(
					R.string.dial_suceess));
			break;
		case 3:
			m3GModuleDialStatusTextView.setText(getResources().getString(
					R.string.dial_failed));
			break;
		case 4:
			m3GModuleDialStatusTextView.setText(getResources().getString(
					R.string.auth_failed));
			break;
		case 5:
			m3GModuleDialStatusTextView.setText(getResources().getString(
					R.string.dial_stoped));
			break;

		default:
			break;
		}
	}

	/**
	 * Same dial-code mapping as set3GDialStatus, applied to the 4G label.
	 */
	private void set4GDialStatus(int status) {
		switch (status) {
		case 0:
			m4GModuleDialStatusTextView.setText(getResources().getString(
					R.string.unknown));
			break;
		case 1:
			m4GModuleDialStatusTextView.setText(getResources().getString(
					R.string.dialing));
			break;
		case 2:
			m4GModuleDialStatusTextView.setText(getResources().getString(
					R.string.dial_suceess));
			break;
		case 3:
			m4GModuleDialStatusTextView.setText(getResources().getString(
					R.string.dial_failed));
			break;
		case 4:
			m4GModuleDialStatusTextView.setText(getResources().getString(
					R.string.auth_failed));
			break;
		case 5:
			m4GModuleDialStatusTextView.setText(getResources().getString(
					R.string.dial_stoped));
			break;

		default:
			break;
		}
	}

	private void set3GVersionInfo(String version) {
		// A non-empty version string is shown as is. Otherwise the exist text is shown if g3exist
		// is set, or else the row is hidden. onPostExecute calls set3GModuleStatus first, so the
		// flag reflects this result whenever the status was 1 or 2.
		if (version != null && !"".equals(version))
		{
			m3GModuleVersionInfoTextView.setText(version);
		}
		else if (g3exist) {
			m3GModuleVersionInfoTextView.setText(getString(com.garritix.timeline.R.string.exist));
		} else {
			m3GModuleVersionInfoTableRow.setVisibility(View.GONE);
		}

	}

	private void set4GVersionInfo(String version) {
		// Same three-way choice as set3GVersionInfo, using g4exist and the 4G row.
		if (version != null && !"".equals(version))
		{
			m4GModuleVersionInfoTextView.setText(version);
		}
		else if (g4exist) {
			m4GModuleVersionInfoTextView.setText(getString(com.garritix.timeline.R.string.exist));
		} else {
			m4GModuleVersionInfoTableRow.setVisibility(View.GONE);
		}
	}
	
	private void set3GIMEI(String imei) {
		// Reveals the row that resetView("all") hid at startup.
		m3GModuleIMEITableRow.setVisibility(View.VISIBLE);
		m3GModuleIMEITextView.setText(imei);

	}

	private void set4GIMEI(String imei) {
		m4GModuleIMEITableRow.setVisibility(View.VISIBLE);
		m4GModuleIMEITextView.setText(imei);

	}

	private void set3GIMSI(String imsi) {
		m3GModuleIMSITableRow.setVisibility(View.VISIBLE);
		m3GModuleIMSITextView.setText(imsi);
	}

	private void set4GIMSI(String imsi) {
		m4GModuleIMSITableRow.setVisibility(View.VISIBLE);
		m4GModuleIMSITextView.setText(imsi);

	}

	/**
	 * 0 shows not-exist, 1 exist and 2 unopened. Any other value keeps the previous text.
	 */
	private void setWifiModuleStatus(int status) {
		if (status == 0) {
			mWifiModuleStatusTextView.setText(R.string.not_exist);
		} else if (status == 1) {
			mWifiModuleStatusTextView
					.setText(com.garritix.timeline.R.string.exist);
		} else if (status == 2) {
			mWifiModuleStatusTextView.setText(R.string.unopened);
		}
	}

	/**
	 * Wi‑Fi levels 1 to 5 each pick an icon. Other values keep the current image.
	 */
	private void setWifiModuleSignal(int signal) {
		switch (signal) {
		case 1:
			mWifiModuleSignalImageView.setImageDrawable(getResources()
					.getDrawable(R.drawable.profile_icon_wifi_1));
			break;
		case 2:
			mWifiModuleSignalImageView.setImageDrawable(getResources()
					.getDrawable(R.drawable.profile_icon_wifi_2));
			break;
		case 3:
			mWifiModuleSignalImageView.setImageDrawable(getResources()
					.getDrawable(R.drawable.profile_icon_wifi_3));
			break;
		case 4:
			mWifiModuleSignalImageView.setImageDrawable(getResources()
					.getDrawable(R.drawable.profile_icon_wifi_4));
			break;
		case 5:
			mWifiModuleSignalImageView.setImageDrawable(getResources()
					.getDrawable(R.drawable.profile_icon_wifi_5));
			break;

		default:
			break;
		}

	}

	/**
	 * Positioning state from the GPS and BD modules; the state value is
	 * 2 for a normal signal and 3 for an invalid signal.
	 */
	private void setGPSModuleStatus(GpsStateEntity gpsEntity,
			BDStateEntity bdEntity) {
		// If both entities are null, only the source label is set. If exactly one is present, its
		// state 2 or 3 sets the status, and any other state shows not-exist and returns before the
		// source and satellite count are written. If both are present, only the GPS state is
		// checked; the source joins both labels with "/" and the count joins both numbers, so 7
		// GPS and 5 BD satellites show "7/5".
		if (gpsEntity == null && bdEntity == null) {
			mGPSModuleSourceTextView.setText(R.string.no_positioning_module);
		} else if (gpsEntity == null) {
			if (bdEntity.getS() == 2) {
				mGPSModuleStatusTextView
						.setText(R.string.signal_normal);
			} else if (bdEntity.getS() == 3) {
				mGPSModuleStatusTextView
						.setText(R.string.signal_invalid);
			} else {
				mGPSModuleStatusTextView
						.setText(R.string.no_exist);
				return;
			}
			mGPSModuleSourceTextView.setText(R.string.bd_positioning_module);
			setGPSModuleSignal(bdEntity.getSi());
			setGPSSatellitesNumber(String.valueOf(bdEntity.getN()));
		} else if (bdEntity == null) {
			if (gpsEntity.getS() == 2) {
				mGPSModuleStatusTextView
						.setText(R.string.signal_normal);
			} else if (gpsEntity.getS() == 3) {
				mGPSModuleStatusTextView
						.setText(R.string.signal_invalid);
			} else {
				mGPSModuleStatusTextView
						.setText(R.string.no_exist);
				return;
			}
			mGPSModuleSourceTextView.setText(R.string.gps_positioning_module);
			setGPSModuleSignal(gpsEntity.getSi());
			setGPSSatellitesNumber(String.valueOf(gpsEntity.getN()));
		} else {
			if (gpsEntity.getS() == 2) {
				mGPSModuleStatusTextView
						.setText(R.string.signal_normal);
			} else if (gpsEntity.getS() == 3) {
				mGPSModuleStatusTextView
						.setText(R.string.signal_invalid);
			} else {
				mGPSModuleStatusTextView
						.setText(R.string.no_exist);
				return;
			}
			// The BD state is not consulted in this branch; only the GPS state decided the status
			// above.
			mGPSModuleSourceTextView.setText(getResources().getString(
					R.string.gps_positioning_module)
					+ "/"
					+ getResources().getString(R.string.bd_positioning_module));
			setGPSModuleSignal(gpsEntity.getSi());
			setGPSSatellitesNumber(gpsEntity.getN() + "/" + bdEntity.getN());
		}
	}

	// No signal indicator is shown for the positioning module.
	private void setGPSModuleSignal(int signal) {
	}

	private void setGPSSatellitesNumber(String number) {
		mGPSModuleSatellitesNumberTextVeiw.setText(number);

	}
	
	/**
	 * 0 shows not-exist, 1 exist and 2 enabled. Other values leave the label as it was.
	 */
	private void setBluetoothStatus(int status) {
		if (status == 0) {
			mMoudleBluetoothStatusTextView.setText(R.string.not_exist);
		} else if (status == 1) {
			mMoudleBluetoothStatusTextView.setText(com.garritix.timeline.R.string.exist);
		} else if (status == 2) {
			mMoudleBluetoothStatusTextView.setText(R.string.bluetooth_enable);
		}
	}

	/**
	 * onPreExecute shows the loading indicator through MainActivity.load, doInBackground runs the
	 * query on a worker thread, and onPostExecute hides the indicator and fills the views. Both
	 * callbacks run on the UI thread.
	 */
	private class QueryDeviceModuleAsyncTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((MainActivity) mContext).load();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			((MainActivity) mContext).unLoad();

			// The load fails only when both the fresh result and the cached copy are null. In that
			// case a toast is shown and the views keep their startup state. A fresh result
			// replaces the cache; otherwise the cached entity is used, so a failed query still
			// shows the last known state.
			if (mDevOpsEntity == null && myApp.getmDevOpsEntity() == null) {
				Log.w(TAG, "device ops is null");
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.toast_load_failure),
						Toast.LENGTH_SHORT).show();
			} else {
				if (mDevOpsEntity != null) {
					myApp.setmDevOpsEntity(mDevOpsEntity);
				} else {
					mDevOpsEntity = myApp.getmDevOpsEntity();
				}
				// Within each cellular block, the module status is applied before the version info
				// because set3GVersionInfo reads the g3exist flag that set3GModuleStatus writes.
				ThreeGEntity g3Entity = mDevOpsEntity.getThreeGEntity();
				if (g3Entity == null) {
					Log.w(TAG, "3G module is null");
				} else {
					Log.w(TAG, "3G module is " + g3Entity);
					// The network type label is written only for status 1, so a module reported as
					// absent keeps its previous type text.
					if (g3Entity.getSt() == 1) {
						set3GNetType(g3Entity.getNt());
					}
					set3GModuleStatus(g3Entity.getSt());
					set3GSIMStatus(g3Entity.getSimCardStatus(),
							g3Entity.getImei(), g3Entity.getSim());
					set3GDialStatus(g3Entity.getDialStatus());
					set3GVersionInfo(g3Entity.getVersioninfo());
					m3GModuleIpAddressTextView.setText(g3Entity.getIpAddress());
					setModuleSignal(m3GModuleSignalImageView,
							g3Entity.getSi(),
							g3Entity.getNm());
				}

				ThreeGEntity g4Entity = mDevOpsEntity.get4GEntity();
				if (g4Entity == null) {
					Log.w(TAG, "4G module is null");
				} else {
					Log.w(TAG, "4G module is " + g4Entity);
					if (g4Entity.getSt() == 1) {
						set4GNetType(g4Entity.getNt());
					}
					set4GModuleStatus(g4Entity.getSt());
					set4GSIMStatus(g4Entity.getSimCardStatus(),
							g4Entity.getImei(), g4Entity.getSim());
					set4GDialStatus(g4Entity.getDialStatus());
					set4GVersionInfo(g4Entity.getVersioninfo());
					setModuleSignal(m4GModuleSignalImageView,
							g4Entity.getSi(),
							g4Entity.getNm());
				}

				// The argument names the missing entity. For example, a 3G entity with no 4G
				// entity gives "g4", which hides the 4G rows and shows the 3G ones.
				if (g3Entity == null && g4Entity == null) {
					resetView("all");
				} else if (g3Entity == null && g4Entity != null) {
					resetView("g3");
				} else if (g3Entity != null && g4Entity == null) {
					resetView("g4");
				} else {
					resetView("none");
				}

				// A null Wi‑Fi entity leaves the Wi‑Fi rows with their layout defaults.
				WifiStateEntity wifiEntity = mDevOpsEntity.getWifiStateEntity();
				if (wifiEntity == null) {
					Log.w(TAG, "wifi module is null");
				} else {
					setWifiModuleStatus(wifiEntity.getMs());
					setWifiModuleSignal(wifiEntity.getSl());
				}

				// No null check is needed here because setGPSModuleStatus handles each combination
				// of null entities itself.
				GpsStateEntity gpsEntity = mDevOpsEntity
						.getGpsStateEntity();
				BDStateEntity bdEntity = mDevOpsEntity
						.getBDStateEntity();
				setGPSModuleStatus(gpsEntity, bdEntity);
				
				BluetoothEntity bluetoothEntity = mDevOpsEntity.getmBluetoothEntity();
				if (bluetoothEntity != null) {
					Log.e("bluetoothEntity", bluetoothEntity.toString());
					setBluetoothModuleStatus(bluetoothEntity);
				}
				
				UPSStateEntity upsStateEntity = mDevOpsEntity.getmUpsStateEntity();
				if (upsStateEntity != null) {
					setUPSModuleStatus(upsStateEntity);
				}
				
				SerialEntity serialEntity = mDevOpsEntity.getmSerialEntity();
				if (serialEntity != null) {
					Log.e("serialEntity", serialEntity.toString());
					setSerialModuleStatus(serialEntity);
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Only NumberFormatException is caught. When it is thrown, the assignment does not
				// happen and mDevOpsEntity keeps its previous value, which is null on the first
				// run, so onPostExecute falls back to the cache.
				mDevOpsEntity = profilebiz.queryDevOps();
				Log.e("DevOpsEntity", "mDevOpsEntity="
						+ mDevOpsEntity);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			return null;
		}
	}
	
	/**
	 * getNumber gives the port count. Count 1 or more fills the first port from index 0. Count 2
	 * or more also shows the second row and fills it from index 1; otherwise the second row is
	 * hidden. The array must hold at least min(count, 2) entries, so count 2 with a one-element
	 * array would throw.
	 */
	private void setSerialModuleStatus(SerialEntity serialEntity) {
		if (serialEntity != null) {
			int count = serialEntity.getNumber();
			if (count > 0) {
				SerialPortEntity serialPortEntity = serialEntity.getSerialPortEntities()[0];
				setSerialportname(serialPortEntity.getName());
				setSerialportconnectstatus(serialPortEntity.getState());
			}
			
			if (count > 1) {
				mSerialPort2TableRow.setVisibility(View.VISIBLE);
				SerialPortEntity serialPortEntity = serialEntity.getSerialPortEntities()[1];
				setSerial2portname(serialPortEntity.getName());
				setSerial2portconnectstatus(serialPortEntity.getState());
			} else {
				mSerialPort2TableRow.setVisibility(View.GONE);
			}
		} else {
			Log.w(TAG, "Serialport module is null");
			}
	}

	private void setUPSModuleStatus(UPSStateEntity upsStateEntity) {
		if (upsStateEntity != null) {
			// State 0 shows not-exist and an unknown voltage. Any other state passes through
			// setUPSStatus and shows the voltage, although only state 1 changes the status text.
			if (upsStateEntity.getState() == 0) {
				setUPSStatus(upsStateEntity.getState());
				mMoudleUPSVoltageTextView.setText(getString(R.string.unknown));
			} else {
				setUPSStatus(upsStateEntity.getState());
				setUPSVoltage(upsStateEntity.getVoltage());
			}
		} else {
			Log.w(TAG, "UPS module is null");
		}
	}

	private void setBluetoothModuleStatus(BluetoothEntity bluetoothEntity) {
		// State 0 forces the name to unknown and passes 3 as the connection code, which displays
		// unknown. Any other state shows the device-reported name and connection state.
		if (bluetoothEntity != null) {
			setBluetoothStatus(bluetoothEntity.getState());
			if (bluetoothEntity.getState() == 0) {
				setBluetoothName(getString(R.string.unknown));
				setBluetoothConnectStatus(3);
			} else {
				setBluetoothName(bluetoothEntity.getName());
				setBluetoothConnectStatus(bluetoothEntity.getConnectstate());
			}
		} else {
			Log.w(TAG, "Bluetooth module is null");
		}
	}
	
	/**
	 * Codes 0 to 3 map to not connected, connected, no value and unknown. Any other code keeps the
	 * previous text.
	 */
	private void setBluetoothConnectStatus(int connectstate) {
		switch (connectstate) {
		case 0:
			mMoudleBluetoothConnectStatusTextView.setText(getString(R.string.bluetooth_not_connect));
			break;
		case 1:
			mMoudleBluetoothConnectStatusTextView.setText(getString(R.string.bluetooth_connect_success));
			break;
		case 2:
			mMoudleBluetoothConnectStatusTextView.setText(getString(R.string.no_value));
			break;
		case 3:
			mMoudleBluetoothConnectStatusTextView.setText(getString(R.string.unknown));
			break;

		default:
			break;
		}
	}

	private void setBluetoothName(String name) {
		// A null or empty name falls back to the unknown string.
		if (name != null && !"".equals(name)) {
			mMoudleBluetoothNameTextView.setText(name);
		} else {
			mMoudleBluetoothNameTextView.setText(getString(R.string.unknown));
		}
	}
	
	private void setUPSVoltage(int voltage) {
		// The raw value is divided by 100.0 and followed by "V". For example, 1250 shows "12.5V"
		// and 1200 shows "12.0V", because the double's string form keeps one decimal.
		mMoudleUPSVoltageTextView.setText(String.valueOf(voltage / 100.0) + "V");
	}
	
	private void setUPSStatus(int state) {
		// Only 0 and 1 change the label; any other state keeps the previous text.
		if (state == 0) {
			mMoudleUPSStatusTextView.setText(R.string.not_exist);
		} else if (state == 1) {
			mMoudleUPSStatusTextView.setText(com.garritix.timeline.R.string.exist);
		}
	}
	
	
	/**
	 * 0 shows not connected and 1 connected. Other states leave the first port's label as it was.
	 */
	private void setSerialportconnectstatus(int state) {
		switch (state) {
		case 0:
			mMoudleSerialStatusTextView.setText(getString(R.string.serialport_not_connect));
			break;
		case 1:
			mMoudleSerialStatusTextView.setText(getString(R.string.serialport_connect_success));
			break;

		default:
			break;
		}
	}

	/**
	 * A null or empty name shows the unknown string for the first port.
	 */
	private void setSerialportname(String name) {
		if (name != null && !"".equals(name)) {
			mMoudleSerialnameTextView.setText(name);
		} else {
			mMoudleSerialnameTextView.setText(getString(R.string.unknown));
		}
	}
	
	/**
	 * Same 0/1 mapping as setSerialportconnectstatus, applied to the second port's label.
	 */
	private void setSerial2portconnectstatus(int state) {
		switch (state) {
		case 0:
			mMoudleSerial2StatusTextView.setText(getString(R.string.serialport_not_connect));
			break;
		case 1:
			mMoudleSerial2StatusTextView.setText(getString(R.string.serialport_connect_success));
			break;

		default:
			break;
		}
	}

	/**
	 * Same unknown fallback for the second port's name.
	 */
	private void setSerial2portname(String name) {
		if (name != null && !"".equals(name)) {
			mMoudleSerial2nameTextView.setText(name);
		} else {
			mMoudleSerial2nameTextView.setText(getString(R.string.unknown));
		}
	}
}
