/*
 * Runs a device maintenance screen: it shows fault, recording and storage status, captures
 * pictures, exports an operation record and packs the saved files for delivery. Button presses
 * start AsyncTasks and Timers whose outcomes come back as what-codes on mUpdateHandler, which
 * drives the progress dialog, toasts and file cleanup on the thread that built the fragment.
 * SchTimerTask polls export or send progress, while receiveMediaTaskStop reports completion by
 * matching task ids and sMainTainType kept in static fields. Completion zips the saved files, then
 * sends them to the device, to the device's SD card, or to an FTP server whose address a platform
 * HTTP request returns.
 */
package com.prirotor.mdvr.direct.maintenance;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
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
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.adapter.CommonAdapter;
import com.prirotor.mdvr.direct.adapter.ViewHolder;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.ChannelInfo;
import com.prirotor.mdvr.direct.entity.FaultInfo;
import com.prirotor.mdvr.direct.entity.MainTainFault;
import com.prirotor.mdvr.direct.entity.MainTainInfo;
import com.prirotor.mdvr.direct.entity.PassRecord;
import com.prirotor.mdvr.direct.entity.StorageInfo;
import com.prirotor.mdvr.direct.entity.TaskInfo;
import com.prirotor.mdvr.direct.util.CaptureUtils;
import com.prirotor.mdvr.direct.util.DialogUtil;
import com.prirotor.mdvr.direct.util.FileSizeUtil;
import com.prirotor.mdvr.direct.util.FileUtils;
import com.prirotor.mdvr.direct.util.FormatAndTransitUtil;
import com.prirotor.mdvr.direct.util.FtpManager;
import com.prirotor.mdvr.direct.util.SharedPreferencesUtil;
import com.prirotor.mdvr.direct.util.TextUtils;
import com.prirotor.mdvr.direct.util.WifiUitl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves three listener roles: view clicks, device callbacks through IRegisterIOTCListener
 * (registered in init, unregistered in onDestroy) and the upload-way radio group of the completion
 * dialog. Many status flags are static, so they persist across view rebuilds of the single
 * instance that newInstance returns.
 */
public class FragmentDeviceMaintenance extends Fragment implements OnClickListener, IRegisterIOTCListener, OnCheckedChangeListener {
	private static final String TAG = FragmentDeviceMaintenance.class.getSimpleName();
	/**
	 * Local path of the exported operation record. Both export tasks write here, the
	 * maintain-complete click tests its size to decide whether to export first, and the handler
	 * passes it to FileUtils.deleteFileByNull after either export outcome.
	 */
	private static final String EXPORT_FILE_SAVE_PATH = Constant.SAVE_EXPORT_RACORD_PATH + Constant.OPERATION_RECORD_NAME;
	/**
	 * Window length handed, together with the device's current time, to TextUtils.getStartTime
	 * when DeviceVerifyAsyTask runs a device check.
	 */
	private static final long CUTTIME = 180000L;
	/** 延时时间 */
	private static final int DELAYTIME = 0;
	/** 校验时间 */
	private static final int VERFITY_UPDATE_TIME = 1000;
	/**导出文件时间*/
	private static final int UPADTE_TIME = 1000 * 2;
	/**
	 * Modes of DeviceVerifyAsyTask and of setMainTainFault: MAINTAINVERIFY parses a fault JSON
	 * already held by MyApp, MAINRAINCHECK queries the device, and MAIN_GETDATA marks the redraw
	 * done by initViews. Their values overlap handler what-codes, but these constants are not
	 * posted to mUpdateHandler.
	 */
	private static final int MAIN_GETDATA = 2;
	private static final int GET_FAILED = 12;
	private static final int MAINTAINVERIFY = 0;
	private static final int MAINRAINCHECK = 1;
	/**
	 * What-codes handled by mUpdateHandler. Every value used in its switch is distinct (-2, -1, 0
	 * to 5, 8 to 12, 111 to 113), so a new code must avoid all of them.
	 */
	private static final int UPDATE_FAULT = 11;
	private static final int UPLOAD_SUCCESS = 9;
	private static final int UPLOAD_FAILED = 10;
	private static final int UPDATE_SUCCESS = 112;
	private static final int UPDATE_SCH = 113;
	/** 导出文件成功 */
	private static final int EXPORT_SUCCESS = 0;
	/** 导出文件失败 */
	private static final int EXPORT_FAILED = 1;
	/** 导出文件超时 */
	private static final int EXPORT_TIME_OUT = -1;
	/** 上传服务器超时 */
	private static final int UPLOAD_TIME_OUT = -2;
	/** 读取服务器ip~port */
	private static final int CONNETCT_FTPSERVER = 8;
	/** 完成维护任务 */
	private static final int FINISH = 2;
	/** 未完成维护任务 */
	private static final int UNFINISH = 1;
	/**
	 * Maintenance type meaning no result is recorded. initViews compares MyApp's type against it,
	 * and a device check resets MyApp to it before querying; FINISH and UNFINISH are the values
	 * sMainTainStatus takes.
	 */
	private static final int UNKNOW = 0;

	/**
	 * Outcomes of sending the zip to the device (SEND_SUCCESS, SEND_FAILED) and of a failed
	 * snapshot capture (SNOT_FAILED), posted to mUpdateHandler.
	 */
	private static final int SEND_SUCCESS = 3;
	private static final int SEND_FAILED = 4;
	private static final int SNOT_FAILED = 5;

	/** 上传到设备 */
	private static final int UPLOAD_DEVICE = 0;
	/** 上传到平台 */
	private static final int UPLOAD_PLATFORM = 1;
	/** 导出维护记录 */
	private static final String EXPORT_RECORD = "EXPORT_RECORD";
	/** 维护完成 */
	private static final String MAINTAIN_COMPLETED = "MAINTAIN_COMPLETED";
	/** 存储导出记录 */
	private static final String EXPORT_SDCARD = "UPLOAD_SD";

	/**
	 * Third delivery way, sending the zip to the device's SD card. UPLOAD_DEVICE, UPLOAD_PLATFORM
	 * and this value are shared by mUploadPlatform, the saved upload-way preference, the
	 * completion dialog's radio buttons and the type of UpLoadFilesAsyTask.
	 */
	private static final int EXPORT_EASYCHECK = 2;

