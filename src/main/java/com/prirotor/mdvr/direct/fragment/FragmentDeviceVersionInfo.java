/*
 * Shows the connected recorder's model and its firmware, MCU, CP4, bluetooth and IPC versions, and
 * drives firmware, MCU and CP4 upgrades. When the view is created, QueryVersionInfoAsyncTask loads
 * the current versions into mDeviceVersionInfoEntity and fills the text rows. Tapping an upgrade
 * icon runs a task that fetches the available upgrade file version; a check method compares it
 * with the stored current version and opens a confirmation dialog. Confirming submits an upgrade
 * FutureTask and a monitoring runnable; the runnable waits on the future and posts simulated
 * progress and error text through mHandler. A CP4 result can also arrive as a "taskManager"
 * broadcast, matched by the task id that is kept in MyApp.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IProfilebiz;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.common.DeviceMainType;
import com.prirotor.mdvr.direct.common.DeviceSubType;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.DeviceVersionInfoEntity;
import com.prirotor.mdvr.direct.entity.IPCUpgradeEntity;
import com.prirotor.mdvr.direct.entity.IPCVersionEntity;
import com.prirotor.mdvr.direct.entity.RedEVEntity;
import com.prirotor.mdvr.direct.entity.TaskEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FragmentDeviceVersionInfo extends Fragment implements View.OnClickListener {
    private static final String TAG = "FragmentDeviceVersionInfo";
    
    /**
     * Tapping this icon starts the same firmware file-version check as the firmware icon; there is
     * no separate all-versions path.
     */
    private ImageView mAllVersionUpgradeImageView;

    private ImageView mFirmwareVersionUpgradeImageView;
    private ImageView mMcuVersionUpgradeImageView;
    private ImageView mIPCUpgradeImageView;
    private ImageView mCp4VersionUpgradeImageView;
    /**
     * These three views are static and are re-bound on every onCreateView. They are shared by all
     * instances, so they show only the latest view.
     */
    private static TextView mAllVersionUpgradeScheduleTextView;
    private static TextView mAllVersionUpgradeErrorInfoTextView;

    private static ProgressBar mAllVersionUpgradeProgressBar;
    private TextView mFirmwareVersionTextView;
    private TextView mMcuVersionTextView;
    private TextView mCp4VersionTextView;
    private TextView mIPCVersionTextView;
    private TextView mBluetoothTextView;
    private TextView mWifiTextView;
 
    private TextView mCp4HistoryVersionTextView;
    private TextView mCp4HistoryTimeTextView;
    private TextView mFirmwareHistoryVersionTextView;
    private TextView mFirmwareHistoryTimeTextView;
    private TextView mMcuHistoryVersionTextView;
    private TextView mMcuHistoryTimeTextView;
    
    private TextView mFirmwareErrorInfoTextView;
    private TextView mMcuErrorInfoTextView;
    private TextView mCp4ErrorInfoTextView;
    
    private LinearLayout mAllVersionLinearLayout;
    
    /**
     * Every device query and upgrade request goes through this object, always from a background
     * thread (doInBackground or an upgrade callable).
     */
    private final IProfilebiz profilebiz = new ProfileImpl();
    /**
     * Holds only the latest firmware upgrade future. The MCU paths keep theirs in local variables.
     */
    private FutureTask<Integer> upgradeFirmwareTask;
    /**
     * Set by upgradeCp4 only. The broadcast receiver cancels and clears it when the matching
     * completion broadcast arrives.
     */
    private FutureTask<Integer> mCP4futureTask;
    private MockUpgradeScheduleRunnable mockUpgradeScheduleRunnable;
    /**
     * Background runnables post UI work through this handler, so views are only touched on the
     * thread that created the fragment.
     */
    private Handler mHandler = new Handler();
    private QueryVersionInfoAsyncTask mQueryVersionInfoAsyncTask;
    /**
     * Parses the eight-digit dates that the check methods build from version strings; for example
     * "20" + "180523" parses to 2018-05-23.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    /**
     * Static, so it points at the most recently attached activity. It is null after onDetach, and
     * the runnables test it before they touch resources.
     */
    private static Context mContext;
    /**
     * Written by the callable constructors when an upgrade is confirmed.
     * ShowUpgradeScheduleRunnable reads it to choose which row shows the success text.
     */
    private int mCurrentUpgradeItem;
    /**
     * Item codes passed to the callables, the monitor runnables and setUpgradeErrorInfo to select
     * a row of error text.
     */
    private static final int FIRMWARE = 0;
    private static final int MCU = 1;
    private static final int CP4 = 2;
    /**
     * Query types that tell QueryUpgradeFileVersionTask which check method to run once the file
     * version arrives.
     */
    private static final String CHECK_FIRMWARE= "checkFirmware";
    private static final String CHECK_MCU = "checkMcu";
    /**
     * Written on a background thread by QueryVersionInfoAsyncTask and read as the "current"
     * version by the check methods and QueryCp4UpgradeVersionTask. While it is null, every check
     * returns false without opening a dialog.
     */
    private DeviceVersionInfoEntity mDeviceVersionInfoEntity;

    private QueryUpgradeFileVersionTask mQueryUpgradeFileVersionTask;

    private TextView mDeviceModelTextView;
    /**
     * Starts at -1 and is written both by the receiver and by MockCP4UpgradeScheduleRunnable. The
     * runnable re-reads it each second, so an error code from a broadcast ends its loop.
     */
    private int mCP4Result = -1;
    /**
     * Handles only the broadcast whose task id equals the CP4 upgrade id that UpgradeCP4Callable
     * saved in MyApp. It pushes that task's error code and progress to the activity, closes the
     * loading dialog, records the code in mCP4Result and cancels and clears mCP4futureTask.
     */
    private BroadcastReceiver mProgressBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive("+intent+")");
            if(intent.getAction().equals("taskManager")){
                TaskEntity task = (TaskEntity) intent.getSerializableExtra("intentTask");
                // getActivity() is null after detach, and then the broadcast is ignored even
                // though the receiver stays registered until onDestroy.
                MainActivity mainActivity = (MainActivity) getActivity();
                if(mainActivity != null){
                    MyApp app = (MyApp) mainActivity.getApplication();
                    if(app.getCP4UpgradeTaskId()== task.getTaskId()){
                        Log.i("complete CP4 progress", "taskId="+task.getTaskId() + ","+task.getErrorCode()+","+task.getProgress());
                        mainActivity.setUpgradeErrorCode(task.getErrorCode());
                        mainActivity.setUpgradeProgress(task.getProgress());
                        mainActivity.hideUpgradeLoadingDialog();
                        mCP4Result = task.getErrorCode();
                        if(mCP4futureTask != null){
                            mCP4futureTask.cancel(true);
                            mCP4futureTask = null;  
                        }
                    }
                }
            }
        }
    };
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String CURRENT_ITEM = "currentItem";

    private static final boolean DEBUG = true;
    private String mParam1;
    private String mParam2;
    private String[] devClaszs;
    private Fragment mParentFragment;
    /**
     * Set to true when a firmware or MCU upgrade call returns 0. No shown code resets it, so it
     * stays true for the rest of this instance's life.
     */
    private boolean isUpgradeSuccess = false;
    /**
     * Set in onAttach. The query tasks call load and unLoad on it, so those tasks rely on the
     * fragment having been attached.
     */
    private MainActivity mainActivity;

    public static FragmentDeviceVersionInfo newInstance() {
        FragmentDeviceVersionInfo fragment = new FragmentDeviceVersionInfo();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here and cleared in onDestroy.
        devClaszs = getResources().getStringArray(R.array.dev_class);

        // Registered in onCreate and unregistered in onDestroy, so CP4 broadcasts are still
        // handled between onDestroyView and onDestroy while no view exists.
        getActivity().registerReceiver(mProgressBroadcastReceiver, new IntentFilter("taskManager"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.device_profile_version_info, container, false);
        
        mDeviceModelTextView = (TextView)v.findViewById(R.id.device_model_textview);

		// The label depends on main type then subtype. For example, X1 with subtype X1_M shows
		// "M1", X1_AHD with either listed V2 subtype shows "M1_AHD", and any unlisted main type
		// falls back to MyApp's model string.
		MyApp app = (MyApp) getActivity().getApplication();
		if (app.getDeviceMainType() == DeviceMainType.X1.getValue()) {
		    Log.i(TAG, "device main model X1");
		    mDeviceModelTextView.setText("X1");
		    
		    // Overrides the "X1" label set just above when the subtype matches.
		    if(app.getDeviceSubType() == DeviceSubType.X1_M.getValue()) {
		        Log.i(TAG, "device sub model M");
		        mDeviceModelTextView.setText("M1");
		    }
		} else if(app.getDeviceMainType() == DeviceMainType.X1_AHD.getValue()){
		    mDeviceModelTextView.setText("X1_AHD");
		    
		    if(app.getDeviceSubType() == DeviceSubType.X1_V2_M1H0401_AHD.getValue()
                    || app.getDeviceSubType() == DeviceSubType.X1_V2_M1SH0401_AHD.getValue()) {
                mDeviceModelTextView.setText("M1_AHD");
            }
		} else if(app.getDeviceMainType() == DeviceMainType.C6D.getValue()){
		    mDeviceModelTextView.setText("C6D");
		}else if(app.getDeviceMainType() == DeviceMainType.C6E.getValue()){
		    mDeviceModelTextView.setText("C6E");
		}else {
		    mDeviceModelTextView.setText(app.getDeviceModel());
		}
        
        mAllVersionUpgradeImageView = (ImageView)v.findViewById(R.id.all_version_upgrade_imageview);
        mAllVersionUpgradeImageView.setOnClickListener(this);
        
        mAllVersionLinearLayout = (LinearLayout)v.findViewById(R.id.all_version_linearlayout);
        mAllVersionUpgradeProgressBar = (ProgressBar)v.findViewById(R.id.all_version_upgrade_progressbar);
        mAllVersionUpgradeScheduleTextView = (TextView)v.findViewById(R.id.all_version_upgrade_schedule_textview);
        mAllVersionUpgradeErrorInfoTextView = (TextView)v.findViewById(R.id.all_version_upgrade_error_info_textview);
        
        mFirmwareHistoryVersionTextView = (TextView)v.findViewById(R.id.firmware_history_version_textview);
        mFirmwareHistoryTimeTextView = (TextView)v.findViewById(R.id.firmware_history_time_textview);
        mFirmwareVersionTextView = (TextView)v.findViewById(R.id.firmware_version_textview);
        mFirmwareVersionUpgradeImageView = (ImageView)v.findViewById(R.id.firmware_version_upgrade_imageview);
        mFirmwareVersionUpgradeImageView.setOnClickListener(this);
        mFirmwareErrorInfoTextView = (TextView)v.findViewById(R.id.firmware_version_upgrade_error_info_textview);
        

        mMcuHistoryVersionTextView = (TextView)v.findViewById(R.id.mcu_history_version_textview);
        mMcuHistoryTimeTextView = (TextView)v.findViewById(R.id.mcu_history_time_textview);
        mMcuVersionTextView = (TextView)v.findViewById(R.id.mcu_version_textview);
        mMcuVersionUpgradeImageView = (ImageView)v.findViewById(R.id.mcu_version_upgrade_imageview);
        mMcuVersionUpgradeImageView.setOnClickListener(this);
        mMcuErrorInfoTextView = (TextView)v.findViewById(R.id.mcu_version_upgrade_error_info_textview);
        

        mCp4HistoryVersionTextView = (TextView)v.findViewById(R.id.cp4_history_version_textview);
        mCp4HistoryTimeTextView = (TextView)v.findViewById(R.id.cp4_history_time_textview);
        mCp4VersionTextView = (TextView)v.findViewById(R.id.cp4_version_textview);
        mCp4VersionUpgradeImageView = (ImageView)v.findViewById(R.id.cp4_version_upgrade_imageview);
        mCp4VersionUpgradeImageView.setOnClickListener(this);
        mCp4ErrorInfoTextView = (TextView)v.findViewById(R.id.cp4_version_upgrade_error_info_textview);
        
        mBluetoothTextView = (TextView)v.findViewById(R.id.bluetooth_version_textview);
        mWifiTextView = (TextView)v.findViewById(R.id.wifi_version_textview);
        
    	// Cancels any query left from an earlier view before starting a new one, so only one task
    	// fills these fields.
    	freeQueryVersionInfoAsyncTask();
    	
    	mQueryVersionInfoAsyncTask = new QueryVersionInfoAsyncTask();
        
      // executeOnExecutor lets this query run alongside other AsyncTasks instead of queuing behind
      // them on the default serial executor.
      mQueryVersionInfoAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
        

        mIPCVersionTextView = (TextView)v.findViewById(R.id.ipc_version_textview);
        mIPCUpgradeImageView = (ImageView)v.findViewById(R.id.ipc_version_upgrade_imageview);
        mIPCUpgradeImageView.setOnClickListener(this);
        
        // For non-admin users the firmware, CP4 and IPC upgrade icons are hidden. The MCU and
        // all-version icons stay visible.
        if(!MyApp.newInstance().isAdmin()) {
            mFirmwareVersionUpgradeImageView.setVisibility(View.GONE);
            mCp4VersionUpgradeImageView.setVisibility(View.GONE);
            mIPCUpgradeImageView.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Calls unLoad on mainActivity before cancelling, so it depends on onAttach having set that
     * field.
     */
    private void freeQueryVersionInfoAsyncTask(){
    	if(mQueryVersionInfoAsyncTask != null){
    		// A cancelled task skips onPostExecute, so its loading indicator is hidden here.
    		mainActivity.unLoad(mQueryVersionInfoAsyncTask);
    		mQueryVersionInfoAsyncTask.cancel(true);
    		mQueryVersionInfoAsyncTask = null;
    	}
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        devClaszs = null;
        getActivity().unregisterReceiver(mProgressBroadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // The query's onPostExecute writes into this view's text fields, so the query is stopped
        // when the view goes away.
        freeQueryVersionInfoAsyncTask();
    }

    /**
     * The all-version and firmware icons both run the firmware check, and the MCU icon runs the
     * MCU check; each of these replaces any pending file-version query. The CP4 check is started
     * without being tracked, and the IPC icon only opens its dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.all_version_upgrade_imageview:{
                freeQueryUpgradeFileVersionTask();
                mQueryUpgradeFileVersionTask = new QueryUpgradeFileVersionTask(CHECK_FIRMWARE);
                mQueryUpgradeFileVersionTask.execute();
                break;
            }
            case R.id.firmware_version_upgrade_imageview:{
                freeQueryUpgradeFileVersionTask();
                mQueryUpgradeFileVersionTask = new QueryUpgradeFileVersionTask(CHECK_FIRMWARE);
                mQueryUpgradeFileVersionTask.execute();
                break;
            }
            case R.id.mcu_version_upgrade_imageview:{
                freeQueryUpgradeFileVersionTask();
                mQueryUpgradeFileVersionTask = new QueryUpgradeFileVersionTask(CHECK_MCU);
                mQueryUpgradeFileVersionTask.execute();
                break;
            }
            case R.id.ipc_version_upgrade_imageview:{
                FragmentIPCUpgradeDialog dialog = new FragmentIPCUpgradeDialog();
                dialog.show(getActivity().getSupportFragmentManager(), TAG);
                break;
            }
            case R.id.cp4_version_upgrade_imageview:{
                // This task is not stored, so repeated taps start queries in parallel and none is
                // cancelled by freeQueryUpgradeFileVersionTask.
                new QueryCp4UpgradeVersionTask().execute();
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * A cancelled task does not run onPostExecute, so its check method never runs and it opens no
     * dialog.
     */
    private void freeQueryUpgradeFileVersionTask() {
        if (mQueryUpgradeFileVersionTask != null) {
            mQueryUpgradeFileVersionTask.cancel(true);
            mQueryUpgradeFileVersionTask = null;
        }
    }

    public void setParentFragment(Fragment parent) {
        mParentFragment = parent;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Because mContext is static, attaching any instance overwrites it for all instances.
        mContext = activity;
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, setUpgradeErrorInfo and the timeout runnable skip their UI updates because
        // they test mContext for null.
        mContext = null;
    }

	public static void resstoreInitState(){
	}
	
	/**
	 * Called from worker threads, so all view work is posted to mHandler. ErrorCode.parseCode
	 * turns the result into a string resource, and parseCodeColor chooses between the success and
	 * failure colors. An item other than the three codes is ignored.
	 */
	private void setUpgradeErrorInfo(final int item, final int result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (item == FIRMWARE) {
					if (mContext != null) {
						mFirmwareErrorInfoTextView.setText(mContext.getResources().getString(ErrorCode.parseCode(result)));
						if(ErrorCode.parseCodeColor(result)){
							mFirmwareErrorInfoTextView.setTextColor(mContext.getResources().getColor(R.color.execute_success));
						} else{
							mFirmwareErrorInfoTextView.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
						}
					}
				} else if (item == MCU) {
					if (mContext != null) {
						mMcuErrorInfoTextView.setText(mContext.getResources().getString(ErrorCode.parseCode(result)));
						if(ErrorCode.parseCodeColor(result)){
							mMcuErrorInfoTextView.setTextColor(mContext.getResources().getColor(R.color.execute_success));
						} else{
							mMcuErrorInfoTextView.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
						}
					}
				} else if (item == CP4) {
					if (mContext != null) {
						mCp4ErrorInfoTextView.setText(mContext.getResources().getString(ErrorCode.parseCode(result)));
						if(ErrorCode.parseCodeColor(result)){
							mCp4ErrorInfoTextView.setTextColor(mContext.getResources().getColor(R.color.execute_success));
						} else{
							mCp4ErrorInfoTextView.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
						}
					}
				}
			}
		});
	}
    

	/**
	 * Used for both firmware and MCU upgrades. The constructor writes the shared
	 * mCurrentUpgradeItem when the dialog is confirmed, not when call runs. call sends one
	 * upgradeVersion request and returns its result code. The item does not change the request; it
	 * only decides which row later shows the outcome.
	 */
	private class UpgradeFirmwareCallable implements Callable<Integer> {
		public UpgradeFirmwareCallable(int item) {
			mCurrentUpgradeItem = item;
		}

		@Override
		public Integer call() throws Exception {
			// A one-element array lets upgradeVersion hand back the task id as an out parameter.
			// Here the id is only logged.
			int[] taskId = new int[1];
			int result = profilebiz.upgradeVersion(taskId);
			Log.v(TAG, "taskId:"+taskId[0] +",upgrade version");
			return result;
		}
	}
	

	/**
	 * Asks for confirmation first. OK clears the firmware error text, shows the upgrade loading
	 * dialog, then submits the upgrade future and after it the monitor that waits on that future
	 * with get. Cancel only dismisses the dialog.
	 */
	public void upgradeFirmware(){
	     FragmentCommonDialog dialog = new FragmentCommonDialog();
         dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
             @Override
             public void okListener() {
               mFirmwareErrorInfoTextView.setText("");
               if (getActivity() != null) {
                   ((MainActivity) getActivity()).showUpgradeLoadingDialog();
               }
               upgradeFirmwareTask = new FutureTask<Integer>(new UpgradeFirmwareCallable(FIRMWARE));

              BaseBiz.executeMulti(upgradeFirmwareTask);

               // The monitor cancels and drops its own reference to the future.
               // upgradeFirmwareTask still keeps the finished future.
               mockUpgradeScheduleRunnable = new MockUpgradeScheduleRunnable(upgradeFirmwareTask, FIRMWARE);

              BaseBiz.executeMulti(mockUpgradeScheduleRunnable);
             }
         });
         dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener(){
             @Override
             public void cancelListener() {
                 dialog.dismiss();
             }
         });
         dialog.setTitle(getResources().getString(R.string.firmware_version));
         dialog.setContent(getResources().getString(R.string.upgrade_message));
         dialog.show(getChildFragmentManager(), TAG);
	}

	/**
	 * The same flow as upgradeFirmware, for the MCU row. The future lives only in a local and the
	 * monitor.
	 */
	public void upgradeMcu(){
        FragmentCommonDialog dialog = new FragmentCommonDialog();
        dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
            @Override
            public void okListener() {
              mMcuErrorInfoTextView.setText("");
              if (getActivity() != null) {
                  ((MainActivity) getActivity()).showUpgradeLoadingDialog();
              }
              FutureTask<Integer> futureTask = new FutureTask<Integer>(new UpgradeFirmwareCallable(MCU));

              BaseBiz.executeMulti(futureTask);

              BaseBiz.executeMulti(new MockUpgradeScheduleRunnable(futureTask, MCU));
            }
        });
        dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener(){
            @Override
            public void cancelListener() {
                dialog.dismiss();
            }
        });
        dialog.setTitle(getResources().getString(R.string.mcu_version));
        dialog.setContent(getResources().getString(R.string.upgrade_message));
        dialog.show(getChildFragmentManager(), TAG);
	}

	/**
	 * Identical to upgradeMcu except for the warning text (upgrade_low_message).
	 * checkMcuUpgradeVersion picks it when the file's version is older than the current one.
	 */
	public void upgradeLowMcu(){
        FragmentCommonDialog dialog = new FragmentCommonDialog();
        dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
            @Override
            public void okListener() {
              mMcuErrorInfoTextView.setText("");
              if (getActivity() != null) {
                  ((MainActivity) getActivity()).showUpgradeLoadingDialog();
              }
              FutureTask<Integer> futureTask = new FutureTask<Integer>(new UpgradeFirmwareCallable(MCU));

              BaseBiz.executeMulti(futureTask);

              BaseBiz.executeMulti(new MockUpgradeScheduleRunnable(futureTask, MCU));
            }
        });
        dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener(){
            @Override
            public void cancelListener() {
                dialog.dismiss();
            }
        });
        dialog.setTitle(getResources().getString(R.string.mcu_version));
        dialog.setContent(getResources().getString(R.string.upgrade_low_message));
        dialog.show(getChildFragmentManager(), TAG);

	}

	/**
	 * Keeps the future in mCP4futureTask so the broadcast receiver can cancel it. Its monitor is
	 * MockCP4UpgradeScheduleRunnable, which also watches mCP4Result.
	 */
	public void upgradeCp4(){
       FragmentCommonDialog dialog = new FragmentCommonDialog();
       dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
           @Override
           public void okListener() {
             mCp4ErrorInfoTextView.setText("");
             if (getActivity() != null) {
                 ((MainActivity)getActivity()).showUpgradeLoadingDialog();
             }
             mCP4futureTask = new FutureTask<Integer>(new UpgradeCP4Callable(CP4));
             BaseBiz.executeMulti(mCP4futureTask);
             BaseBiz.executeMulti(new MockCP4UpgradeScheduleRunnable(mCP4futureTask, CP4));
           }
       });
       dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener(){
           @Override
           public void cancelListener() {
               dialog.dismiss();
           }
       });
       dialog.setTitle(getResources().getString(R.string.cp4_version));
       dialog.setContent(getResources().getString(R.string.upgrade_message));
       dialog.show(getChildFragmentManager(), TAG);
	}
	
    /**
     * Sends the CP4 upgrade request and saves the returned task id in the application object. The
     * receiver compares incoming broadcasts against that id.
     */
    private class UpgradeCP4Callable implements Callable<Integer> {
        public UpgradeCP4Callable(int item){
            mCurrentUpgradeItem = item;
        }
        
        @Override
        public Integer call() throws Exception {
            int[] taskId = new int[1];
            int result = profilebiz.upgradeCP4(taskId);
            Log.v(TAG, "taskId:"+taskId[0] +",upgrade CP4 version");

            // The app, not the activity, keeps the id: the page may be left while the call runs.
            MyApp app = MyApp.newInstance();
            app.setCP4UpgradeTaskId(taskId[0]);
            return result;
        }
        
    }

	/**
	 * The downgrade variant of upgradeCp4. Its future is only a local, so the receiver's cancel
	 * step does not reach it, although the receiver still records mCP4Result for the monitor.
	 */
	public void upgradeLowCp4(){
        FragmentCommonDialog dialog = new FragmentCommonDialog();
        dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
            @Override
            public void okListener() {
              mCp4ErrorInfoTextView.setText("");
              if (getActivity() != null) {
                  ((MainActivity)getActivity()).showUpgradeLoadingDialog();
              }
              FutureTask<Integer> futureTask = new FutureTask<Integer>(new UpgradeCP4Callable(CP4));
              BaseBiz.executeMulti(futureTask);
              BaseBiz.executeMulti(new MockCP4UpgradeScheduleRunnable(futureTask, CP4));
            }
        });
        dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener(){
            @Override
            public void cancelListener() {
                dialog.dismiss();
            }
        });
        dialog.setTitle(getResources().getString(R.string.cp4_version));
        dialog.setContent(getResources().getString(R.string.upgrade_low_message));
        dialog.show(getChildFragmentManager(), TAG);
	}
	
	
	/**
	 * Returns true only when both the file version and the current firmware version are present
	 * and have been compared. A nonzero error code is shown in red, with a dedicated message for
	 * FILE_IS_NOT_EXIST. Versions are only tested for equality: equal strings show "same version",
	 * and any difference, older or newer, opens upgradeFirmware.
	 */
	public boolean checkFirmwareUpgradeVersion(DeviceVersionInfoEntity deviceVersionInfoEntity){
        boolean rec = false;
        if (deviceVersionInfoEntity != null) {
           mFirmwareErrorInfoTextView.setText("");
           int result = deviceVersionInfoEntity.getErrorCode();
           if (result != 0) {
               mFirmwareErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_failed));
               if (result == ErrorCode.FILE_IS_NOT_EXIST.getCode()) {
                   mFirmwareErrorInfoTextView.setText(getResources().getString(R.string.no_legal_upgrade_files));
               } else {
                   // parseCode yields a string resource id, so the setText(int) overload is used
                   // here.
                   mFirmwareErrorInfoTextView.setText(ErrorCode.parseCode(result));
               }
           } else {
               if (deviceVersionInfoEntity.getVersionInfoEntity() != null 
                       && mDeviceVersionInfoEntity != null
                       && mDeviceVersionInfoEntity.getVersionInfoEntity() != null) {
                   String newVersion = deviceVersionInfoEntity.getVersionInfoEntity().getManVersion();
                   String currentVerison = mDeviceVersionInfoEntity.getVersionInfoEntity().getManVersion();
                   if (newVersion != null && currentVerison != null) {
                       Log.d(TAG, "newVersion="+newVersion+",currentVerison="+currentVerison);
                       
                       if (newVersion.compareTo(currentVerison) == 0) {
                           mFirmwareErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_failed)); 
                           mFirmwareErrorInfoTextView.setText(ErrorCode.parseCode(ErrorCode.VISION_IS_SAME.getCode()));
                       } else {
                           upgradeFirmware();
                       }
                       
                       rec = true;
                   }
               }
           }
       }
        
        return rec;
	}

    /**
     * Compares the file's main version with the current MCU field. Character 0 is skipped,
     * characters 1 to 6 are read as yyMMdd with "20" prefixed, and the rest is an integer build
     * number. For example "X1805233" gives the date 20180523 and build 3. A newer date or build
     * opens upgradeMcu, an older one opens upgradeLowMcu, and an equal one shows "same version".
     */
    public boolean checkMcuUpgradeVersion(DeviceVersionInfoEntity deviceVersionInfoEntity){
        boolean rec = false;
        if (deviceVersionInfoEntity == null) {
            return rec;
        }
        mMcuErrorInfoTextView.setText("");
        int result = deviceVersionInfoEntity.getErrorCode();
        if (result != 0) {
            mMcuErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_failed));
            if (result == ErrorCode.FILE_IS_NOT_EXIST.getCode()) {
                mMcuErrorInfoTextView.setText(getResources().getString(R.string.no_legal_upgrade_files));
            } else {
                mMcuErrorInfoTextView.setText(ErrorCode.parseCode(result));
            }
        } else {
            if (deviceVersionInfoEntity.getVersionInfoEntity() != null
                    && mDeviceVersionInfoEntity != null
                    && mDeviceVersionInfoEntity.getVersionInfoEntity() != null) {
                String newVersion = deviceVersionInfoEntity.getVersionInfoEntity().getManVersion();
                String currentVerison = mDeviceVersionInfoEntity.getVersionInfoEntity().getMcu();
                if (newVersion != null && currentVerison != null) {
                	Log.d(TAG, "newVersion="+newVersion+",currentVerison="+currentVerison);
                            
                    try {
                        // A string shorter than seven characters throws
                        // StringIndexOutOfBoundsException, and a non-date throws ParseException.
                        // Both end in the catch blocks below, which show "version unknown" and
                        // leave rec false.
                        Date newDate = mSimpleDateFormat.parse("20"+newVersion.substring(1, 7));
                        Date currentDate = mSimpleDateFormat.parse("20"+currentVerison.substring(1, 7));
                        Log.d(TAG, "newDate="+newDate+",currentDate="+currentDate);
                        
                        if (newDate.after(currentDate)) {
                            upgradeMcu();
                        } else if(newDate.before(currentDate)) {
                            upgradeLowMcu();
                        } else {
                            // Reached only when the dates match. The build numbers after index 7
                            // break the tie; for example 4 against 3 opens upgradeMcu.
                            int newVersionNum = Integer.valueOf(newVersion.substring(7));
                            int currentVersionNum = Integer.valueOf(currentVerison.substring(7));
                            
                            Log.d(TAG, "newVersionNum="+newVersionNum+",currentVersionNum="+currentVersionNum);
                            
                            if(newVersionNum > currentVersionNum){
                                upgradeMcu();
                            }else if(newVersionNum == currentVersionNum){
                            	mMcuErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_failed)); 
                                mMcuErrorInfoTextView.setText(ErrorCode.parseCode(ErrorCode.VISION_IS_SAME.getCode()));
                            }else{
                                upgradeLowMcu();
                            }
                        }

                        // True whenever a decision was made, including the "same version" case,
                        // because that still counts as a completed check.
                        rec = true;
                    } catch (StringIndexOutOfBoundsException e) {
                        e.printStackTrace();

                        mMcuErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_failed));
                        mMcuErrorInfoTextView.setText(R.string.upgrade_version_unknown);

                    } catch (ParseException e) {
                        e.printStackTrace();

                        mMcuErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_failed));
                        mMcuErrorInfoTextView.setText(R.string.upgrade_version_unknown);

                    }
                }
            }
        }

     	return rec;
    }

	/**
	 * A null or empty file version shows "no upgrade files" and returns false. A null current
	 * version returns false with no message. A current version containing "VUGD" goes straight to
	 * upgradeCp4. Otherwise each string is parsed by its own format, and the date and then the
	 * build number decide between upgradeCp4, upgradeLowCp4 and "same version".
	 */
	public boolean checkCp4UpgradeVersion(String newVersion, String currentVerison){
        boolean rec = false;
        if (newVersion == null || newVersion.length() == 0) {
        	mCp4ErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_failed));
        	mCp4ErrorInfoTextView.setText(getResources().getString(R.string.no_legal_upgrade_files));
        	return false;
        }
        
        
        if (currentVerison == null) {
            return rec;
        }

        Log.d(TAG, "CP4  newVersion="+newVersion+",currentVerison="+currentVerison);
        if (currentVerison.indexOf("VUGD") != -1) {
            upgradeCp4();
            rec = true;
        } else {
            try {
            	boolean isNewVersionHadPrefix = false;
            	boolean isCurrentVersionHadPrefix = false;

                Date newDate;
            	// Strings containing "-" carry the date at characters 16 to 20 after a "201"
            	// prefix and the build number from index 21. For example "80523" becomes 20180523.
            	// Strings without "-" use the same layout as the MCU check.
            	if (newVersion.indexOf("-") != -1) {
            		isNewVersionHadPrefix = true;
            		newDate = mSimpleDateFormat.parse("201"+newVersion.substring(16, 21));
            	} else {
            		newDate = mSimpleDateFormat.parse("20"+newVersion.substring(1, 7));
            	}

                Date currentDate;
                if (currentVerison.indexOf("-") != -1) {
            		isCurrentVersionHadPrefix = true;
            		currentDate = mSimpleDateFormat.parse("201"+currentVerison.substring(16, 21));
            	} else {
            		currentDate = mSimpleDateFormat.parse("20"+currentVerison.substring(1, 7));
            	}
                Log.d(TAG, "newDate="+newDate+",currentDate="+currentDate);


                // The two strings may use different formats, because each side's date and number
                // are read according to its own "-" test.
                if (newDate.after(currentDate)) {
                    upgradeCp4();
                } else if(newDate.before(currentDate)) {
                    upgradeLowCp4();
                } else {
                	int newVersionNum;
                	if (isNewVersionHadPrefix) {
                		newVersionNum = Integer.valueOf(newVersion.substring(21));
                	} else {
                		newVersionNum = Integer.valueOf(newVersion.substring(7));
                	}

                	int currentVersionNum;
                	if (isCurrentVersionHadPrefix) {
                		currentVersionNum = Integer.valueOf(currentVerison.substring(21));
                	} else {
                		currentVersionNum = Integer.valueOf(currentVerison.substring(7));
                	}

                    Log.d(TAG, "newVersionNum="+newVersionNum+",currentVersionNum="+currentVersionNum);
                    if(newVersionNum > currentVersionNum){
                        upgradeCp4();
                    }else if(newVersionNum == currentVersionNum){
                    	mCp4ErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_failed)); 
                        mCp4ErrorInfoTextView.setText(ErrorCode.parseCode(ErrorCode.VISION_IS_SAME.getCode()));
                    }else{
                        upgradeLowCp4();
                    }
                }
                rec = true;
            } catch (Exception e) {
                // Catches every parse failure, including index, number and date errors, and leaves
                // rec false. DEBUG is true, so the row shows "version unknown" and a toast lists
                // both raw strings.
                e.printStackTrace();

                if (DEBUG) mCp4ErrorInfoTextView.setTextColor(getResources().getColor(R.color.execute_failed));
                if (DEBUG) mCp4ErrorInfoTextView.setText(R.string.upgrade_version_unknown);

                if (DEBUG) Toast.makeText(mContext, "newVersion=" + newVersion + "  currentVerison=" + currentVerison, Toast.LENGTH_SHORT).show();
            }

        }

     	return rec;
	}

	/**
	 * Runs on the handler thread. It forwards the progress to the activity, and at
	 * COMPLETE_PROGRESS it also sets error code 0, marks success and re-queries the versions so
	 * the displayed version refreshes. Any item other than MCU, CP4 included, writes the success
	 * text to the firmware row.
	 */
	private class ShowUpgradeScheduleRunnable implements Runnable {
		private int mProgress;
		
		public ShowUpgradeScheduleRunnable(int progress){
			mProgress = progress;
		}
		
		@Override
		public void run() {
			if (getActivity() != null) {
				((MainActivity)getActivity()).setUpgradeProgress(mProgress);
				
				if (mProgress>=Constant.COMPLETE_PROGRESS) {
				    ((MainActivity)getActivity()).setUpgradeErrorCode(0);

					// Cancels any query still running before the refresh replaces it.
					freeQueryVersionInfoAsyncTask();
					// The success text goes on the row of the item being upgraded.
					TextView errorInfoTextView = mCurrentUpgradeItem == MCU ? mMcuErrorInfoTextView : mFirmwareErrorInfoTextView;
                    errorInfoTextView.setText(getResources().getString(R.string.EXECUTION_SUCCESS));    
					errorInfoTextView.setTextColor(getResources().getColor(R.color.execute_success));

					mQueryVersionInfoAsyncTask = new QueryVersionInfoAsyncTask();
					// Uses plain execute, so this refresh goes through the default serial
					// AsyncTask executor, unlike the query in onCreateView.
					mQueryVersionInfoAsyncTask.execute();
		            Log.e("ShowUpgradeScheduleRunnable", "ShowUpgradeScheduleRunnable");

				}
			}
		}
	}
	
	/**
	 * Posted when an upgrade fails. It only closes the upgrade loading dialog; the error text is
	 * set separately by setUpgradeErrorInfo.
	 */
	private class ShowUpgradeErrorCodeRunnable  implements Runnable {
		private int mResult;
		
		public ShowUpgradeErrorCodeRunnable(int result){
			mResult = result;
		}
		
		@Override
		public void run() {
			if (getActivity() != null) {
	            Log.e("ShowUpgradeErrorCodeRunnable", "ShowUpgradeErrorCodeRunnable");

				((MainActivity)getActivity()).hideUpgradeLoadingDialog();
			}
		}
	}

	// Waits for the upgrade result and posts a simulated progress until the device reconnects or time runs out.
	private class MockUpgradeScheduleRunnable implements Runnable {
		private FutureTask<Integer> mFutureTask;
		private int mItem;
		
		public MockUpgradeScheduleRunnable(FutureTask<Integer> futureTask, int item) {
			mFutureTask = futureTask;
			mItem = item;
		}
		
		@Override
		public void run() {
			// The loop has 300 steps with schedule = i*100/300, so i=150 posts 50 and the largest
			// posted value is 99 at i=299. In phase one each step waits up to 10 s for the upgrade
			// result, and a timeout just moves to the next step. After a 0 result, phase two
			// sleeps 1 s per step until the activity reports connect status 2, which posts
			// COMPLETE_PROGRESS and returns.
			int schedule = 0;
			int upgradeTotalTime = 300;
			int requestTime = 10;
			boolean isSuccess =  false;
			for (int i = 0; i <= upgradeTotalTime; i++) {
				schedule = i*100/upgradeTotalTime;
				Log.e(TAG, "upgrade firmware progress : "+schedule);

				// Time is up before the 100% step, which would report success.
				if(i == upgradeTotalTime){
					break;
				}
				mHandler.post(new ShowUpgradeScheduleRunnable(schedule));
				try {
					int result = 0;
					boolean isRequest = true;
					if(!isSuccess){
						// get throws TimeoutException after 10 s, and it is caught below. Each
						// waiting step can therefore take up to 10 s, while the posted progress
						// advances by only one step.
						result = mFutureTask.get(requestTime, TimeUnit.SECONDS);
						Log.e(TAG, "upgrade firmware result :"+result);
						isRequest = false;
						if(result == 0){
							isUpgradeSuccess = true;
						}
					}else{
					    // The log message labels status 2 as heartbeat linked. Reaching it ends
					    // the wait as a completed upgrade without using the remaining steps.
					    if (getActivity() != null) {
							MainActivity mainActivity = (MainActivity)getActivity();
							if (mainActivity.getmConnectStatus() == 2) {
								if(mFutureTask != null){
									mFutureTask.cancel(true);
									mFutureTask = null;
								}
								mHandler.post(new ShowUpgradeScheduleRunnable(Constant.COMPLETE_PROGRESS));
								Log.e("getmConnectStatus", "mainActivity.getmConnectStatus() == DvrNet.HEARTBEAT_LINKED");
								 return;
							}
					     }
					    TimeUnit.SECONDS.sleep(1);
					}
					
					// A nonzero upgrade result ends the monitor at once. The row shows the code's
					// text, the loading dialog closes and the future is cancelled.
					if (result != 0) {
						setUpgradeErrorInfo(mItem, result);
						Log.e("setUpgradeErrorInfo", "setUpgradeErrorInfo(mItem, result)");

						mHandler.post(new ShowUpgradeErrorCodeRunnable(result));
						if(mFutureTask != null){
							mFutureTask.cancel(true);
							mFutureTask = null;
						}
						return;
					}else{
						// isRequest is false only in the step where get returned 0. That step
						// writes connect status 3 and switches to phase two. Each later phase-two
						// step instead sends the reconnect-Wi-Fi broadcast while isUpgradeSuccess
						// is true and a context exists.
						if(!isRequest){
							if (getActivity() != null) {
								((MainActivity)getActivity()).setmConnectStatus(3);
							}
							isSuccess = true;
						}else{
							if(isUpgradeSuccess && mContext != null){
								mContext.sendBroadcast(new Intent(Constant.ACTION_RECONECT_WIFI));
							}
						}

						Log.e("isSuccess", "isSuccess = true");
					} 
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
					// The upgrade call threw: a failure, shown as such.
					setUpgradeErrorInfo(mItem, -1);
					mHandler.post(new ShowUpgradeErrorCodeRunnable(-1));
					return;
				} catch (TimeoutException e) {
					e.printStackTrace();
				}
			}

			// Reached only when all 300 steps pass without status 2 or an error. The timeout text
			// always goes to the firmware row, whatever mItem is.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mContext != null) {
					    mFirmwareErrorInfoTextView.setText(mContext.getResources().getString(R.string.upgrade_time_out));
						mFirmwareErrorInfoTextView.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
					}
				}
			});
			
			if(getActivity() != null){
				((MainActivity)getActivity()).hideUpgradeLoadingDialog();
			}
			
			if(mFutureTask != null){
				mFutureTask.cancel(true);
				mFutureTask = null;
			}
		}
	}

	// Waits for the CP4 upgrade result and posts a simulated progress.
	private class MockCP4UpgradeScheduleRunnable implements Runnable {
		private FutureTask<Integer> mFutureTask;
		private int mItem;
		
		public MockCP4UpgradeScheduleRunnable(FutureTask<Integer> futureTask, int item) {
			mFutureTask = futureTask;
			mItem = item;
		}
		
		@Override
		public void run() {
			// Here the loop has 351 steps over a 360 divisor, so the posted progress peaks at
			// 350*100/360 = 97 and never reaches COMPLETE_PROGRESS; completion is shown by the
			// broadcast receiver. Progress is posted before the exit test, so the final 97 is
			// still shown.
			int schedule = 0;
			int upgradeTotalTime = 360;
			int maxRequestTime = 350;
			boolean isSuccess =  false;
			for (int i = 0; i <= maxRequestTime; i++) {
				schedule = i*100/upgradeTotalTime;
				Log.i(TAG, "upgrade CP4 progress:"+schedule);
				mHandler.post(new ShowUpgradeScheduleRunnable(schedule));
				if(i == maxRequestTime){
					break;
				}

				try {
					int result = 0;
					// The first get that returns switches to one-second sleeps. A timeout skips
					// the isSuccess assignment, so the next step calls get again.
					if(!isSuccess){
						result = mFutureTask.get(10, TimeUnit.SECONDS);
						mCP4Result = result;
						Log.i(TAG, "upgrade CP4 result:"+mCP4Result);
					}else{
						TimeUnit.SECONDS.sleep(1);
					}
					isSuccess = true;
					// Tests the shared field rather than the local result. A nonzero code written
					// by the broadcast receiver during the sleeps therefore also ends the loop
					// with an error.
					if (mCP4Result != 0) {
						setUpgradeErrorInfo(mItem, mCP4Result);
						mHandler.post(new ShowUpgradeErrorCodeRunnable(mCP4Result));
						if(mFutureTask != null){
							mFutureTask.cancel(true);
							mFutureTask = null;
						}
						if(getActivity() != null){
							((MainActivity)getActivity()).hideUpgradeLoadingDialog();
						}
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
					// The upgrade call threw: a failure, shown as such, and the loading dialog closes.
					mCP4Result = -1;
					setUpgradeErrorInfo(mItem, mCP4Result);
					mHandler.post(new ShowUpgradeErrorCodeRunnable(mCP4Result));
					break;
				} catch (TimeoutException e) {
					e.printStackTrace();
				}
			}
			
			if(mFutureTask != null){
				mFutureTask.cancel(true);
				mFutureTask = null;
			}
		}
	}
	
	
	/**
	 * Shows the activity's loading indicator before querying and removes it in onPostExecute; a
	 * cancelled task instead has it removed by freeQueryVersionInfoAsyncTask. The version entity
	 * is written straight to the fragment field from the background thread, and the IPC channel
	 * list is returned for display.
	 */
	private class QueryVersionInfoAsyncTask extends AsyncTask<Void, Void, List<IPCUpgradeEntity>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			((MainActivity)mContext).load();
		}
		
		@Override
		protected List<IPCUpgradeEntity> doInBackground(Void... params) {
			// Stored even when null. The check methods treat a null entity as "current version
			// unknown" and return false.
			mDeviceVersionInfoEntity = profilebiz.queryVersionInfo();
			ArrayList<IPCUpgradeEntity> entityList = new ArrayList<IPCUpgradeEntity>();
			List<RedEVEntity> redEvList = profilebiz.queryIPCList();
			if (redEvList == null) {
				return entityList;
			}
			
			for (int i = 0; i < redEvList.size(); i++) {
				RedEVEntity entity = redEvList.get(i);
				// Keeps only channels with en equal to 1 and lock not equal to -1. The list index
				// is used as the channel number when querying that channel's version.
				if ((entity.getEn() == 1) && (entity.getLock() != -1)) {
					IPCUpgradeEntity ipcUpgradeEntity = new IPCUpgradeEntity();
					ipcUpgradeEntity.setChannel(i);
					List<IPCVersionEntity> ipcVersionEntityList = profilebiz.queryIPCVersion(i);
					// A channel with no version entries is still added, but with no current
					// version set.
					if (ipcVersionEntityList != null && ipcVersionEntityList.size()>0) {
						ipcUpgradeEntity.setCurrentVerison(ipcVersionEntityList.get(0).getVersion());
					}
					entityList.add(ipcUpgradeEntity);					
				}				
			}
			return entityList;
		}
		
		@Override
		protected void onPostExecute(List<IPCUpgradeEntity> result) {
			super.onPostExecute(result);
			((MainActivity)mContext).unLoad();
			if (mDeviceVersionInfoEntity!=null && mDeviceVersionInfoEntity.getVersionInfoEntity()!=null) {
				mFirmwareVersionTextView.setText(mDeviceVersionInfoEntity.getVersionInfoEntity().getManVersion());
			} else {
				mFirmwareVersionTextView.setText(R.string.no_value);   
			}
			
			if (mDeviceVersionInfoEntity!=null && mDeviceVersionInfoEntity.getVersionInfoEntity()!=null) {
				mMcuVersionTextView.setText(mDeviceVersionInfoEntity.getVersionInfoEntity().getMcu());
			} else {
				mMcuVersionTextView.setText(R.string.no_value);
			}
			
			if (mDeviceVersionInfoEntity!=null && mDeviceVersionInfoEntity.getVersionInfoEntity()!=null) {
				mCp4VersionTextView.setText(mDeviceVersionInfoEntity.getVersionInfoEntity().getCp4());
			} else {
				mCp4VersionTextView.setText(R.string.no_value);
			}
			
			if (mDeviceVersionInfoEntity!=null && mDeviceVersionInfoEntity.getVersionInfoEntity()!=null) {
				mBluetoothTextView.setText(mDeviceVersionInfoEntity.getVersionInfoEntity().getBluetooth());
			} else {
				mBluetoothTextView.setText(R.string.no_value);
			}

			// Only the first listed IPC channel's version is shown. An empty list leaves the IPC
			// text as it was.
			if (result != null) {
				Iterator<IPCUpgradeEntity> iterator = result.iterator();
				if (iterator.hasNext()) {
					IPCUpgradeEntity rs = iterator.next();
					mIPCVersionTextView.setText(rs.getCurrentVerison());
				}
			}
		}
	}
	
    /**
     * Fetches the version of the upgrade file on the device in the background, then runs the check
     * method chosen by the query type. The check may open a confirmation dialog. unLoad runs after
     * the check, so the loading indicator stays up while the check runs.
     */
    private class QueryUpgradeFileVersionTask extends AsyncTask<Void, Void, DeviceVersionInfoEntity> {
        private String mQueryType;

        public QueryUpgradeFileVersionTask(String queryType){
            mQueryType = queryType;
        }
        @Override
        protected void onPreExecute() {
            mainActivity.load();
            super.onPreExecute();
        }
        
        @Override
        protected DeviceVersionInfoEntity doInBackground(Void... params) {
        	return profilebiz.queryUpgradeFileVersion();
        }
        
        @Override
        protected void onPostExecute(DeviceVersionInfoEntity result) {
        	// A query type other than the two constants runs no check; it only closes the loading
        	// indicator.
        	if(mQueryType.equals(CHECK_FIRMWARE)){
        		checkFirmwareUpgradeVersion(result);
        	} else if(mQueryType.equals(CHECK_MCU)){
        		checkMcuUpgradeVersion(result);
        	} 
        	mainActivity.unLoad();
            super.onPostExecute(result);
        }
    }

    /**
     * Reads the CP4 upgrade file version from the device and takes the current CP4 version from
     * mDeviceVersionInfoEntity. If the version query has not finished yet, currentVerison stays
     * null and the check returns false with no message.
     */
    private class QueryCp4UpgradeVersionTask extends AsyncTask<Void, Void, Void> {
        String newVersion = null;
        String currentVerison = null;
        
        @Override
        protected void onPreExecute() {
            mainActivity.load();
            super.onPreExecute();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
        	newVersion = profilebiz.queryCP4Version();
        	if (mDeviceVersionInfoEntity != null && mDeviceVersionInfoEntity.getVersionInfoEntity() != null) {
        		currentVerison = mDeviceVersionInfoEntity.getVersionInfoEntity().getCp4();
        	}
        	return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
        	// Runs on the UI thread, so the check can safely open the upgrade dialogs and update
        	// the CP4 row.
        	checkCp4UpgradeVersion(newVersion, currentVerison);
        	
        	mainActivity.unLoad();
        	super.onPostExecute(result);
        }
    }
}
