/*
 * Lists saved maintenance tasks whose record files still exist on the device and uploads a chosen
 * task's file to a server in a chain of steps. A row's upload button starts an AsyncTask that
 * probes two server addresses; a POST with an empty Path then returns an FTP address and port,
 * which are posted to mUpdateHandler so upLoadFile runs on a worker thread. FTP progress returns
 * as handler messages that drive the dialog's bar. On completion a second POST reports the server
 * path, and on its success DeleteFileAsyTask removes the local files and marks the task finished
 * in the list and in SharedPreferences. Fields such as mUpLoadUrlString, currentServerFilePath,
 * currentLocalFilePath, mLastTaskInfo and mLastPosition carry one upload's state between these
 * steps. The activity also hosts the Wi-Fi search fragment, starts location and listens to the
 * device, keeping record status and fault data on the app object.
 */
package com.prirotor.mdvr.direct;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.RecordStatusEntity;
import com.prirotor.mdvr.direct.adapter.CommonAdapter;
import com.prirotor.mdvr.direct.adapter.ViewHolder;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.entity.TaskInfo;
import com.prirotor.mdvr.direct.fragment.FragmentWifiSearch;
import com.prirotor.mdvr.direct.util.DialogUtil;
import com.prirotor.mdvr.direct.util.FileUtils;
import com.prirotor.mdvr.direct.util.FtpManager;
import com.prirotor.mdvr.direct.util.LocationUtils;
import com.prirotor.mdvr.direct.util.PermissionHelper;
import com.prirotor.mdvr.direct.util.SharedPreferencesUtil;
import com.prirotor.mdvr.direct.util.TextUtils;
import com.prirotor.mdvr.direct.util.WifiUitl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the fragment's interaction callback and as a device listener registered with BaseBiz
 * from onCreate until onDestroy.
 */
public class WifiListActivity extends ActionBarActivity implements OnFragmentInteractionListener, IRegisterIOTCListener
{
    private final static String TAG = "WifiListActivity";

    /**
     * Message codes for mUpdateHandler; worker threads and HTTP callbacks send these rather than
     * touching views, so all dialog and toast updates happen in handleMessage.
     */
    private static final int UPDATE_UPLOAD_SCH = 0;
    private static final int UPDATE_SUCCESS  = 1;
    private static final int CONNETCT_FTPSERVER = 2;
    private static final int UPLOAD_FAILED = 3;
    private static final int UPLOAD_SUCCESS = 4;

    private CommonAdapter<TaskInfo> mTaskInfoAdapter;
    private ListView mTaskListView;
    private View mLogoView;
    private View mTaskView;
    private List<TaskInfo> mTaskInfos;
    private TextView mCachePathTextView;
    /**
     * Task that the last finished FTP transfer belongs to; it starts as an empty TaskInfo and is
     * replaced by the matching list entry when a transfer reports completion.
     */
    private TaskInfo mLastTaskInfo;
    /**
     * Row index of the last upload click, used after deletion to redraw that single row.
     */
    private int mLastPosition;

    private DialogUtil mScheduleDialogUtil;
    private TextView mExportScheduleText;
    private ProgressBar mExportRecordPb;

    /**
     * Repair-record URL chosen by the address probe; it is reused for both the FTP-address request
     * and the later completion report.
     */
    private String  mUpLoadUrlString;
    private String  mOneUrlString;
    private String  mTwoUrlString;
    /**
     * Local and remote paths of the current upload; upLoadFile sets them, and the UPDATE_SUCCESS
     * step and DeleteFileAsyTask read them afterwards.
     */
    private String  currentLocalFilePath;
    private String  currentServerFilePath;

    private UpLoadFileToServerAsyTask mUpLoadFileToServerAsyTask; 

    /**
     * Created with the no-argument constructor, this handler is bound to the looper of the thread
     * building the activity, normally the main thread, so its cases may change views.
     */
    private Handler mUpdateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_SUCCESS:
                    // Reloads the list from SharedPreferences, where the upload callback just
                    // stored it, then reports the uploaded server path; a non-empty path makes
                    // getRepairRecord go on to deletion instead of to FTP.
                    mTaskInfos = SharedPreferencesUtil.getInstance(getApplicationContext()).getTaskInfosList();
                    getRepairRecord(mUpLoadUrlString, currentServerFilePath, null);
                    break;
                case UPDATE_UPLOAD_SCH:
                    // The payload arrives in obj as an Integer percentage from 0 to 100, for
                    // example 50 for half the file.
                    int mSch = (Integer)msg.obj;
                    mExportScheduleText.setText(mSch+ "%");
                    mExportRecordPb.setProgress(mSch);
                    break;