	/**
	 * Channel count of a record report that has no channels; setMainTainFault then shows the
	 * no-data text instead of a channel list.
	 */
	private static final int NOCHANNEL = 0;
	/**
	 * First argument of ProfileImpl.sendFileToDevice: SEND_TO_PLATFORM for the completion send,
	 * SEND_TO_SDCARD for the SD-card export.
	 */
	private static final int SEND_TO_PLATFORM = 0;
	private static final int SEND_TO_SDCARD = 1;
	/**
	 * Posted by MainTainAsyTask with its type string once the device accepts a job; the handler
	 * then starts SchTimerTask polling for that type.
	 */
	private static final int UPDATE_SCHLUDE = 2;
	/**
	 * Carries a progress percent under the bundle key "sch", posted by SchTimerTask on each poll
	 * with a non-zero total.
	 */
	private static final int UPDATE_SCHEDUL_DATA = 111;
	/**
	 * Outcome flags of the latest checks, kept static so they survive view recreation. The
	 * maintain-complete click ANDs the three isNormal flags, and setFaultStatus reads
	 * isMainTainComplete.
	 */
	private static boolean isMainTainComplete = true;
	private static boolean isNormalStandard = true;
	private static boolean isNormalRecord = true;
	private static boolean isNormalStorage = true;
	/**
	 * Status delivered with the maintenance record and saved to MyApp after a successful delivery;
	 * set by the maintain-complete click and by setFaultStatus.
	 */
	private static int sMainTainStatus = UNFINISH;
	/**
	 * Task ids of the three device jobs, compared with SSRC in receiveMediaTaskStop. They start at
	 * distinct negative values, and only the id paired with the current sMainTainType can produce
	 * a success message.
	 */
	private static int sExportRecordTaskId = -1;
	private static int sMainTainCompletedTaskId = -2;
	private static int sExportSdCardTaskId = -3;
	/**
	 * Kind of the current MainTainAsyTask, set in its constructor. MainTainCompleteAsyTask clears
	 * it to an empty string so its export is not reported through receiveMediaTaskStop.
	 */
	private static String sMainTainType = EXPORT_RECORD;
	/**
	 * True while the export started by maintain-complete is outstanding; the export outcome then
	 * opens the completion dialog instead of finishing the progress dialog.
	 */
	private static boolean isLastExport = false;
	/**
	 * Set on the first verify press; before that, maintain-complete counts as unfinished whatever
	 * the normal flags say.
	 */
	private static boolean isDeviceVerify = false;

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the fragment; codes posted from Timer, AsyncTask and network threads are
	 * handled there, one at a time and in order.
	 */
	private Handler mUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXPORT_SUCCESS:
				FileUtils.deleteFileByNull(EXPORT_FILE_SAVE_PATH);
				// isLastExport separates the manual export, which finishes its progress dialog and
				// re-enables its button, from the export run by maintain-complete, which closes
				// the loading indicator and opens the completion dialog whether or not the export
				// succeeded.
				if (!isLastExport) {
					TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.export_success));
					mExportRecordPb.setProgress(Constant.COMPLETE_PROGRESS);
					mExportScheduleText.setText("100%");
					freeUpdateTimer();
					mScheduleDialogUtil.dismiss();
					mExportMaintainRecordButton.setClickable(true);
				} else {
					mainTainCompleteDialog();
					mainActivity.unLoad();
				}
				break;
			case EXPORT_FAILED:
				FileUtils.deleteFileByNull(EXPORT_FILE_SAVE_PATH);
				if (!isLastExport) {
					TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.export_failed));
					freeUpdateTimer();
					if (mScheduleDialogUtil != null) {
						mScheduleDialogUtil.dismiss();
					}
					mExportMaintainRecordButton.setClickable(true);
				} else {
					mainTainCompleteDialog();
					mainActivity.unLoad();
				}
				break;
			case UPDATE_FAULT:
				// Sent by receiveParameter with the parsed device fault report; it re-enables the
				// verify button and shows either the fault list or the no-fault text.
				MainTainInfo mainTainInfo = (MainTainInfo) msg.obj;
				if (mDeviceVerifyButton != null) {
					mDeviceVerifyButton.setClickable(true);
				}
				List<FaultInfo> faultInfos = mainTainInfo.getFaultInfos();
				if (faultInfos != null && faultInfos.size() > 0) {
					mFaultListView.setVisibility(View.VISIBLE);
					mStandardNotText.setVisibility(View.GONE);
					setFaultAdapter(faultInfos);
				} else {
					mFaultListView.setVisibility(View.GONE);
					mStandardNotText.setVisibility(View.VISIBLE);
					isNormalStandard = true;
				}
				break;
			// Posted by SchTimerTask through refreshCurrentStatus, which has already stopped
			// polling and closed the progress dialog, so only the toast and the button remain.
			case EXPORT_TIME_OUT:
				TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.export_out_time));
				mExportMaintainRecordButton.setClickable(true);
				break;
			case UPLOAD_TIME_OUT:
				TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.upload_out_time));
				// The zip is deleted on a worker thread so file I/O stays off the handler's
				// thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						FileUtils.deleteFile(Constant.SAVE_LAST_FILES_PATH + mZipFilesName);
					}
				}).start();
				break;
			case GET_FAILED:
				TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.platform_failed_to_get));
				break;
			case UPDATE_SCHEDUL_DATA:
				Bundle schBundle = msg.getData();
				int schedule = schBundle.getInt("sch");
				Log.e("schedule", schedule + "%");
				// A reading equal to COMPLETE_PROGRESS is not drawn here; the full bar is set by
				// the EXPORT_SUCCESS and SEND_SUCCESS cases once the device reports the job
				// stopped.
				if (schedule != Constant.COMPLETE_PROGRESS) {
					mExportRecordPb.setProgress(schedule);
					mExportScheduleText.setText(schedule + "%");
				}
				break;
			case UPDATE_SCHLUDE:
				// Earlier polling is stopped first so only one SchTimerTask runs; the new one
				// first fires after 500 ms and then every UPADTE_TIME, 2000 ms.
				String mainType = (String) msg.obj;
				freeUpdateTimer();
				mUpdateTimer = new Timer();
				mSchTimerTask = new SchTimerTask(mainType);
				mUpdateTimer.schedule(mSchTimerTask, 500, UPADTE_TIME);
				break;
			case CONNETCT_FTPSERVER:
				// FTP address from the platform's first reply. upLoadFile does blocking network
				// I/O, so it runs on a new thread rather than on the handler's thread.
				final Bundle ftpBundle = msg.getData();
				new Thread(new Runnable() {
					@Override
					public void run() {
						upLoadFile(ftpBundle);
					}
				}).start();
				break;
			case UPDATE_SUCCESS:
				// The FTP upload has finished: the platform is told the remote path, built from
				// the same FTP_SERVER_FILE_PATH, date folder and zip name that upLoadFile used,
				// and its reply arrives as UPLOAD_SUCCESS or UPLOAD_FAILED.
				StringBuilder ftpAbsoltFilePathSb = new StringBuilder();
				ftpAbsoltFilePathSb.append(Constant.FTP_SERVER_FILE_PATH).append(TextUtils.getCurrentDateTime()).append("/").append(mZipFilesName);
				getRepairRecord(mUpLoadUrlString, ftpAbsoltFilePathSb.toString());
				break;
			case UPLOAD_SUCCESS:
				// Platform delivery confirmed. The toast depends on mUploadPlatform; then the zip,
				// the saved-files folder and MyApp's stored maintenance info and fault are cleared
				// on a worker thread, and MyApp records sMainTainStatus.
				mainActivity.unLoad();
				setFaultStatus();
				mScheduleDialogUtil.dismiss();
				if (mainActivity != null) {
					if (mUploadPlatform == UPLOAD_PLATFORM) {
						TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.send_file_todevice_success));
					} else if (mUploadPlatform == EXPORT_EASYCHECK) {
						TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.export_file_todevice_success));
					}
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						FileUtils.deleteFile(Constant.SAVE_LAST_FILES_PATH + mZipFilesName);
						FileUtils.deleteAllFiles(new File(Constant.SAVE_FILES_PATH));
						myApp.setMainTainInfo(null);
						myApp.setMainTainFault(null);
						myApp.setMainTainanceType(sMainTainStatus);
					}
				}).start();
				break;
			case UPDATE_SCH:
				// FTP upload percent computed in upLoadFile, carried boxed in msg.obj.
				int progress = (Integer) msg.obj;
				mExportRecordPb.setProgress(progress);
				mExportScheduleText.setText(progress + "%");
				break;
			case SEND_SUCCESS:
				// Posted by receiveMediaTaskStop when the device finishes a completion or SD-card
				// send; it completes the progress dialog, clears MyApp's stored info and deletes
				// the local files much as UPLOAD_SUCCESS does.
				if (mScheduleDialogUtil != null) {
					mScheduleDialogUtil.dismiss();
				}
				TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.send_file_todevice_success));
				mExportRecordPb.setProgress(Constant.COMPLETE_PROGRESS);
				mExportScheduleText.setText("100%");
				freeUpdateTimer();
				myApp.setMainTainInfo(null);
				myApp.setMainTainFault(null);
				setFaultStatus();
				new Thread(new Runnable() {
					@Override
					public void run() {
						FileUtils.deleteFile(Constant.SAVE_LAST_FILES_PATH + mZipFilesName);
						FileUtils.deleteAllFiles(new File(Constant.SAVE_FILES_PATH));
						myApp.setMainTainanceType(sMainTainStatus);
					}
				}).start();
				break;
			case SEND_FAILED:
				// Send failures, like upload failures, end in fileDialog, which lets the user keep
				// the zip as a pending task or delete it.
				TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.send_file_todevice_failed));
				freeUpdateTimer();
				if (mScheduleDialogUtil != null) {
					mScheduleDialogUtil.dismiss();
				}
				fileDialog();
				break;
			case UPLOAD_FAILED:
				// Posted by getRepairRecord, upLoadFile or the server probe in
				// UpLoadFileToServerAsyTask.
				mainActivity.unLoad();
				if (mainActivity != null) {
					if (mUploadPlatform == UPLOAD_PLATFORM) {
						TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.send_file_todevice_failed));
					} else if (mUploadPlatform == EXPORT_EASYCHECK) {
						TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.export_file_todevice_failed));
					}
				}
				mScheduleDialogUtil.dismiss();
				fileDialog();
				break;
			case SNOT_FAILED:
				TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.snot_failed));
				break;
			default:
				break;
			}
		}

	};

	private TimerTask mVerifyTimerTask;
	private Timer mVerifyTimer;
	/**
	 * Countdown seconds of the verify dialog, reset to 50 on every verify press and on cancel.
	 * Each one-second tick subtracts one before drawing, so the dialog first shows 00:00:49 and
	 * closes at 0 after 49 more ticks.
	 */
	private int mVerifyTime = 50;
	/**
	 * Polls that may still report 100% before SchTimerTask gives up. Both counters drop by one on
	 * each such poll; once the one for the current job type is at 0, the next poll posts a timeout
	 * and resets it to 20. With the 2000 ms period that is about 40 s after reaching 100%.
	 */
	private int mExportOutTime = 20;
	private int mUpLoadOutTime = 20;
	private MainActivity mainActivity;
	private ProgressBar mExportRecordPb;
	private TextView mExportScheduleText;
	private Button mCameraSnotButton;
	private TextView mNotSupportTextView;
	private View mFaultView;
	private ListView mFaultListView;
	private TextView mNotFaultText;
	private TextView mVideoTextView;
	private ListView mVideoListView;
	private ListView mStorageListView;
	private View mLayoutMainView;
	private View mLayoutSnotView;
	private View mLayAdvanceSettingView;
	private Button mSnotReturnButton;
	private Button mCameraTakePicture;
	private Button mCameraScreenSnot;
	private Button mShowPicturesButton;
	private Button mDeleteButton;
	private Button mExportMaintainRecordButton;
	private Button mMaintainTakePicButton;
	private Button mDeviceVerifyButton;
	private TextView mMaintainLoginButton;
	private Button mMaintainCompleteButton;
	private ProfileImpl mProfileImpl;
	private MainTainAsyTask mMainTainAsyTask;
	private FtpManager mFtpManager;
	/**
	 * One-element array created anew by each device job; its first element is polled by
	 * SchTimerTask and copied into the static task id that receiveMediaTaskStop compares.
	 */
	private int[] mTaskId;
	private LoginDialogFragment mLoginDialogFragment;
	/**
	 * True while the snapshot layout is in take-picture mode; the take-picture button then shoots
	 * instead of opening the camera.
	 */
	private boolean isTake = false;
	private DeviceVerifyAsyTask mDeviceVerifyAsyTask;
	private FragmentMainTainThumbnails mFragmentMainTainThumbnails;
	private FragmentCamera mFragmentCamera;
	private FragmentSlipPicture mFragmentSlipPicture;
	/**
	 * Set when the user chose to confirm recording later; the next verify press then asks whether
	 * to revalidate instead of starting a check at once.
	 */
	private boolean isLaterVerify = false;
	/**
	 * Whether the slide view is showing, and which picture set (taken or captured) the thumbnail
	 * and slide views use; the return button and CaptureAsyTask consult both.
	 */
	private boolean isSlipPicture = false;
	private int slipType = 0;
	private UpLoadFilesAsyTask mUpLoadFilesAsyTask;
	/**
	 * Name of the zip built by UpLoadFilesAsyTask under SAVE_LAST_FILES_PATH; every later send,
	 * upload, size check and delete uses it.
	 */
	private String mZipFilesName;
	private DialogUtil mScheduleDialogUtil;
	private SchTimerTask mSchTimerTask;
	private Timer mUpdateTimer;
	private DialogUtil mTimeDialogUtil;
	private CaptureUtils mCaptureUtils;
	private CaptureAsyTask mCaptureAsyTask;
	private Fragment mParentFragment;
	private RadioGroup mCompleteChoiceGroup;
	/**
	 * Chosen delivery way, one of UPLOAD_DEVICE, UPLOAD_PLATFORM or EXPORT_EASYCHECK, set by the
	 * completion dialog and its radio group and read by the upload toasts.
	 */
	private int mUploadPlatform = 0;
	private MyApp myApp;
	/**
	 * Repair-record URL of whichever server address answered first in UpLoadFileToServerAsyTask;
	 * reused by the UPDATE_SUCCESS case.
	 */
	private String mUpLoadUrlString;
	private UpLoadFileToServerAsyTask mUpLoadFileToServerAsyTask;
	private boolean isRevalidate = false;
	private RadioButton mUpLoadButton;
	private String mOneUrlString;
	private String mTwoUrlString;
	private TextView mStandardNotText;

	/**
	 * Single instance handed out by newInstance.
	 */
	private static FragmentDeviceMaintenance fragmentDeviceMaintenance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mainActivity is set in onAttach, which runs before onCreate, so MyApp is reachable from
		// here on; a host that is not a MainActivity leaves mainActivity null.
		myApp = (MyApp) mainActivity.getApplication();
	}

	public void setParentFragment(Fragment parentFragment) {
		mParentFragment = parentFragment;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isMainActivityDestroy", true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View operationsView = inflater.inflate(R.layout.device_profile_operations, container, false);
		// The view is bound before it is returned, so init can choose between the controls and the
		// not-supported text.
		init(operationsView);
		return operationsView;
	}

	/** 初始化数据 */
	private void init(View mOperationsView) {
		mLayoutMainView = mOperationsView.findViewById(R.id.layout_main);
		mNotSupportTextView = (TextView) mOperationsView.findViewById(R.id.tv_v232_does_not_support_prompt_words);
		// A getLoginTse of 0 or 1 registers for device callbacks and binds the controls; -1 shows
		// only the not-supported text; any other value leaves both views as inflated and binds
		// nothing.
		if (myApp.getLoginTse() == 1 || myApp.getLoginTse() == 0) {
			BaseBiz.registerIOTCListener(this);
			mLayoutMainView.setVisibility(View.VISIBLE);
			mNotSupportTextView.setVisibility(View.GONE);
			initViews(mOperationsView);
			ViewUtils.inject(mOperationsView);
		} else if (myApp.getLoginTse() == -1) {
			mLayoutMainView.setVisibility(View.GONE);
			mNotSupportTextView.setVisibility(View.VISIBLE);
		}
	}

	private void initViews(View operationsView) {
		mDeviceVerifyButton = (Button) operationsView.findViewById(R.id.btn_operations_devices_verify);
		mDeviceVerifyButton.setOnClickListener(this);
		mNotFaultText = (TextView) operationsView.findViewById(R.id.tv_not_fault);
		mStandardNotText = (TextView) operationsView.findViewById(R.id.tv_standard_not_fault);
		mFaultView = operationsView.findViewById(R.id.lay_fault_list);
		mFaultListView = (ListView) operationsView.findViewById(R.id.listview_fault);
		mVideoListView = (ListView) operationsView.findViewById(R.id.listview_video);
		mVideoTextView = (TextView) operationsView.findViewById(R.id.tv_device_verify_video_status);
		mStorageListView = (ListView) operationsView.findViewById(R.id.lv_device_verify_memory_status);
		mCameraSnotButton = (Button) operationsView.findViewById(R.id.btn_operations_camera_snot);
		mCameraSnotButton.setOnClickListener(this);
		mMaintainTakePicButton = (Button) operationsView.findViewById(R.id.btn_operates_maintain_take_picture);
		mMaintainTakePicButton.setOnClickListener(this);
		mMaintainLoginButton = (TextView) operationsView.findViewById(R.id.btn_operations_maintain_login);
		mMaintainLoginButton.setOnClickListener(this);
		String staffName = SharedPreferencesUtil.getInstance(mainActivity).getMainTainStaffName();
		if (!TextUtils.isEmpty(staffName)) {
			mMaintainLoginButton.setText(staffName);
			mMaintainLoginButton.setTextColor(getResources().getColor(com.garritix.timeline.R.color.text_selected_color));
		}
		mExportMaintainRecordButton = (Button) operationsView.findViewById(R.id.btn_operations_export_maintain_record);
		mExportMaintainRecordButton.setOnClickListener(this);
		mMaintainCompleteButton = (Button) operationsView.findViewById(R.id.btn_operations_maintain_complete);
		mMaintainCompleteButton.setOnClickListener(this);
		mLayoutSnotView = operationsView.findViewById(R.id.layout_screensnot);
		mSnotReturnButton = (Button) operationsView.findViewById(R.id.btn_operations_return);
		mCameraTakePicture = (Button) operationsView.findViewById(R.id.btn_camera_takepic);
		mCameraScreenSnot = (Button) operationsView.findViewById(R.id.btn_camera_screenshot);
		mShowPicturesButton = (Button) operationsView.findViewById(R.id.btn_operations_picture);
		mDeleteButton = (Button) operationsView.findViewById(R.id.btn_operations_delete);
		mSnotReturnButton.setOnClickListener(this);
		mCameraTakePicture.setOnClickListener(this);
		mCameraScreenSnot.setOnClickListener(this);
		mShowPicturesButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
		mMainTainPbView = operationsView.findViewById(R.id.lay_maintain_pb);
		// Starts on the main layout with the snapshot layout hidden.
		setViewVisibility(true, true);
		mProfileImpl = new ProfileImpl();
		mFtpManager = new FtpManager();
		// The saved login flag decides whether the main buttons respond; without a login the user
		// gets a toast.
		loginToast();
		setButtonClick();
		// A fault JSON already held by MyApp is parsed under the loading indicator. Otherwise,
		// when no maintenance type is recorded and it is not the first login, the status stored in
		// MyApp is redrawn without opening the record dialog; in every other case only the summary
		// text from setFaultStatus shows.
		if (myApp.getDevVerifyJsonString() != null) {
			freeDeviceAsyTask();
			// Clearing the first-login flag lets a later view creation, with no pending JSON, take
			// the stored-status branch.
			myApp.setFirstLogin(false);
			mDeviceVerifyAsyTask = new DeviceVerifyAsyTask(MAINTAINVERIFY);
			mDeviceVerifyAsyTask.execute();
		} else {
			if (myApp.getMainTainanceType() == UNKNOW && !myApp.isFirstLogin()) {
				setMainTainFault(null, MAIN_GETDATA);
				freeDeviceAsyTask();
				mDeviceVerifyAsyTask = new DeviceVerifyAsyTask(MAIN_GETDATA);
				mDeviceVerifyAsyTask.execute();
			} else {
				setFaultStatus();
			}
		}
	}

	private View mMainTainPbView;

	/**
	 * With isMain the main layout shows. Otherwise the snapshot layout shows, and both the
	 * pictures button and the isTake field follow isTake; in the main branch the isTake field
	 * keeps its value.
	 */
	private void setViewVisibility(boolean isMain, boolean isTake) {
		if (isMain) {
			mLayoutMainView.setVisibility(View.VISIBLE);
			mLayoutSnotView.setVisibility(View.GONE);
		} else {
			mLayoutMainView.setVisibility(View.GONE);
			mLayoutSnotView.setVisibility(View.VISIBLE);
			if (isTake) {
				mShowPicturesButton.setVisibility(View.VISIBLE);
			} else {
				mShowPicturesButton.setVisibility(View.INVISIBLE);
			}
			this.isTake = isTake;
		}
	}

	/**
	 * Lazily creates and then keeps returning the same instance, so the fragment and its
	 * non-static fields outlive each view; only the first call constructs.
	 */
	public static FragmentDeviceMaintenance newInstance() {
		if (fragmentDeviceMaintenance == null) {
			fragmentDeviceMaintenance = new FragmentDeviceMaintenance();
		}
		return fragmentDeviceMaintenance;
	}

	private void maintainTakePictures() {
		// Without a camera, per TextUtils.isHashCamera, only a toast is shown. Otherwise the slide
		// and thumbnail children are removed before the camera fragment replaces the container,
		// and delete is hidden because it belongs to the slide view of taken pictures.
		if (TextUtils.isHashCamera(mainActivity)) {
			if (mFragmentSlipPicture != null) {
				getChildFragmentManager().beginTransaction().remove(mFragmentSlipPicture).commit();
			}
			if (mFragmentMainTainThumbnails != null) {
				getChildFragmentManager().beginTransaction().remove(mFragmentMainTainThumbnails).commit();
			}
			mDeleteButton.setVisibility(View.GONE);
			mFragmentCamera = new FragmentCamera(mMainTainPbView, mCameraScreenSnot);
			getChildFragmentManager().beginTransaction().replace(R.id.operations_container, mFragmentCamera).commit();
		} else {
			TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.tv_hasnot_camera));
		}
	}

	/** 从幻灯片返回到ImageView界面 */
	public void maintainThumbnails(int currentType) {
		// Called here and from the child views (FragmentMainTainThumbnails receives this
		// fragment). The new thumbnail fragment replaces the container, then leftover camera and
		// slide fragments are removed in separate transactions.
		isSlipPicture = false;
		slipType = currentType;
		mFragmentMainTainThumbnails = new FragmentMainTainThumbnails(currentType, this);
		mFragmentMainTainThumbnails.setParentFragment(mParentFragment);
		mDeleteButton.setVisibility(View.GONE);
		getChildFragmentManager().beginTransaction().replace(R.id.operations_container, mFragmentMainTainThumbnails).commit();
		if (mFragmentCamera != null) {
			getChildFragmentManager().beginTransaction().remove(mFragmentCamera).commit();
		}
		if (mFragmentSlipPicture != null) {
			getChildFragmentManager().beginTransaction().remove(mFragmentSlipPicture).commit();
		}
	}

	/** 从imageveiw界面进入到幻灯片界面 */
	public void maintainSlip(int currentType, int currentSelected) {
		// Switches from the thumbnails to the slide view at currentSelected; the thumbnail
		// fragment is removed after the replacement.
		isSlipPicture = true;
		slipType = currentType;
		mFragmentSlipPicture = new FragmentSlipPicture(currentType, currentSelected);
		mFragmentSlipPicture.setParentFragment(mParentFragment);
		// The delete button is shown only for taken pictures and hidden for captures.
		if (currentType == Constant.TAKE_PICTURE_IMG) {
			mDeleteButton.setVisibility(View.VISIBLE);
		} else if (Constant.CAPTURE_PICTURE == currentType) {
			mDeleteButton.setVisibility(View.GONE);
		}
		getChildFragmentManager().beginTransaction().replace(R.id.operations_container, mFragmentSlipPicture).commit();
		if (mFragmentMainTainThumbnails != null) {
			getChildFragmentManager().beginTransaction().remove(mFragmentMainTainThumbnails).commit();
		}
	}

	@Override
	public void onDestroyView() {
		if (mDeviceVerifyButton != null) {
			mDeviceVerifyButton.setClickable(true);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Stops device callbacks and cancels the tasks and timers that freeAllAsyTask tracks, so
		// they do not post to this fragment after it is destroyed.
		BaseBiz.unregisterIOTCListener(this);
		freeAllAsyTask();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_operations_devices_verify:
			// The button stays unclickable until the check ends or is cancelled. With
			// isLaterVerify set, the user first chooses between revalidating and confirming the
			// earlier result.
			mDeviceVerifyButton.setClickable(false);
			isDeviceVerify = true;
			mVerifyTime = 50;
			if (isLaterVerify) {
				showChoiceDialog();
			} else {
				timeDialog();
			}
			break;
		case R.id.btn_operates_maintain_take_picture:
			mCameraTakePicture.setVisibility(View.VISIBLE);
			mCameraScreenSnot.setVisibility(View.GONE);
			setViewVisibility(false, true);
			maintainTakePictures();
			break;
		case R.id.btn_operations_maintain_login:
			mainTainLogin();
			break;
		case R.id.btn_operations_export_maintain_record:
			// The progress dialog must exist before MainTainAsyTask starts, because its
			// onPreExecute shows it; the export button stays off until the export ends.
			exportRecordDialog();
			sExportRecordTaskId = 0;
			mExportMaintainRecordButton.setClickable(false);
			freeMainTainAsyTask();
			mMainTainAsyTask = new MainTainAsyTask(EXPORT_RECORD);
			mMainTainAsyTask.execute();
			break;
		case R.id.btn_operations_camera_snot:
			mCameraTakePicture.setVisibility(View.GONE);
			mCameraScreenSnot.setVisibility(View.VISIBLE);
			// With no snapshots yet, CaptureAsyTask(false) captures every channel first; with
			// existing pictures it captures nothing and opens their thumbnails.
			freeCaptureAsyTask();
			FileUtils.createFile(Constant.SAVE_SNOPSHOT_FILES_PATH);
			slipType = Constant.CAPTURE_PICTURE;
			mCaptureAsyTask = new CaptureAsyTask(false);
			mCaptureAsyTask.execute();
			break;
		case R.id.btn_operations_maintain_complete:
			// Maintenance counts as finished only after a verify press and with standard, record
			// and storage all normal; for example a normal standard and storage with abnormal
			// recording give UNFINISH.
			if (!isDeviceVerify) {
				isMainTainComplete = false;
			} else {
				isMainTainComplete = isNormalStandard && isNormalRecord && isNormalStorage;
			}
			if (isMainTainComplete) {
				sMainTainStatus = FINISH;
			} else {
				sMainTainStatus = UNFINISH;
			}
			// Disabled until OK or Cancel in the completion dialog enables it again.
			mMaintainCompleteButton.setEnabled(false);
			File mOperationFile = new File(EXPORT_FILE_SAVE_PATH);
			// A missing or empty record file is exported first; MainTainCompleteAsyTask then opens
			// the completion dialog through the handler whatever the export result.
			if (!mOperationFile.exists() || mOperationFile.length() <= 0) {
				new MainTainCompleteAsyTask().execute();
			} else {
				mainTainCompleteDialog();
			}
			break;
		case R.id.btn_operations_return:
			// From the slide view this goes back to the thumbnails of slipType; from thumbnails or
			// the camera it goes back to the main layout. The camera child is removed in both
			// cases.
			if (isSlipPicture) {
				setViewVisibility(false, true);
				mShowPicturesButton.setVisibility(View.GONE);
				isTake = false;
				maintainThumbnails(slipType);
			} else {
				setViewVisibility(true, false);
				if (mFragmentMainTainThumbnails != null) {
					getChildFragmentManager().beginTransaction().remove(mFragmentMainTainThumbnails).commit();
				}
			}
			if (mFragmentCamera != null) {
				getChildFragmentManager().beginTransaction().remove(mFragmentCamera).commit();
			}
			break;
		case R.id.btn_operations_picture:
			setViewVisibility(false, false);
			maintainThumbnails(Constant.TAKE_PICTURE_IMG);
			break;
		case R.id.btn_operations_delete:
			// Reachable only from the slide view of taken pictures, the one place where the delete
			// button is made visible, so mFragmentSlipPicture is set here.
			mFragmentSlipPicture.deletePicture(mDeleteButton);
			break;
		case R.id.btn_camera_takepic:
			// With take mode off, the first press opens the camera; later presses take a picture
			// and disable the screenshot button, which was handed to FragmentCamera.
			if (!isTake) {
				maintainTakePictures();
				setViewVisibility(false, true);
			} else {
				mFragmentCamera.takePicture();
				mCameraScreenSnot.setEnabled(false);
			}
			break;
		case R.id.btn_camera_screenshot:
			// An explicit capture: one channel in the slide view, all channels otherwise, after
			// which the visible pictures are refreshed.
			slipType = Constant.CAPTURE_PICTURE;
			freeCaptureAsyTask();
			mCaptureAsyTask = new CaptureAsyTask(true);
			mCaptureAsyTask.execute();
			break;
		default:
			break;
		}
	}

	private void mainTainLogin() {
		// The login dialog receives this fragment and the login label; setCancelable(false) keeps
		// back presses and outside touches from closing it.
		mLoginDialogFragment = LoginDialogFragment.getInstance(this, mMaintainLoginButton);
		mLoginDialogFragment.setmParentFragment(mParentFragment);
		mLoginDialogFragment.show(getFragmentManager(), "Login");
		mLoginDialogFragment.setCancelable(false);
	}

	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof MainActivity) {
			// Only a MainActivity host is kept; most methods use mainActivity without a null
			// check.
			mainActivity = (MainActivity) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		try {
			// Clears the support Fragment's private mChildFragmentManager by reflection, so the
			// reused instance from newInstance builds a new child manager when attached again. A
			// missing or inaccessible field is rethrown as RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		super.onDetach();
	}

	private void timeDialog() {
		// Starts a device check under a countdown dialog. Cancel stops both timers and the task,
		// restores the button and resets the countdown and upload-timeout counters; whichever
		// comes first, the countdown reaching 0 or the check finishing, closes the dialog through
		// freeTimeTask.
		isLaterVerify = false;
		mTimeDialogUtil = new DialogUtil(mainActivity, R.layout.layout_time_dialog, 0.5, 0.375);
		final TextView timeText = (TextView) mTimeDialogUtil.mDialogView.findViewById(R.id.tv_dialog_verify_time);
		mTimeDialogUtil.mDialogView.findViewById(R.id.btn_verify_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				freeUpdateTimer();
				freeVerifyTimer();
				mTimeDialogUtil.dismiss();
				freeDeviceAsyTask();
				mDeviceVerifyButton.setClickable(true);
				mVerifyTime = 50;
				mUpLoadOutTime = 20;
			}
		});
		// Any previous check is cancelled before the dialog shows and the new MAINRAINCHECK task
		// starts.
		freeDeviceAsyTask();
		mTimeDialogUtil.mCommonDialog.show();
		showTime(timeText, mTimeDialogUtil.mCommonDialog);
		mDeviceVerifyAsyTask = new DeviceVerifyAsyTask(MAINRAINCHECK);
		mDeviceVerifyAsyTask.execute();
	}

	private void exportRecordDialog() {
		// Builds a new progress dialog without showing it and rebinds the progress bar and percent
		// text, so handler updates reach the newest dialog; callers show it directly or through
		// MainTainAsyTask.onPreExecute.
		mScheduleDialogUtil = new DialogUtil(mainActivity, R.layout.dialog_export_record, 0.5, 0.375);
		mExportRecordPb = (ProgressBar) mScheduleDialogUtil.mDialogView.findViewById(R.id.export_record_progressbar);
		mExportScheduleText = (TextView) mScheduleDialogUtil.mDialogView.findViewById(R.id.export_record_schedule_textview);
	}

	private void showTime(final TextView timeText, final Dialog dialog) {
		// Ticks run on the Timer's thread but change mVerifyTime and the text on the UI thread
		// through runOnUiThread. Existing timers are freed first, so only one countdown runs.
		freeUpdateTimer();
		freeVerifyTimer();
		mVerifyTimer = new Timer();
		if (mVerifyTimerTask != null) {
			mVerifyTimerTask.cancel();
			mVerifyTimerTask = null;
		}
		mVerifyTimerTask = new TimerTask() {
			@Override
			public void run() {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mVerifyTime = mVerifyTime - 1;
						timeText.setText("00:00:" + String.valueOf(mVerifyTime));
						if (mVerifyTime <= 0) {
							freeTimeTask(dialog);
						}
					}
				});
			}
		};
		mVerifyTimer.schedule(mVerifyTimerTask, DELAYTIME, VERFITY_UPDATE_TIME);
	}

	/**
	 * Does nothing once the dialog is closed, so the second of the countdown and the device check
	 * to finish has no effect. The check may be cancelled here, so the verify button is given back.
	 */
	private void freeTimeTask(final Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			freeUpdateTimer();
			freeVerifyTimer();
			dialog.dismiss();
			mVerifyTime = 50;
			freeDeviceAsyTask();
			mDeviceVerifyButton.setClickable(true);
		}
	}

	/**
	 * Cancels and drops the countdown timer of the verify dialog and its task.
	 */
	private void freeVerifyTimer() {
		if (mVerifyTimer != null) {
			mVerifyTimer.cancel();
			mVerifyTimer = null;
		}
		if (mVerifyTimerTask != null) {
			mVerifyTimerTask.cancel();
			mVerifyTimerTask = null;
		}
	}

	/**
	 * Starts one device job by type: EXPORT_RECORD exports the operation record,
	 * MAINTAIN_COMPLETED and EXPORT_SDCARD send the zip. A result of 0 starts progress polling
	 * through UPDATE_SCHLUDE; any other result, including -1 for an unknown type, closes the
	 * dialog and posts EXPORT_FAILED for an export or SEND_FAILED for a send.
	 */
	private class MainTainAsyTask extends AsyncTask<Void, Void, Integer> {

		String mMainType;

		public MainTainAsyTask(String mainType) {
			mMainType = mainType;
			// Set at construction, before the job runs, so SchTimerTask and receiveMediaTaskStop
			// already see the new kind.
			sMainTainType = mMainType;
		}

		@Override
		protected void onPreExecute() {
			// Relies on exportRecordDialog having built mScheduleDialogUtil before execute.
			mScheduleDialogUtil.mCommonDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer result = -1;
			mTaskId = new int[1];
			Log.e("MainTainAsyTask", "MainTainAsyTask start");
			if (mMainType.equals(EXPORT_RECORD)) {
				// Marks a manual export and removes the previous record, which is then exported
				// for the span from the saved start time to the current time.
				isLastExport = false;
				FileUtils.deleteFile(EXPORT_FILE_SAVE_PATH);
				result = mProfileImpl.exportMainTainRecord(EXPORT_FILE_SAVE_PATH, SharedPreferencesUtil.getInstance(mainActivity).getStartTime(),
						TextUtils.getCurrentTime(), mTaskId[0]);
				sExportRecordTaskId = mTaskId[0];
			} else if (mMainType.equals(MAINTAIN_COMPLETED)) {
				Log.e("mZipFilesName", mZipFilesName);
				// Sends the zip built by UpLoadFilesAsyTask; the EXPORT_SDCARD branch below sends
				// the same file to the SD card.
				result = mProfileImpl.sendFileToDevice(SEND_TO_PLATFORM, Constant.SAVE_LAST_FILES_PATH + mZipFilesName, mTaskId[0]);
				sMainTainCompletedTaskId = mTaskId[0];
			} else if (mMainType.equals(EXPORT_SDCARD)) {
				result = mProfileImpl.sendFileToDevice(SEND_TO_SDCARD, Constant.SAVE_LAST_FILES_PATH + mZipFilesName, mTaskId[0]);
				sExportSdCardTaskId = mTaskId[0];
			}
			Log.e("MainTainAsyTask", "MainTainAsyTask end");
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.e("MainTainAsyTask", "onPostExecute " + result);
			if (result == 0) {
				TextUtils.sendMessage(mUpdateHandler, UPDATE_SCHLUDE, mMainType);
			} else {
				mScheduleDialogUtil.dismiss();
				if (mMainType.equals(EXPORT_RECORD)) {
					mUpdateHandler.sendEmptyMessage(EXPORT_FAILED);
				} else {
					mUpdateHandler.sendEmptyMessage(SEND_FAILED);
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Exports the record right before the completion dialog. sMainTainType is cleared so
	 * receiveMediaTaskStop ignores this export; instead any result other than -1 posts
	 * EXPORT_SUCCESS after 5000 ms, and -1 posts EXPORT_FAILED. With isLastExport set, both open
	 * the completion dialog.
	 */
	private class MainTainCompleteAsyTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			mainActivity.load();
			isLastExport = true;
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			mTaskId = new int[1];
			sMainTainType = "";
			int result = mProfileImpl.exportMainTainRecord(EXPORT_FILE_SAVE_PATH, SharedPreferencesUtil.getInstance(mainActivity).getStartTime(),
					TextUtils.getCurrentTime(), mTaskId[0]);
			sExportRecordTaskId = mTaskId[0];
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == -1) {
				TextUtils.sendMessage(mUpdateHandler, EXPORT_FAILED, null);
			} else {
				mUpdateHandler.sendEmptyMessageDelayed(EXPORT_SUCCESS, 5000);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Used by SchTimerTask on a timeout: polling stops and the progress dialog closes before the
	 * code is posted, so the handler case adds only the toast and button state.
	 */
	private void refreshCurrentStatus(final int what) {
		freeUpdateTimer();
		mScheduleDialogUtil.dismiss();
		TextUtils.sendMessage(mUpdateHandler, what, null);
	}

	/**
	 * Polls progress of the current device job each period and posts it: the export query for
	 * EXPORT_RECORD, the send query for the two send kinds.
	 */
	private class SchTimerTask extends TimerTask {

		private String mType;

		public SchTimerTask(String type) {
			mType = type;
		}

		@Override
		public void run() {
			android.os.Message message = mUpdateHandler.obtainMessage();
			try {
				long mSendSize = 0;
				long mTotalSize = 0;
				String mJsonString = "";
				if (mType.equals(EXPORT_RECORD)) {
					mJsonString = mProfileImpl.getDownloaddataProcess(mTaskId[0]);
					// The timeout is checked before parsing, so the poll that finds its counter
					// used up still posts its reading.
					if (mExportOutTime <= 0) {
						refreshCurrentStatus(EXPORT_TIME_OUT);
						mExportOutTime = 20;
					}
				} else {
					mJsonString = mProfileImpl.getSendFileProcess(mTaskId[0]);
					if (mUpLoadOutTime <= 0) {
						refreshCurrentStatus(UPLOAD_TIME_OUT);
						mUpLoadOutTime = 20;
					}
				}
				// An empty reply posts nothing. SENDSIZE and TOTALSIZE stay 0 when absent, and an
				// ERRORCODE equal to SEND_DATA_FAILED posts the failure matching sMainTainType.
				if (!TextUtils.isEmpty(mJsonString)) {
					try {
						JSONObject jsonObject = new JSONObject(mJsonString);
						if (jsonObject.has("SENDSIZE")) {
							mSendSize = jsonObject.getInt("SENDSIZE");
						}
						if (jsonObject.has("TOTALSIZE")) {
							mTotalSize = jsonObject.getInt("TOTALSIZE");
						}
						if (jsonObject.has("ERRORCODE")) {
							if (ErrorCode.SEND_DATA_FAILED.getCode() == jsonObject.getInt("ERRORCODE")) {
								if (sMainTainType.equals(MAINTAIN_COMPLETED) || sMainTainType.equals(EXPORT_SDCARD)) {
									TextUtils.sendMessage(mUpdateHandler, SEND_FAILED, null);
								} else {
									TextUtils.sendMessage(mUpdateHandler, EXPORT_FAILED, null);
								}
							}
						}
						Log.e("MyTimerTask mJsonString", mJsonString);
						// The percent is SENDSIZE*100/TOTALSIZE in long arithmetic; for example
						// 512 of 2048 gives 25. Older queued progress messages are dropped first,
						// so only the newest reading waits. A total of 0 would divide by zero, so
						// EXPORT_FAILED is posted instead, even during a send.
						if (mTotalSize != 0) {
							mUpdateHandler.removeMessages(UPDATE_SCHEDUL_DATA);
							Log.e("mSendSize / mTotalSize", (mSendSize * 100 / mTotalSize) + "%");
							message.what = UPDATE_SCHEDUL_DATA;
							Bundle bundle = new Bundle();
							bundle.putInt("sch", (int) (mSendSize * 100 / mTotalSize));
							message.setData(bundle);
							mUpdateHandler.sendMessage(message);
							// Each poll at or past 100% uses up one step of both timeout counters.
							if ((mSendSize * 100 / mTotalSize) >= 100) {
								mUpLoadOutTime -= 1;
								mExportOutTime -= 1;
							}
						} else {
							TextUtils.sendMessage(mUpdateHandler, EXPORT_FAILED, null);
						}
					} catch (JSONException e) {
						Log.e("MyTimerTask JSONException", e.getMessage());
					}
				}
			} catch (Exception e) {
				Log.e("MyTimerTask Exception", e.getMessage());
			}
		}
	}

	/**
	 * Does nothing once freed, so callers can invoke it before starting a new poll and on every
	 * exit path.
	 */
	private void freeUpdateTimer() {
		if (mUpdateTimer != null) {
			mUpdateTimer.cancel();
			mUpdateTimer = null;
		}
		if (mSchTimerTask != null) {
			mSchTimerTask.cancel();
			mSchTimerTask = null;
		}
	}

	/**
	 * Zips the saved maintenance files under a timestamp name ending in .ML, then starts delivery
	 * by mUpLoadType: a device or SD-card send through MainTainAsyTask, or the platform path
	 * through UpLoadFileToServerAsyTask.
	 */
	private class UpLoadFilesAsyTask extends AsyncTask<Void, Void, Void> {

		private int mUpLoadType;

		public UpLoadFilesAsyTask(int upLoadType) {
			mUpLoadType = upLoadType;
		}

		@Override
		protected void onPreExecute() {
			mainActivity.load();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The name is assigned on the background thread; the steps that read it run after
			// onPostExecute.
			mZipFilesName = TextUtils.getCurrentTimestamp() + ".ML";

			StringBuilder zipFileStringBuilder = new StringBuilder();
			zipFileStringBuilder.append(Constant.SAVE_LAST_FILES_PATH).append(mZipFilesName);
			FileUtils.zipFolder(mainActivity, Constant.SAVE_FILES_PATH, zipFileStringBuilder.toString());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mainActivity.unLoad();
			if (mUpLoadType == UPLOAD_DEVICE) {
				exportRecordDialog();
				freeMainTainAsyTask();
				mMainTainAsyTask = new MainTainAsyTask(MAINTAIN_COMPLETED);
				mMainTainAsyTask.execute();
			} else if (mUpLoadType == UPLOAD_PLATFORM) {
				freeUpLoadFileToServerAsyTask();
				// Two server addresses, from TextUtils.getServerAddress with true and false, are
				// probed in that order. This path shows the progress dialog itself, because
				// MainTainAsyTask.onPreExecute, which shows it for the other ways, is not
				// involved.
				mOneUrlString = TextUtils.getServerAddress(myApp, true);
				mTwoUrlString = TextUtils.getServerAddress(myApp, false);
				exportRecordDialog();
				mScheduleDialogUtil.show();
				mUpLoadFileToServerAsyTask = new UpLoadFileToServerAsyTask();
				mUpLoadFileToServerAsyTask.execute();
			} else if (mUpLoadType == EXPORT_EASYCHECK) {
				exportRecordDialog();
				freeMainTainAsyTask();
				mMainTainAsyTask = new MainTainAsyTask(EXPORT_SDCARD);
				mMainTainAsyTask.execute();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Produces a MainTainInfo for the status lists. The MAINTAINVERIFY mode parses stored JSON
	 * under the loading indicator, MAINRAINCHECK queries the device under the countdown dialog,
	 * and onPostExecute feeds either result to updateListView.
	 */
	private class DeviceVerifyAsyTask extends AsyncTask<Void, Void, MainTainInfo> {

		private int mVerifyType;

		public DeviceVerifyAsyTask(int verifyType) {
			mVerifyType = verifyType;
		}

		@Override
		protected void onPreExecute() {
			if (mVerifyType == MAINTAINVERIFY) {
				mainActivity.load();
			}
			super.onPreExecute();
		}

		@Override
		protected MainTainInfo doInBackground(Void... params) {
			MainTainInfo mainTainInfo = null;
			// MAINTAINVERIFY parses the fault JSON held by MyApp; an empty one returns null, and a
			// JSON error is logged and also leaves the result null.
			if (mVerifyType == MAINTAINVERIFY) {
				if (mCaptureUtils == null) {
					mCaptureUtils = CaptureUtils.getInstance();
				}
				String devVerString = myApp.getDevVerifyJsonString();
				if (!TextUtils.isEmpty(devVerString)) {
					try {
						JSONObject jsonObject = new JSONObject(devVerString);
						mainTainInfo = TextUtils.analysisFaultInfo(jsonObject);
					} catch (JSONException e) {
						Log.e("doInBackground JSONException", e.getMessage());
					}
				} else {
					return null;
				}
			} else if (MAINRAINCHECK == mVerifyType) {
				// A fresh check clears MyApp's maintenance type, then takes the device's UTC
				// seconds, or the phone clock in seconds when the device reports 0, as the
				// reference for TextUtils.getStartTime with CUTTIME and TextUtils.getEndTime.
				myApp.setMainTainanceType(UNKNOW);
				int[] utcTime = new int[1];
				String[] timeZone = new String[1];
				mProfileImpl.getCurrentDeviceUtcTime(utcTime, timeZone);
				Log.d(TAG, " utctime is " + utcTime[0] + " timeZone is " + timeZone[0]);
				long currentTimeLen = utcTime[0];
				if (0 == currentTimeLen) {
					currentTimeLen = System.currentTimeMillis() / 1000;
				}
				Log.e("mainTainCheckInfo", "start");
				mainTainInfo = mProfileImpl.mainTainCheckInfo(TextUtils.getStartTime(currentTimeLen, CUTTIME), TextUtils.getEndTime(currentTimeLen));
				Log.e("mainTainCheckInfo", "end");
				if (mainTainInfo != null) {
					return mainTainInfo;
				} else {
					return null;
				}
			}
			return mainTainInfo;
		}

		@Override
		protected void onPostExecute(MainTainInfo mainTainInfo) {
			if (mVerifyType == MAINTAINVERIFY) {
				mainActivity.unLoad();
				// The pending JSON is cleared after use, so a later view creation does not parse
				// it again.
				myApp.setDevVerifyJsonString(null);
				updateListView(mainTainInfo, MAINTAINVERIFY);
			} else if (MAINRAINCHECK == mVerifyType) {
				// Closes the countdown dialog if it is still open; a null result posts GET_FAILED
				// and leaves the lists as they were.
				mDeviceVerifyButton.setClickable(true);
				freeTimeTask(mTimeDialogUtil.mCommonDialog);
				if (mainTainInfo != null) {
					updateListView(mainTainInfo, MAINRAINCHECK);
				} else {
					mUpdateHandler.sendEmptyMessage(GET_FAILED);
				}
			}
			super.onPostExecute(mainTainInfo);
		}
	}

	/**
	 * A null report means no faults: all three normal flags are set and the lists give way to the
	 * normal text.
	 */
	private void updateListView(MainTainInfo mainTainInfo, int deviceType) {
		if (mainTainInfo != null) {
			setMainTainFault(mainTainInfo, deviceType);
		} else {
			mNotFaultText.setVisibility(View.VISIBLE);
			mNotFaultText.setText(mainActivity.getResources().getString(R.string.tv_operations_device_normal));
			mFaultView.setVisibility(View.GONE);
			isNormalStandard = true;
			isNormalRecord = true;
			isNormalStorage = true;
		}
	}

	/**
	 * Merges a report into the fault kept in MyApp (creating one when none is stored), saves it
	 * back, then redraws the fault list, the recording list or record dialog, and the storage
	 * list, updating the three normal flags on the way.
	 */
	private void setMainTainFault(MainTainInfo mainTainInfo, int deviceType) {
		mNotFaultText.setVisibility(View.GONE);
		mFaultView.setVisibility(View.VISIBLE);
		MainTainFault mainTainFault = myApp.getMainTainFault();
		if (mainTainFault == null) {
			mainTainFault = new MainTainFault();
		}
		if (deviceType == MAINRAINCHECK) {
			// A new device check needs recording confirmed again, so the record dialog opens below
			// when channels are reported.
			mainTainFault.setVerify(false);
		}
		if (mainTainInfo != null) {
			// Only the parts present in the new report replace those stored in MyApp; for example
			// a report with storage only keeps the earlier fault and record entries.
			if (mainTainInfo.getFaultInfos() != null) {
				mainTainFault.setFaultInfos(mainTainInfo.getFaultInfos());
			}
			if (mainTainInfo.getStorageInfo() != null) {
				mainTainFault.setStorageInfo(mainTainInfo.getStorageInfo());
			}
			if (mainTainInfo.getRecordInfo() != null) {
				mainTainFault.setRecordInfo(mainTainInfo.getRecordInfo());
			}
		}
		myApp.setMainTainFault(mainTainFault);
		List<FaultInfo> faultInfosList = mainTainFault.getFaultInfos();
		if (faultInfosList != null && faultInfosList.size() > 0) {
			mFaultListView.setVisibility(View.VISIBLE);
			mStandardNotText.setVisibility(View.GONE);
			setFaultAdapter(faultInfosList);
		} else {
			mFaultListView.setVisibility(View.GONE);
			mStandardNotText.setVisibility(View.VISIBLE);
			isNormalStandard = true;
		}

		if (mainTainFault.getRecordInfo() != null) {
			if (NOCHANNEL == mainTainFault.getRecordInfo().getChannelNum()) {
				mVideoListView.setVisibility(View.GONE);
				mVideoTextView.setVisibility(View.VISIBLE);
				mVideoTextView.setText(mainActivity.getResources().getString(R.string.no_data));
			} else {
				mVideoListView.setVisibility(View.VISIBLE);
				// Unconfirmed recording opens recordDialog, except in the MAIN_GETDATA redraw,
				// which shows the stored list with its normal or abnormal label.
				if (!mainTainFault.isVerify() && deviceType != MAIN_GETDATA) {
					recordDialog(mainTainInfo, mainTainFault);
				} else {
					videoListAdapter(mainTainFault, R.layout.record_status_item, mVideoListView);
					if (mainTainFault.isRecordNormal()) {
						mVideoTextView.setText(mainActivity.getResources().getString(R.string.tv_device_status_normal));
					} else {
						mVideoTextView.setText(mainActivity.getResources().getString(R.string.tv_device_status_not_normal));
					}
				}
			}
		} else {
			// No record report counts as normal recording and clears any pending later
			// confirmation.
			isLaterVerify = false;
			isNormalRecord = true;
			mVideoTextView.setVisibility(View.GONE);
			mainTainFault.setRecordNormal(isNormalRecord);
		}

		StorageInfo storageInfo = mainTainFault.getStorageInfo();
		// isNormalStorage comes from StorageInfo.isNormal when pass records exist, and is true
		// when there are none.
		if (storageInfo != null && storageInfo.getPassRecords() != null && storageInfo.getPassRecords().size() > 0) {
			mStorageListView.setVisibility(View.VISIBLE);
			storageDialog(storageInfo, storageInfo.getPassRecords(), mStorageListView);
		} else {
			mStorageListView.setVisibility(View.INVISIBLE);
			isNormalStorage = true;
		}
	}

	/**
	 * Each entry of the completion dialog is enabled only when its file or folder exists: the
	 * previous and current fault files and the record in SAVE_FILES_PATH, plus the picture and
	 * snapshot folders.
	 */
	private void setCompleteFilesEnabled(DialogUtil mainTainCompleteUtil) {
		TextView preFaultView = (TextView) mainTainCompleteUtil.mDialogView.findViewById(R.id.tv_pre_fault);
		TextView afterFaultView = (TextView) mainTainCompleteUtil.mDialogView.findViewById(R.id.tv_after_fault);
		TextView exportRecordView = (TextView) mainTainCompleteUtil.mDialogView.findViewById(R.id.tv_export_record);
		TextView takePictureView = (TextView) mainTainCompleteUtil.mDialogView.findViewById(R.id.tv_take_picture);
		TextView cameraSnotView = (TextView) mainTainCompleteUtil.mDialogView.findViewById(R.id.tv_camera_shotsnop);
		preFaultView.setEnabled(FileUtils.isExistFiles(Constant.SAVE_FILES_PATH, Constant.PREVIOUSFAULTNAME));
		afterFaultView.setEnabled(FileUtils.isExistFiles(Constant.SAVE_FILES_PATH, Constant.CURRENTFAULTNAME));
		exportRecordView.setEnabled(FileUtils.isExistFiles(Constant.SAVE_FILES_PATH, Constant.OPERATION_RECORD_NAME));
		takePictureView.setEnabled(FileUtils.isExistFiles(Constant.SAVE_PICTURE_FILES_PATH));
		cameraSnotView.setEnabled(FileUtils.isExistFiles(Constant.SAVE_SNOPSHOT_FILES_PATH));
	}

	private void mainTainCompleteDialog() {
		// The latest device fault JSON, stored by receiveParameter, is written as the
		// current-fault file before the entries are checked; when none is held, a stale file is
		// deleted.
		final String afterMainTainString = myApp.getDevCheckInfoJson();
		if (!TextUtils.isEmpty(afterMainTainString)) {
			FileUtils.stringWriteInFile(afterMainTainString, Constant.SAVE_FAULT_FILES_PATH + Constant.CURRENTFAULTNAME);
		} else {
			FileUtils.deleteFile(Constant.SAVE_FAULT_FILES_PATH + Constant.CURRENTFAULTNAME);
		}
		final DialogUtil mainTainCompleteUtil = new DialogUtil(mainActivity, R.layout.maintain_complete_dialog, 0.65, 0.7);
		mainTainCompleteUtil.mCommonDialog.show();
		Button okButton = (Button) mainTainCompleteUtil.mDialogView.findViewById(R.id.btn_operations_ok);
		Button cancelButton = (Button) mainTainCompleteUtil.mDialogView.findViewById(R.id.btn_operations_cancel);
		mCompleteChoiceGroup = (RadioGroup) mainTainCompleteUtil.mDialogView.findViewById(R.id.rg_complete_choice);
		mCompleteChoiceGroup.setOnCheckedChangeListener(this);
		mLayAdvanceSettingView = mainTainCompleteUtil.mDialogView.findViewById(R.id.lay_advanced_settings);
		TextView alreadyChoiceText = (TextView) mainTainCompleteUtil.mDialogView.findViewById(R.id.tv_already_choice);
		Button advancedButton = (Button) mainTainCompleteUtil.mDialogView.findViewById(R.id.btn_operations_advanced_settings);
		final int upLoadWay = SharedPreferencesUtil.getInstance(mainActivity).getUpLoadWay();
		final EditText descText = (EditText) mainTainCompleteUtil.mDialogView.findViewById(R.id.maintain_dialog_desc);
		// A saved way of UPLOAD_DEVICE shows the radio choice at once and writes that way back.
		// Other ways show a summary of the saved way, and the advanced button reveals the radio
		// group with that way checked, which fires onCheckedChanged when it changes the selection.
		if (upLoadWay == UPLOAD_DEVICE) {
			mCompleteChoiceGroup.setVisibility(View.VISIBLE);
			mLayAdvanceSettingView.setVisibility(View.GONE);
			mUploadPlatform = UPLOAD_DEVICE;
			mUpLoadButton = (RadioButton) mainTainCompleteUtil.mDialogView.findViewById(R.id.rb_choice_device);
			SharedPreferencesUtil.getInstance(mainActivity).setUpLoadWay(UPLOAD_DEVICE);
		} else {
			mCompleteChoiceGroup.setVisibility(View.GONE);
			mLayAdvanceSettingView.setVisibility(View.VISIBLE);
			mUploadPlatform = upLoadWay;
			if (upLoadWay == UPLOAD_DEVICE) {
				mUpLoadButton = (RadioButton) mainTainCompleteUtil.mDialogView.findViewById(R.id.rb_choice_device);
			} else if (UPLOAD_PLATFORM == upLoadWay) {
				mUpLoadButton = (RadioButton) mainTainCompleteUtil.mDialogView.findViewById(R.id.rb_choice_platform);
			} else if (EXPORT_EASYCHECK == upLoadWay) {
				mUpLoadButton = (RadioButton) mainTainCompleteUtil.mDialogView.findViewById(R.id.rb_choice_other);
			}
			alreadyChoiceText.setText(getUpLoadWay(upLoadWay));
			advancedButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mCompleteChoiceGroup.setVisibility(View.VISIBLE);
					mUpLoadButton.setChecked(true);
					mLayAdvanceSettingView.setVisibility(View.GONE);
				}
			});
		}
		setCompleteFilesEnabled(mainTainCompleteUtil);
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMaintainCompleteButton.setEnabled(true);
				freeUpLoadFilesAsyTask();
				// The main complete button is enabled again either way. Only when
				// TextUtils.getMainTainRecord returns true is the zip built and delivered by
				// mUploadPlatform; false shows the required-field toast.
				if (TextUtils.getMainTainRecord(myApp, descText, sMainTainStatus, mUploadPlatform, mainTainCompleteUtil)) {
					mUpLoadFilesAsyTask = new UpLoadFilesAsyTask(mUploadPlatform);
					mUpLoadFilesAsyTask.execute();
				} else {
					TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.toast_this_required));
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMaintainCompleteButton.setEnabled(true);
				if (mainTainCompleteUtil != null) {
					mainTainCompleteUtil.dismiss();
				}
			}
		});
	}

	/**
	 * Of the IRegisterIOTCListener callbacks, only receiveMediaTaskStop and receiveParameter act;
	 * the rest return 0 and do nothing.
	 */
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
	public int receiveChnConfigInfo(int arg0, String[] arg1) {

		return 0;
	}

	@Override
	public int receiveEventStatusInfo(int taskId, int pro, int errorCode) {
		return 0;
	}

	@Override
	public int receiveFrameData(int arg0, int arg1, int arg2, int arg3, int arg4, long arg5) {
		return 0;
	}

	@Override
	public int receiveGPSInfo(SimpleGPSInfo arg0) {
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

	/**
	 * Reports a finished device job: SSRC equal to the stored task id of the current sMainTainType
	 * with ERRORCODE 0 posts EXPORT_SUCCESS or SEND_SUCCESS. For example SSRC 7, ERRORCODE 0,
	 * sExportRecordTaskId 7 and kind EXPORT_RECORD post EXPORT_SUCCESS. Non-zero codes, unknown
	 * ids and replies missing either key post nothing; parse errors are only logged.
	 */
	@Override
	public int receiveMediaTaskStop(String mJsonString) {
		Log.e("receiveMediaTaskStop", mJsonString);
		int taskId;
		int errorCode;
		if (!TextUtils.isEmpty(mJsonString)) {
			try {
				JSONObject jsonObject = new JSONObject(mJsonString);
				if (jsonObject.has("ERRORCODE") && jsonObject.has("SSRC")) {
					taskId = jsonObject.getInt("SSRC");
					errorCode = jsonObject.getInt("ERRORCODE");
					if (sExportRecordTaskId == taskId && errorCode == 0 && EXPORT_RECORD.equals(sMainTainType)) {
						TextUtils.sendMessage(mUpdateHandler, EXPORT_SUCCESS, null);
					} else if (sMainTainCompletedTaskId == taskId && errorCode == 0 && MAINTAIN_COMPLETED.equals(sMainTainType)) {
						TextUtils.sendMessage(mUpdateHandler, SEND_SUCCESS, null);
					} else if (sExportSdCardTaskId == taskId && errorCode == 0 && EXPORT_SDCARD.equals(sMainTainType)) {
						TextUtils.sendMessage(mUpdateHandler, SEND_SUCCESS, null);
					}
				}
			} catch (Exception e1) {
				Log.e("receiveMediaTaskStop", e1.getMessage());
			}
		}
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo arg0) {
		return 0;
	}

	/**
	 * Only the DEVFAULTUPLOAD key is handled. Once the string parses as JSON it is stored raw in
	 * MyApp, later written out by mainTainCompleteDialog, and the parsed report goes to
	 * UPDATE_FAULT; empty or malformed JSON changes nothing.
	 */
	@Override
	public int receiveParameter(String key, String jsonString) {
		Log.e("receiveParameter", "key=" + key + "\njsonString=" + jsonString);
		if (key.compareTo("DEVFAULTUPLOAD") == 0) {
			if (!TextUtils.isEmpty(jsonString)) {
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					myApp.setDevCheckInfoJson(jsonString);
					MainTainInfo mainTainInfo = TextUtils.analysisFaultInfo(jsonObject);
					TextUtils.sendMessage(mUpdateHandler, UPDATE_FAULT, mainTainInfo);
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
		return 0;
	}

	/**
	 * TextUtils.getFaultMapList turns the faults into rows keyed faultName for the one text view
	 * of item_simple_fault. Any row marks the standard check abnormal; no rows mark it normal and
	 * show the normal text instead of the list.
	 */
	private void setFaultAdapter(List<FaultInfo> faultInfos) {
		List<Map<String, String>> mapsList = TextUtils.getFaultMapList(myApp, faultInfos);
		if (mapsList != null && mapsList.size() > 0) {
			SimpleAdapter simpleAdapter = new SimpleAdapter(mainActivity, mapsList, R.layout.item_simple_fault, new String[] { "faultName" },
					new int[] { R.id.tv_fault_name });
			mFaultListView.setAdapter(simpleAdapter);
			simpleAdapter.notifyDataSetChanged();
			isNormalStandard = false;
		} else {
			isNormalStandard = true;
			mStandardNotText.setVisibility(View.VISIBLE);
			mStandardNotText.setText(mainActivity.getResources().getString(R.string.tv_operations_device_normal));
			mFaultListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills a channel list for one of two layouts: record_status_item puts all values of a channel
	 * into one line, while any other layout, such as the record dialog's, gets separate views.
	 */
	private void videoListAdapter(final MainTainFault mainTainFault, final int layoutId, final ListView listView) {
		CommonAdapter<ChannelInfo> recordInfoAdpater = new CommonAdapter<ChannelInfo>(mainActivity, mainTainFault.getRecordInfo().getChannelInfos(),
				layoutId) {

			@Override
			public void convert(ViewHolder helper, ChannelInfo item, int position) {
				ChannelInfo channelInfo = item;
				Float[] bitRateArray = TextUtils.getBitRateArray(channelInfo, mainTainFault);
				float bitRate = bitRateArray[0];
				float otherBitRate = bitRateArray[1];
				StringBuilder bitRateStringBuilder = new StringBuilder();
				// The reference range comes from TextUtils.getBitRateArray with each end scaled by
				// 0.001 and kept to two decimals; for example 1500 and 2500 become 1.5 and 2.5
				// before formatting.
				bitRateStringBuilder.append(FormatAndTransitUtil.retainTowDecimal(bitRate * 0.001)).append("-");
				bitRateStringBuilder.append(FormatAndTransitUtil.retainTowDecimal(otherBitRate * 0.001));
				bitRateStringBuilder.append(mainActivity.getResources().getString(R.string.tv_device_verify_bit_rate_unit));
				if (layoutId == R.layout.record_status_item) {
					TextView channelTextView = (TextView) helper.getConvertView().findViewById(R.id.tv_record_dialog_channel);
					StringBuilder stringBuilder = new StringBuilder();
					stringBuilder.append(mainActivity.getResources().getString(R.string.tv_record_dialog_channel)).append("：");
					stringBuilder.append(channelInfo.getCurChannel()).append("，");
					stringBuilder.append(mainActivity.getResources().getString(R.string.tv_record_dialog_boot_time)).append("：");
					stringBuilder.append(3).append(mainActivity.getResources().getString(R.string.tv_device_verify_record_lens_unit)).append("，");
					stringBuilder.append(mainActivity.getResources().getString(R.string.tv_record_dialog_time)).append("：");
					stringBuilder.append(TextUtils.getCurrentRecordLen(mainActivity, channelInfo.getRecordLen())).append("，");
					stringBuilder.append(mainActivity.getResources().getString(R.string.tv_record_dialog_bit_rate)).append("：");
					// The channel's own bit rate is scaled by 0.01 instead, so 150 becomes 1.5;
					// the boot-time value is a fixed 3.
					stringBuilder.append(FormatAndTransitUtil.retainTowDecimal(channelInfo.getBitRate() * 0.01)).append(" ");
					stringBuilder.append(mainActivity.getResources().getString(R.string.tv_device_verify_bit_rate_unit)).append("，");
					stringBuilder.append(mainActivity.getResources().getString(R.string.tv_record_dialog_reference_bit_rate)).append("：")
							.append(bitRateStringBuilder.toString()).append("，");
					stringBuilder.append(mainActivity.getResources().getString(R.string.tv_record_dialog_current_setting)).append("：");
					stringBuilder.append(channelInfo.getResolutionString(channelInfo.getResolution())).append(",");
					stringBuilder.append(mainActivity.getResources().getString(R.string.tv_record_dialog_quality)).append(channelInfo.getQuality())
							.append(",");
					stringBuilder.append(mainActivity.getResources().getString(R.string.tv_record_dialog_frame_rate));
					stringBuilder.append(String.valueOf(channelInfo.getFps())).append(mainActivity.getResources().getString(R.string.tv_device_verify_frame_rate_unit));
					channelTextView.setText(stringBuilder.toString());
				} else {
					TextView channelTextView = (TextView) helper.getConvertView().findViewById(R.id.tv_record_dialog_channel);
					TextView verifyTimeText = (TextView) helper.getConvertView().findViewById(R.id.tv_record_dialog_boot_time);
					TextView recordTimeTextView = (TextView) helper.getConvertView().findViewById(R.id.tv_record_dialog_time);
					TextView bitRateTextView = (TextView) helper.getConvertView().findViewById(R.id.tv_record_dialog_bit_rate);
					TextView refrenBitRateTextView = (TextView) helper.getConvertView().findViewById(R.id.tv_record_dialog_reference_bit_rate);
					TextView frameRateTextView = (TextView) helper.getConvertView().findViewById(R.id.tv_record_dialog_current_setting);
					channelTextView.setText(String.valueOf(channelInfo.getCurChannel()));
					verifyTimeText.setText(3 + mainActivity.getResources().getString(R.string.tv_device_verify_record_lens_unit));
					recordTimeTextView.setText(TextUtils.getCurrentRecordLen(mainActivity, channelInfo.getRecordLen()));
					bitRateTextView.setText(FormatAndTransitUtil.retainTowDecimal(channelInfo.getBitRate() * 0.01) + " "
							+ mainActivity.getResources().getString(R.string.tv_device_verify_bit_rate_unit));
					refrenBitRateTextView.setText(bitRateStringBuilder.toString());
					StringBuilder sBuilder = new StringBuilder();
					sBuilder.append(channelInfo.getResolutionString(channelInfo.getResolution())).append(",");
					sBuilder.append(mainActivity.getResources().getString(R.string.tv_record_dialog_quality)).append(channelInfo.getQuality()).append(",\n");
					sBuilder.append(mainActivity.getResources().getString(R.string.tv_record_dialog_frame_rate));
					sBuilder.append(String.valueOf(channelInfo.getFps())).append(mainActivity.getResources().getString(R.string.tv_device_verify_frame_rate_unit));
					frameRateTextView.setText(sBuilder.toString());
				}
			}

		};
		listView.setAdapter(recordInfoAdpater);
	}

	/**
	 * Asks the user to judge the recording. Normal and abnormal set isNormalRecord, mark the fault
	 * verified, redraw the main list with its label and store the fault in MyApp. Later verify
	 * hides the label, sets isLaterVerify and keeps the report in MyApp, which showChoiceDialog
	 * redraws when the user declines to revalidate.
	 */
	private void recordDialog(final MainTainInfo mainTainInfo, final MainTainFault mainTainFault) {
		final DialogUtil recordDialogUtil = new DialogUtil(mainActivity, R.layout.maintain_record_dialog, 0.65, 0.6525);
		ListView recordListView = (ListView) recordDialogUtil.mCommonDialog.findViewById(R.id.record_listview);
		Button normalButton = (Button) recordDialogUtil.mCommonDialog.findViewById(R.id.btn_operations_record_normal);
		Button abNormalButton = (Button) recordDialogUtil.mCommonDialog.findViewById(R.id.btn_operations_record_abnormal);
		Button laterVerifyButton = (Button) recordDialogUtil.mDialogView.findViewById(R.id.btn_operations_record_later_verify);
		videoListAdapter(mainTainFault, R.layout.record_dialog_item, recordListView);
		recordDialogUtil.show();
		normalButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recordDialogUtil.dismiss();
				isNormalRecord = true;
				isLaterVerify = false;
				mainTainFault.setRecordNormal(isNormalRecord);
				mainTainFault.setVerify(true);
				videoListAdapter(mainTainFault, R.layout.record_status_item, mVideoListView);
				mVideoTextView.setVisibility(View.VISIBLE);
				mVideoTextView.setText(mainActivity.getResources().getString(R.string.tv_device_status_normal));
				myApp.setMainTainFault(mainTainFault);
			}
		});
		abNormalButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recordDialogUtil.dismiss();
				isNormalRecord = false;
				isLaterVerify = false;
				mainTainFault.setRecordNormal(isNormalRecord);
				mainTainFault.setVerify(true);
				videoListAdapter(mainTainFault, R.layout.record_status_item, mVideoListView);
				mVideoTextView.setVisibility(View.VISIBLE);
				mVideoTextView.setText(mainActivity.getResources().getString(R.string.tv_device_status_not_normal));
				myApp.setMainTainFault(mainTainFault);
			}
		});
		laterVerifyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recordDialogUtil.dismiss();
				isLaterVerify = true;
				mVideoTextView.setVisibility(View.GONE);
				myApp.setMainTainInfo(mainTainInfo);
			}
		});
	}

	/**
	 * Fills the given list in place with one line per pass record and sets isNormalStorage from
	 * StorageInfo.isNormal. A storage type of 1 shows type and status only; other types add the
	 * health status.
	 */
	private void storageDialog(final StorageInfo storageInfo, final List<PassRecord> passRecords, final ListView memoryStatusListView) {
		isNormalStorage = storageInfo.isNormal();
		CommonAdapter<PassRecord> storageInfoAdpater = new CommonAdapter<PassRecord>(mainActivity, passRecords, R.layout.storage_dialog_item) {
			@Override
			public void convert(ViewHolder helper, PassRecord item, int position) {
				PassRecord passRecord = item;
				TextView deviceTypeTextView = (TextView) helper.getConvertView().findViewById(R.id.tv_storage_dialog_storage_device);
				StringBuffer deviceTypeSb = new StringBuffer();
				if (passRecord.getStorgeType() != 1) {
					deviceTypeSb.append(passRecord.getStorgeType(mainActivity)).append(":");
					deviceTypeSb.append(passRecord.getStorgeStatus(mainActivity)).append("、");
					deviceTypeSb.append(passRecord.getHealthStatus(mainActivity));
				} else {
					deviceTypeSb.append(passRecord.getStorgeType(mainActivity)).append(":");
					deviceTypeSb.append(passRecord.getStorgeStatus(mainActivity));
				}
				deviceTypeTextView.setText(deviceTypeSb.toString());
			}
		};
		memoryStatusListView.setAdapter(storageInfoAdpater);
	}

	@Override
	public int receivePlaybackInfo(String arg0, int arg1, String arg2) {
		return 0;
	}

	@Override
	public int receiveProxyMsgData(byte[] arg0, int arg1) {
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
	public int receiveSessionInfo(int arg0, int arg1, String arg2) {
		return 0;
	}

	@Override
	public int receiveStateInfo(StateInfo arg0) {
		return 0;
	}

	@Override
	public int receiveTransData(byte[] arg0, int arg1) {
		return 0;
	}

	@Override
	public int receiveUploadInfo(String mJsonString) {
		return 0;
	}

	@Override
	public int receiveX6Info(X6Info arg0) {
		return 0;
	}

	/**
	 * Maps the radio choice to a delivery way and saves it at once, so the next completion dialog
	 * starts from it; an unknown id keeps the previous way but still saves it.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_choice_device) {
			mUploadPlatform = UPLOAD_DEVICE;
		} else if (checkedId == R.id.rb_choice_platform) {
			mUploadPlatform = UPLOAD_PLATFORM;
		} else if (checkedId == R.id.rb_choice_other) {
			mUploadPlatform = EXPORT_EASYCHECK;
		}
		SharedPreferencesUtil.getInstance(mainActivity).setUpLoadWay(mUploadPlatform);
	}

	/**
	 * Label for a saved delivery way; unknown values fall back to the device label.
	 */
	private String getUpLoadWay(int upLoadWay) {
		String uploadWay = null;
		switch (upLoadWay) {
		case UPLOAD_DEVICE:
			uploadWay = mainActivity.getResources().getString(R.string.rb_choice_device);
			break;
		case UPLOAD_PLATFORM:
			uploadWay = mainActivity.getResources().getString(R.string.rb_choice_platform);
			break;
		case EXPORT_EASYCHECK:
			uploadWay = mainActivity.getResources().getString(R.string.rb_choice_export_easycheck_sdcard);
			break;
		default:
			uploadWay = mainActivity.getResources().getString(R.string.rb_choice_device);
			break;
		}
		return uploadWay;
	}

	@Override
	public int receiveOBDInfo(OBDInfo arg0) {
		return 0;
	}

	/**
	 * Runs both platform requests. With an empty path it asks for the FTP server, and a successful
	 * reply with FtpIp and FtpPort posts CONNETCT_FTPSERVER, while one without them posts nothing.
	 * With the remote path it reports the finished upload and posts UPLOAD_SUCCESS. A failed
	 * request, a Code other than SUCCESS_CODE, a false Result or malformed JSON posts
	 * UPLOAD_FAILED.
	 */
	private void getRepairRecord(String mUrlString, final String mFtpPath) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("Path", mFtpPath);
		requestParams.addBodyParameter("Action", "Inform");
		HttpUtils uploadHttpUtils = new HttpUtils();
		uploadHttpUtils.send(HttpRequest.HttpMethod.POST, mUrlString, requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				TextUtils.sendMessage(mUpdateHandler, UPLOAD_FAILED, null);
				Log.e("onFailure", "onFailure" + TextUtils.getCurrentFormatTime());
				mainActivity.unLoad();
			}

			@Override
			public void onSuccess(ResponseInfo<String> mResponseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(mResponseInfo.result);
					int resultCode = jsonObject.getInt("Code");
					boolean result = jsonObject.getBoolean("Result");
					Log.e("mJsonObject", jsonObject.toString());
					if (resultCode == Constant.SUCCESS_CODE && result) {
						if (!TextUtils.isEmpty(mFtpPath)) {
							TextUtils.sendMessage(mUpdateHandler, UPLOAD_SUCCESS, null);
							Log.e("onSuccess", "onSuccess" + TextUtils.getCurrentFormatTime());
						} else {
							// Removing queued CONNETCT_FTPSERVER messages first keeps a single FTP
							// upload pending.
							mUpdateHandler.removeMessages(CONNETCT_FTPSERVER);
							if (jsonObject.has("FtpIp") && jsonObject.has("FtpPort")) {
								String ftpIp = jsonObject.getString("FtpIp");
								int ftpPort = jsonObject.getInt("FtpPort");
								Bundle bundle = new Bundle();
								bundle.putString("mFtpIp", ftpIp);
								bundle.putInt("mFtpPort", ftpPort);
								Message message = mUpdateHandler.obtainMessage();
								message.setData(bundle);
								message.what = CONNETCT_FTPSERVER;
								mUpdateHandler.sendMessage(message);
							}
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
	 * Runs on the worker thread started by the CONNETCT_FTPSERVER case. Connection and login must
	 * both succeed, else UPLOAD_FAILED is posted; an IOException during the upload posts the same.
	 */
	private void upLoadFile(Bundle ftpBundle) {
		// The platform's FTP server takes the staff account of the maintenance login.
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(mainActivity);
		boolean isConnected = mFtpManager.isConnect(ftpBundle.getString("mFtpIp"), ftpBundle.getInt("mFtpPort"))
				&& mFtpManager.isLogin(prefs.getMainTainStaffName(), prefs.getMainTainStaffPwd());
		if (isConnected) {
			try {
				mFtpManager.uploadSingleFile(Constant.SAVE_LAST_FILES_PATH, mZipFilesName, Constant.FTP_SERVER_FILE_PATH + TextUtils.getCurrentDateTime() + "/",
						new FtpManager.UploadProgressListener() {
							@Override
							public void onUploadProgress(int currentStep, long uploadSize, File file) {
								// Step 1 means the upload is done and starts the platform notice;
								// step 0 reports progress as uploadSize / file length * 100, so
								// 256 KB of 1024 KB gives 25.
								if (currentStep == 1) {
									TextUtils.sendMessage(mUpdateHandler, UPDATE_SUCCESS, null);
								} else if (currentStep == 0) {
									long fize = file.length();
									float num = (float) uploadSize / fize;
									int result = (int) (num * 100);
									TextUtils.sendMessage(mUpdateHandler, UPDATE_SCH, result);
								}
							}
						});
			} catch (IOException e1) {
				Log.e("IOException", e1.getMessage());
				TextUtils.sendMessage(mUpdateHandler, UPLOAD_FAILED, null);
			}
		} else {
			TextUtils.sendMessage(mUpdateHandler, UPLOAD_FAILED, null);
		}
	}

	/**
	 * Captures device snapshots into the snapshot folder and then shows them in the thumbnail or
	 * slide view.
	 */
	private class CaptureAsyTask extends AsyncTask<Void, Void, Boolean> {

		private boolean isUseCapture;

		public CaptureAsyTask(boolean isUseCapture) {
			this.isUseCapture = isUseCapture;
		}

		@Override
		protected void onPreExecute() {
			mainActivity.load();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isCaptureSuccess = true;
			if (mCaptureUtils == null) {
				mCaptureUtils = CaptureUtils.getInstance();
			}
			String path = Constant.SAVE_SNOPSHOT_FILES_PATH;
			// When FileUtils.isExistFiles finds no pictures, all channels are captured whatever
			// isUseCapture says. With existing pictures only an explicit capture runs, one channel
			// in the slide view and all channels otherwise; without it the task just reports
			// success.
			if (FileUtils.isExistFiles(path)) {
				if (isUseCapture) {
					if (isSlipPicture) {
						isCaptureSuccess = mCaptureUtils.captureOneChannel(path, Constant.CURRENT_CHANNEL, myApp.getChannel());
					} else {
						isCaptureSuccess = mCaptureUtils.captureAllChannel(path, myApp.getChannel());
					}
				}
			} else {
				isCaptureSuccess = mCaptureUtils.captureAllChannel(path, myApp.getChannel());
			}
			return isCaptureSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			String path = Constant.SAVE_SNOPSHOT_FILES_PATH;
			// On success with pictures present, an explicit capture with a slide fragment
			// refreshes the slide or thumbnail view in place; otherwise the thumbnails of slipType
			// open. A failure posts SNOT_FAILED, and the loading indicator closes in every case.
			if (result && FileUtils.isExistFiles(path)) {
				if (isUseCapture && mFragmentSlipPicture != null) {
					if (isSlipPicture) {
						mFragmentSlipPicture.UpdateData();
					} else {
						mFragmentMainTainThumbnails.UpdateData();
					}
				} else {
					setViewVisibility(false, false);
					maintainThumbnails(slipType);
				}
			} else {
				TextUtils.sendMessage(mUpdateHandler, SNOT_FAILED, null);
			}
			mainActivity.unLoad();
			super.onPostExecute(result);
		}
	}

	/**
	 * Probes the first server address, then the second, and keeps the repair-record URL of the
	 * first reachable one. On success the FTP address request runs on a new thread with an empty
	 * path; with neither reachable the loading indicator closes and UPLOAD_FAILED is posted.
	 */
	private class UpLoadFileToServerAsyTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean isAvailableFirst = WifiUitl.isNetworkAvailable(mainActivity, mOneUrlString);
			if (isAvailableFirst) {
				mUpLoadUrlString = mOneUrlString + Constant.REPAIRRECORD_ADDRESS;
				return true;
			} else {
				boolean isAvailableLast = WifiUitl.isNetworkAvailable(mainActivity, mTwoUrlString);
				if (isAvailableLast) {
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
				new Thread(new Runnable() {
					@Override
					public void run() {
						getRepairRecord(mUpLoadUrlString, "");
					}
				}).start();
			} else {
				mainActivity.unLoad();
				TextUtils.sendMessage(mUpdateHandler, UPLOAD_FAILED, null);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows the summary text instead of the lists and aligns sMainTainStatus with
	 * isMainTainComplete: the maintaining text goes with UNFINISH, the normal text with FINISH.
	 */
	private void setFaultStatus() {
		mNotFaultText.setVisibility(View.VISIBLE);
		mFaultView.setVisibility(View.GONE);
		if (!isMainTainComplete) {
			mNotFaultText.setText(mainActivity.getResources().getString(R.string.tv_operations_device_maintaining));
			sMainTainStatus = UNFINISH;
		} else {
			mNotFaultText.setText(mainActivity.getResources().getString(R.string.tv_operations_device_normal));
			sMainTainStatus = FINISH;
		}
	}

	/**
	 * Each free method cancels its task with interruption and drops the reference, so it may be
	 * called whether or not a task exists, and the next start creates a fresh task.
	 */
	private void freeDeviceAsyTask() {
		if (mDeviceVerifyAsyTask != null) {
			mDeviceVerifyAsyTask.cancel(true);
			mDeviceVerifyAsyTask = null;
		}
	}

	private void freeCaptureAsyTask() {
		if (mCaptureAsyTask != null) {
			mCaptureAsyTask.cancel(true);
			mCaptureAsyTask = null;
		}
	}

	private void freeMainTainAsyTask() {
		if (mMainTainAsyTask != null) {
			mMainTainAsyTask.cancel(true);
			mMainTainAsyTask = null;
		}
	}

	private void freeUpLoadFilesAsyTask() {
		if (mUpLoadFilesAsyTask != null) {
			mUpLoadFilesAsyTask.cancel(true);
			mUpLoadFilesAsyTask = null;
		}
	}

	private void freeUpLoadFileToServerAsyTask() {
		if (mUpLoadFileToServerAsyTask != null) {
			mUpLoadFileToServerAsyTask.cancel(true);
			mUpLoadFileToServerAsyTask = null;
		}
	}

	/**
	 * Makes the five main buttons respond only when preferences record a login; initViews applies
	 * it on every view creation.
	 */
	public void setButtonClick() {
		boolean isLogin = SharedPreferencesUtil.getInstance(mainActivity).isLogin();
		mDeviceVerifyButton.setClickable(isLogin);
		mMaintainTakePicButton.setClickable(isLogin);
		mExportMaintainRecordButton.setClickable(isLogin);
		mCameraSnotButton.setClickable(isLogin);
		mMaintainCompleteButton.setClickable(isLogin);
	}

	/**
	 * Offers revalidation or keeping the earlier result. OK re-enables the verify button, then
	 * either starts a new countdown check or redraws MyApp's stored report as a fresh check, which
	 * reopens the record dialog when a report with channels is stored.
	 */
	private void showChoiceDialog() {
		final DialogUtil choiceDialog = new DialogUtil(mainActivity, R.layout.dialog_choice_verify, 0.5, 0.4);
		RadioGroup rgVerify = (RadioGroup) choiceDialog.mCommonDialog.findViewById(R.id.rg_dialog_verify);
		// Starts from the choice the new dialog shows, not from the one made in an earlier dialog.
		isRevalidate = rgVerify.getCheckedRadioButtonId() == R.id.rb_dialog_revalidation;
		choiceDialog.show();
		rgVerify.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_dialog_later_verification:
					isRevalidate = false;
					break;
				case R.id.rb_dialog_revalidation:
					isRevalidate = true;
					break;
				default:
					break;
				}
			}
		});
		choiceDialog.mCommonDialog.findViewById(R.id.common_ok_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDeviceVerifyButton.setClickable(true);
				if (isRevalidate) {
					timeDialog();
				} else {
					MainTainInfo mainTainInfo = myApp.getMainTainInfo();
					updateListView(mainTainInfo, MAINRAINCHECK);
				}
				choiceDialog.dismiss();
			}
		});
	}

	/**
	 * Covers the capture, verify, job and server-probe tasks plus both timers.
	 */
	private void freeAllAsyTask() {
		freeCaptureAsyTask();
		freeDeviceAsyTask();
		freeMainTainAsyTask();
		freeUpLoadFileToServerAsyTask();
		freeUpdateTimer();
		freeVerifyTimer();
	}

	private void loginToast() {
		boolean isLogin = SharedPreferencesUtil.getInstance(mainActivity).isLogin();
		if (!isLogin) {
			TextUtils.showToast(mainActivity, mainActivity.getResources().getString(R.string.tv_operations_login_toast));
		}
	}

	/**
	 * After a failed send or upload, shows the zip's size and lets the user keep it: OK appends an
	 * unfinished TaskInfo with the staff name, date and zip name to the saved task list, creating
	 * the list when none is saved; Cancel deletes the zip on a worker thread.
	 */
	private void fileDialog() {
		String fileSizeString = FileSizeUtil.getAutoFileOrFilesSize(Constant.SAVE_LAST_FILES_PATH + mZipFilesName);
		final DialogUtil fileDialogUtil = new DialogUtil(mainActivity, R.layout.common_dialog, 0.5, 0.625);
		TextView fileTextView = (TextView) fileDialogUtil.mDialogView.findViewById(R.id.common_title);
		fileTextView.setText(mainActivity.getResources().getString(R.string.tv_operationd_dialog_flie_size));
		TextView fileContentTextView = (TextView) fileDialogUtil.mDialogView.findViewById(R.id.common_content);
		fileContentTextView.setText(mainActivity.getResources().getString(R.string.tv_operations_dialog_file_current_size) + fileSizeString
				+ mainActivity.getResources().getString(R.string.tv_operations_dialog_file_upload));
		fileDialogUtil.show();
		fileDialogUtil.mCommonDialog.findViewById(R.id.common_ok_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fileDialogUtil.dismiss();
				TaskInfo taskInfo = new TaskInfo();
				List<TaskInfo> taskInfos = SharedPreferencesUtil.getInstance(mainActivity).getTaskInfosList();
				String userName = SharedPreferencesUtil.getInstance(mainActivity).getMainTainStaffName();
				if (taskInfos == null) {
					taskInfos = new ArrayList<TaskInfo>();
				}
				taskInfo.setFinish(false);
				taskInfo.setUserName(userName);
				taskInfo.setMainTainTime(TextUtils.getCurrentDateTime());
				taskInfo.setFilePath(mZipFilesName);
				taskInfos.add(taskInfo);
				SharedPreferencesUtil.getInstance(mainActivity).putTaskInfosList(taskInfos);
			}
		});

		fileDialogUtil.mCommonDialog.findViewById(R.id.common_cancel_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fileDialogUtil.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (FileUtils.isExistFiles(Constant.SAVE_LAST_FILES_PATH + mZipFilesName)) {
							FileUtils.deleteFile(Constant.SAVE_LAST_FILES_PATH + mZipFilesName);
						}
					}
				}).start();
			}
		});
	}

}