                case CONNETCT_FTPSERVER:
                    final Bundle ftpBundle = msg.getData();
                    // FTP connect, login and transfer are network I/O, which Android refuses on
                    // the main thread, so the upload gets its own thread; the Bundle keys must
                    // match those written in getRepairRecord.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            upLoadFile(ftpBundle.getString("mFtpIp"), ftpBundle.getInt("mFtpPort"), (TaskInfo)(ftpBundle.getSerializable("taskInfo")));
                        }
                    }).start();
                    break;

                case UPLOAD_FAILED:
                    // Every failure path ends here: closing the dialog and showing two toasts,
                    // with no retry.
                    mScheduleDialogUtil.dismiss();
                    TextUtils.showToast(WifiListActivity.this, getResources().getString(R.string.send_file_todevice_failed));
                    TextUtils.showToast(WifiListActivity.this, getResources().getString(R.string.send_file_upload_toast));
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible, so it does not sleep during a
        // transfer.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.wifi);

        // WifiUitl keeps the WifiManager statically, so it must be set before enableWifiNetwork
        // and any later WifiUitl call.
        WifiUitl.setmWifiManager((WifiManager)this.getSystemService(Context.WIFI_SERVICE));
        WifiUitl.enableWifiNetwork();

        // initViews fills mTaskInfos, which the fragment below receives.
        initViews();

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on a first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FragmentWifiSearch.newInstance(mTaskInfos))
                    .commit();
        }

        doStartLocation();

        BaseBiz.registerIOTCListener(this);
    }

    private void initViews() {
        mCachePathTextView = (TextView) findViewById(R.id.tv_login_cach_path);
        // Appends the root path text and the local path constant to whatever text the layout
        // already holds.
        mCachePathTextView.setText(mCachePathTextView.getText().toString()
                                + getResources().getString(R.string.tv_login_root_path)
                                + Constant.LOCAL_PATH_ADDRESS);
        mTaskListView = (ListView)findViewById(R.id.task_listview);
        mLogoView = findViewById(R.id.lay_logo);
        mTaskView = findViewById(R.id.lay_task_list);

        mTaskInfos = SharedPreferencesUtil.getInstance(this).getTaskInfosList();
        mLastTaskInfo = new TaskInfo();
        // The cache path line is shown only when FileUtils reports files under the last-files
        // folder.
        if (FileUtils.isExistFiles(Constant.SAVE_LAST_FILES_PATH)) {
            mCachePathTextView.setVisibility(View.VISIBLE);
        } else {
            mCachePathTextView.setVisibility(View.GONE);
        }
        // Drops tasks whose files are gone and stores the pruned list back, so stale entries leave
        // storage too; the result is never null, so an empty list shows the logo view.
        mTaskInfos = getNewTaskInfosList(mTaskInfos);
        SharedPreferencesUtil.getInstance(getApplicationContext()).putTaskInfosList(mTaskInfos);
        if (mTaskInfos != null && mTaskInfos.size() > 0)
        {
            mTaskView.setVisibility(View.VISIBLE);
            mLogoView.setVisibility(View.GONE);
            setTaskAdapter(mTaskInfos);
        } else {
            mTaskView.setVisibility(View.GONE);
            mLogoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without location service enabled the user gets a dialog instead of a location request; both
     * refresh buttons call this again, so the dialog can reappear.
     */
    private void doStartLocation() {
        if(!PermissionHelper.isLocServiceEnable(this))
        {
            DialogUtil.showLocServiceDialog(this);
        } else {
            LocationUtils.requestLocation(this);
        }
    }

    /**
     * Binds each TaskInfo to a row showing user, maintenance time and schedule percent; finished
     * tasks show the state text and hide the upload button, unfinished ones the reverse.
     */
    private void setTaskAdapter(List<TaskInfo> taskInfos) {
        mTaskInfoAdapter = new CommonAdapter<TaskInfo>(this, taskInfos,R.layout.login_task_item) {
            @Override
            public void convert(ViewHolder helper, final TaskInfo taskInfo, final int position) {
                TextView userText = (TextView) helper.getConvertView().findViewById(R.id.tv_login_task_user);
                TextView timeText = (TextView) helper.getConvertView().findViewById(R.id.tv_login_task_time);
                TextView schText = (TextView) helper.getConvertView().findViewById(R.id.tv_login_task_sch);
                TextView stateText = (TextView) helper.getConvertView().findViewById(R.id.tv_login_task_state);
                View upLoadView = helper.getConvertView().findViewById(R.id.fl_login_upload);
                userText.setText(taskInfo.getUserName());
                timeText.setText(taskInfo.getMainTainTime());
                schText.setText(taskInfo.getSchedule() + "%");
                if (taskInfo.isFinish()) {
                    stateText.setVisibility(View.VISIBLE);
                    upLoadView.setVisibility(View.GONE);
                } else {
                    stateText.setVisibility(View.GONE);
                    upLoadView.setVisibility(View.VISIBLE);
                }
                upLoadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is built on the UI thread before the worker starts, so its
                        // progress views exist before any progress message arrives.
                        exportRecordDialog();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Cancels any earlier probe task so only one runs; the first
                                // argument to getServerAddress selects the first or the second
                                // server address.
                                freeUpLoadFileToServerAsyTask();
                                mOneUrlString = TextUtils.getServerAddress((MyApp)getApplication(), true);
                                mTwoUrlString = TextUtils.getServerAddress((MyApp)getApplication(), false);
                                // Saved for DeleteFileAsyTask, which redraws this row once the
                                // upload has been reported.
                                mLastPosition = position;
                                mUpLoadFileToServerAsyTask = new UpLoadFileToServerAsyTask(taskInfo);
                                mUpLoadFileToServerAsyTask.execute();
                            }
                        }).start();
                    }
                });
            }
        };
        mTaskInfoAdapter.setCanClick(false);
        mTaskListView.setAdapter(mTaskInfoAdapter);
    }

    /**
     * Each call makes a new dialog and rebinds mExportRecordPb and mExportScheduleText, so the
     * handler always updates the most recently opened dialog.
     */
    private void exportRecordDialog() {
        mScheduleDialogUtil = new DialogUtil(this, R.layout.dialog_export_record, 0.5, 0.375);
        mExportRecordPb = (ProgressBar) mScheduleDialogUtil.mDialogView.findViewById(R.id.export_record_progressbar);
        mExportScheduleText = (TextView) mScheduleDialogUtil.mDialogView.findViewById(R.id.export_record_schedule_textview);
        mScheduleDialogUtil.show();
    }

    /**
     * Keeps, in order, each task whose file exists at SAVE_LAST_FILES_PATH plus its relative path;
     * null or empty input gives a new empty list, and the input list is left unchanged.
     */
    public static List<TaskInfo> getNewTaskInfosList(List<TaskInfo> taskInfos)
    {
        List<TaskInfo> tmpTaskInfos = new ArrayList<TaskInfo>();
        if (taskInfos != null && taskInfos.size() > 0)
        {
            for (TaskInfo taskInfo : taskInfos)
            {
                File file = new File(Constant.SAVE_LAST_FILES_PATH + taskInfo.getFilePath());
                if (file.exists())
                {
                    tmpTaskInfos.add(taskInfo);
                }
            }
            return tmpTaskInfos;
        } else {
            return tmpTaskInfos;
        }
    }

    private void upLoadFile(String ftpIp, int ftpPort, final TaskInfo taskInfo) {
            FtpManager ftpManager = new FtpManager();
            // 1. ftp成功连接; the platform's FTP server takes the staff account of the maintenance
            // login, as the server refuses to store files before a login.
            SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(getApplicationContext());
            // The && short-circuits, so login with the stored staff name and password is tried
            // only after the connection succeeds.
            boolean isConneted = ftpManager.isConnect(ftpIp, ftpPort)
                    && ftpManager.isLogin(prefs.getMainTainStaffName(), prefs.getMainTainStaffPwd());
            // 2. 准备上传
            if (isConneted) {

                try {
                    // Each upload goes to a folder named by the current date and time; for a task
                    // path x, the remote file becomes FTP_SERVER_FILE_PATH, then the datetime,
                    // then "/x".
                    String serverFolder = Constant.FTP_SERVER_FILE_PATH + TextUtils.getCurrentDateTime() + "/";
                    currentServerFilePath = serverFolder + taskInfo.getFilePath();
                    currentLocalFilePath = Constant.SAVE_LAST_FILES_PATH + taskInfo.getFilePath();
                    ftpManager
                            .uploadSingleFile(
                                    Constant.SAVE_LAST_FILES_PATH,
                                    taskInfo.getFilePath(),
                                    serverFolder,
                                    new FtpManager.UploadProgressListener() {

                                        @Override
                                        public void onUploadProgress(
                                                int currentStep, long uploadSize, File file) {

                                            // A step value of 1 is treated as the finished
                                            // transfer: the matching task is remembered, the list
                                            // is saved and UPDATE_SUCCESS with the
                                            // complete-progress value is sent.
                                            if (1 == currentStep) {
                                                for (TaskInfo tmpTaskInfo : mTaskInfos) {
                                                    if (tmpTaskInfo.getFilePath().equals(taskInfo.getFilePath())) {
                                                        mLastTaskInfo = tmpTaskInfo;
                                                    }
                                                }
                                                    SharedPreferencesUtil.getInstance(getApplicationContext()).putTaskInfosList(mTaskInfos);
                                                TextUtils.sendMessage(mUpdateHandler, UPDATE_SUCCESS, Constant.COMPLETE_PROGRESS);
                                            } else {
                                                // Percent is bytes sent over file length, truncated;
                                                // for example 300000 of 1200000 bytes gives 0.25,
                                                // then 25. A zero-length file gives Infinity or NaN,
                                                // which the int cast turns into Integer.MAX_VALUE or
                                                // 0.
                                                long fize = file.length();
                                                float num = (float) uploadSize
                                                        / fize;
                                                int result = (int) (num * 100);
                                                Log.e("upLoadFile", "sche is " + result);
                                                // Updates the schedule on every list entry with the
                                                // same file path, so duplicates by path all change.
                                                for (TaskInfo tmpTaskInfo : mTaskInfos) {
                                                    if (tmpTaskInfo.getFilePath().equals(taskInfo.getFilePath())) {
                                                        tmpTaskInfo.setSchedule(result);
                                                    }
                                                }
                                                    TextUtils.sendMessage(mUpdateHandler, UPDATE_UPLOAD_SCH, result);
                                            }
                                        }
                                    });

                } catch (IOException e) {
                    // An I/O error during transfer ends in the same failure message as a failed
                    // connect or login.
                    e.printStackTrace();
                    TextUtils.sendMessage(mUpdateHandler, UPLOAD_FAILED, null);
                }

            } else {
                TextUtils.sendMessage(mUpdateHandler, UPLOAD_FAILED, null);
            }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Unregisters the device listener registered in onCreate and cancels a pending probe task;
        // threads already started are not stopped here.
        BaseBiz.unregisterIOTCListener(this);

        freeUpLoadFileToServerAsyTask();
        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(Object... params) {
        // params[0] must be the Integer id of the clicked view; other ids fall through without
        // action.
        int resId = (Integer)params[0];
        switch (resId)
        {
            case R.id.wifi_reconnect_btn:
                // 重新连接，刷新界面，有可能弹出定位服务的提示框
                doStartLocation();
                // A new fragment is created each time so it receives the current mTaskInfos.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, FragmentWifiSearch.newInstance(mTaskInfos))
                        .commit();
                break;
            case R.id.login_device_btn:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                // Finishing removes this activity from the back stack, so Back from MainActivity
                // does not return here.
                this.finish();
                break;

            case R.id.wifi_list_refresh_btn:
                // 刷新界面，有可能弹出定位服务的提示框
                doStartLocation();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, FragmentWifiSearch.newInstance(mTaskInfos))
                        .commit();
                break;

        }
    }

    /**
     * All device callbacks but receiveParameter ignore their data and return 0.
     */
    @Override
    public int receiveEventStatusInfo(int arg0, int arg1, int arg2) {
        return 0;
    }

    @Override
    public int receiveFrameData(int arg0, int arg1, int arg2, int arg3,
                                int arg4, long arg5) {
        return 0;
    }

    @Override
    public int receiveHearbeatInfo(int arg0) {
        return 0;
    }

    @Override
    public int receiveIOStatusInfo(IOInfo[] arg0, AccInfo arg1, PluseInfo arg2) {

        return 0;
    }

    @Override
    public int receiveParameter(String key, String value) {
        Log.d(TAG, "key="+key + "\nvalue="+value);
        MyApp app = (MyApp) getApplication();
        // compareTo returning 0 means the strings are equal; record status JSON is parsed with
        // Gson into a RecordStatusEntity and kept on the app object.
        if (key.compareTo("SENDRECORDSTATUS") == 0) {
            Gson gson = new Gson();
            RecordStatusEntity recordStatusEntity = gson.fromJson(value, RecordStatusEntity.class);
            app.setRecordStatusEntity(recordStatusEntity);
        } else if(key.compareTo("DEVFAULTUPLOAD") == 0) {
            // Fault data is kept on the app as raw JSON and written to a file, deleting the
            // previous file first so it is rewritten rather than appended.
            app.setDevVerifyJsonString(value);
            FileUtils.createFile(Constant.SAVE_FAULT_FILES_PATH);
            FileUtils.deleteFile(Constant.SAVE_FAULT_FILES_PATH + Constant.PREVIOUSFAULTNAME);
            FileUtils.stringWriteInFile(value, Constant.SAVE_FAULT_FILES_PATH + Constant.PREVIOUSFAULTNAME);
        }
        return 0;
    }

    @Override
    public int receivePlaybackInfo(String arg0, int arg1, String arg2) {
        return 0;
    }

    @Override
    public int receiveSessionInfo(int arg0, int arg1, String arg2) {
        return 0;
    }

    @Override
    public int receiveTransData(byte[] arg0, int arg1) {
        return 0;
    }

    @Override
    public int receiveOBDInfo(OBDInfo arg0) {
        return 0;
    }

    @Override
    public int receiveGPSInfo(SimpleGPSInfo arg0) {
        return 0;
    }

    @Override
    public int receiveX6Info(X6Info arg0) {
        return 0;
    }

    @Override
    public int receiveAccelerateInfo(AccelInfo arg0) {
        return 0;
    }

	@Override
	public int receiveBlackBoxAccelFrame(int arg0, BlackBoxAccelFrame[] arg1) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAlarmFrame(int arg0, BlackBoxAlarmFrame[] arg1) {
		return 0;
	}

	@Override
	public int receiveBlackBoxGpsFrame(int arg0, BlackBoxGpsFrame[] arg1) {
		return 0;
	}

	@Override
	public int receiveBlackBoxStateFrame(int arg0, BlackBoxStateFrame[] arg1) {
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo arg0) {
		return 0;
	}

	@Override
	public int receivePunchCardInfo(PunchCardInfo arg0) {
		return 0;
	}

	@Override
	public int receiveSensorInfo(SensorInfo arg0) {
		return 0;
	}

	@Override
	public int receiveStateInfo(StateInfo arg0) {
		return 0;
	}

	@Override
	public int receiveChnConfigInfo(int arg0, String[] arg1) {
		return 0;
	}

	@Override
	public int receiveProxyMsgData(byte[] buf, int len) {
		return 0;
	}

    @Override
    public int receiveUploadInfo(String info) {
        return 0;
    }

    @Override
    public int receiveMediaTaskStop(String info) {
        return 0;
    }
    /**
     * Does two jobs, chosen by mFtpPath: an empty path asks the server for the FTP address and
     * mTaskInfo supplies the task to upload; a non-empty path reports an uploaded file, where
     * mTaskInfo goes unused and null is passed.
     */
    private void getRepairRecord(final String mUrlString, final String mFtpPath, final TaskInfo mTaskInfo) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("Path", mFtpPath);
        requestParams.addBodyParameter("Action", "Inform");
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, mUrlString, requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String message) {
                        // An HTTP failure in either phase ends in the common failure message.
                        TextUtils.sendMessage(mUpdateHandler, UPLOAD_FAILED, null);
                        Log.e("onFailure", "onFailure" + TextUtils.getCurrentFormatTime());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> mResponseInfo) {
                        JSONObject mJsonObject = null;
                        try {
                            mJsonObject = new JSONObject(mResponseInfo.result);
                            int code = mJsonObject.getInt("Code");
                            boolean result = mJsonObject.getBoolean("Result");
                            // Success needs both Code equal to SUCCESS_CODE and a true Result; a
                            // missing key raises JSONException and is handled as a failure.
                            if (code == Constant.SUCCESS_CODE && result) {
                                if (!TextUtils.isEmpty(mFtpPath)) {
                                    new DeleteFileAsyTask().execute();
                                    Log.e("onSuccess", "onSuccess" + TextUtils.getCurrentFormatTime());
                                } else {
                                    // Removes any connect message still queued, so only this
                                    // reply's address starts an upload.
                                    mUpdateHandler.removeMessages(CONNETCT_FTPSERVER);
                                    String mFtpIp = mJsonObject.getString("FtpIp");
                                    int mFtpPort = mJsonObject.getInt("FtpPort");
                                    Bundle mBundle = new Bundle();
                                    mBundle.putString("mFtpIp", mFtpIp);
                                    mBundle.putInt("mFtpPort", mFtpPort);
                                    mBundle.putSerializable("taskInfo", mTaskInfo);
                                    Message message = mUpdateHandler.obtainMessage();
                                    message.setData(mBundle);
                                    message.what = CONNETCT_FTPSERVER;
                                    mUpdateHandler.sendMessage(message);
                                }
                            } else {
                                TextUtils.sendMessage(mUpdateHandler, UPLOAD_FAILED, null);
                            }
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                            TextUtils.sendMessage(mUpdateHandler, UPLOAD_FAILED, null);
                        }
                    }
                });
    }

    /**
     * Cancels with interruption allowed and clears the field, so a second call does nothing.
     */
    private void freeUpLoadFileToServerAsyTask()
    {
        if (mUpLoadFileToServerAsyTask != null)
        {
            mUpLoadFileToServerAsyTask.cancel(true);
            mUpLoadFileToServerAsyTask = null;
        }
    }


    /**
     * Probes the two server addresses in the background and hands the selected URL to the
     * FTP-address request.
     */
    private class UpLoadFileToServerAsyTask extends AsyncTask<Void, Void, Boolean>
    {
        private TaskInfo mTaskInfo;
        public UpLoadFileToServerAsyTask(TaskInfo taskInfo) {
            this.mTaskInfo = taskInfo;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(Void... params) {

            // The first address wins when reachable; the second is only tried after the first
            // fails, and false means neither responded.
            boolean isAvailable1 = WifiUitl.isNetworkAvailable(mOneUrlString);
            if (isAvailable1) {
                mUpLoadUrlString = mOneUrlString + Constant.REPAIRRECORD_ADDRESS;
                return true;
            } else {
                boolean isAvailable2 = WifiUitl.isNetworkAvailable(mTwoUrlString);
                if (isAvailable2) {
                    mUpLoadUrlString = mTwoUrlString + Constant.REPAIRRECORD_ADDRESS;
                    return true;
                } else {
                    return false;
                }
            }
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // The empty path selects the FTP-address request in getRepairRecord.
                getRepairRecord(mUpLoadUrlString, "", mTaskInfo);
            } else {
                TextUtils.sendMessage(mUpdateHandler, UPLOAD_FAILED, null);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Runs only after the server accepts the completion report; it removes the uploaded file and
     * everything under SAVE_FILES_PATH, then updates the UI and saved state.
     */
    private class DeleteFileAsyTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) {
            FileUtils.deleteFile(currentLocalFilePath);
            FileUtils.deleteAllFiles(new File(Constant.SAVE_FILES_PATH));
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before the bar is set to 100%, so that final value is set on
            // a dismissed dialog.
            mScheduleDialogUtil.dismiss();
            mExportScheduleText.setText("100%");
            mExportRecordPb.setProgress(Constant.COMPLETE_PROGRESS);
            TextUtils.showToast(WifiListActivity.this, getResources().getString(R.string.send_file_todevice_success));
            mLastTaskInfo.setFinish(true);
            mLastTaskInfo.setSchedule(Constant.COMPLETE_PROGRESS);
            // Entries are matched by file path because mTaskInfos was reloaded in UPDATE_SUCCESS
            // and need not hold the same objects as mLastTaskInfo.
            for (TaskInfo mInfo : mTaskInfos) {
                if (mInfo.getFilePath().equals(mLastTaskInfo.getFilePath())) {
                    mInfo.setFinish(true);
                    mInfo.setSchedule(Constant.COMPLETE_PROGRESS);
                }
            }

            // Only the clicked row is redrawn, then the finished state is saved so it survives the
            // next launch.
            TextUtils.updateItemView(mLastPosition, mTaskListView, mLastTaskInfo);
            SharedPreferencesUtil.getInstance(getApplication()).putTaskInfosList(mTaskInfos);
            super.onPostExecute(result);
        }
    }
}
