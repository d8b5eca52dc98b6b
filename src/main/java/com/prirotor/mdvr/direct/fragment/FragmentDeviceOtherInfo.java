/*
 * Runs a maintenance page whose actions start exports, imports, a settings restore, an OBD upgrade
 * dialog or a reboot through profileBiz, and shows each job's progress and outcome in its own row.
 * Job state sits in static parallel arrays indexed by the operation constants, so it outlives a
 * single fragment instance, and onCreateView rebuilds the rows from it. Exports and fence jobs run
 * through ExportAsyncTask, and later progress arrives via the static updateLabelStatus. Parameter
 * files and restore pair ExportCallable with the 30-step MockSecheduleRunnable. The static
 * isExecuted flag blocks new actions while a job holds it.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvebex.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IProfilebiz;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.TaskEntity;
import com.prirotor.mdvr.direct.util.TaskManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One instance is the click listener for every icon and cancel button that onCreateView wires. The
 * work those clicks start writes into static fields, so a later instance of the fragment picks up
 * and displays jobs that an earlier instance started.
 */
public class FragmentDeviceOtherInfo extends Fragment implements
        View.OnClickListener {

    /**
     * Bundle keys under which newInstance stores its two strings. onCreate reads them back into
     * mParam1 and mParam2 under the same keys, so the two places must stay in step.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "FragmentDeviceOtherInfo";
    /**
     * A single static ProfileImpl issues every device command in this class. The main thread, the
     * AsyncTask and executor workers and the reboot thread all call through it.
     */
    private static final IProfilebiz profileBiz = new ProfileImpl();
    /**
     * Per-slot lifecycle values stored in mCurrentTaskState. DEFAULT_STATE is 0, the value a new
     * int array starts with. BEING_STATE holds while a job runs. COMPLETE_STATE is set once the
     * job ended by success, failure or cancel. onCreateView rebuilds a row only when its slot is
     * BEING or COMPLETE.
     */
    private static final int DEFAULT_STATE = 0;
    private static final int BEING_STATE = 1;
    private static final int COMPLETE_STATE = 2;
    /**
     * Marker in mCurrentTaskId for a slot that has never received a device task id. doInBackground
     * replaces it only when the start call returns 0.
     */
    private static final int NO_TASK = -1;
    // 无结果
    private static final int NO_RESULT = 9999;
    /**
     * The operation types double as indices 0 to 11 into the parallel static arrays. Adding a type
     * means growing each of those arrays, and its copy in restoreInitState, to match.
     */
    private static final int EXPORT_ALARM_LOG = 0;
    private static final int EXPORT_USER_LOG = 1;
    private static final int EXPORT_PARAMS_CONFIG = 2;
    private static final int RESTORE_DEFAULT_SETTING = 3;
    private static final int EXPORT_BLACK_BOX = 4;

    private static final int EXPORT_DIAL_LOG = 5;
    private static final int IMPORT_PARAMS_CONFIG = 6;
    // 图片导出
    private static final int EXPORT_IMAGE = 7;

    /**
     * Print, GPS and fence types follow the same index scheme. The fence types are the only ones
     * whose completion report comes back through the failure branch of updateLabelStatus as
     * TASK_COMPLETE's code.
     */
    private static final int EXPORT_PRINT_DATA = 8;

    private static final int EXPORT_GPS_DATA = 9;

    private static final int EXPORT_FENCE = 10;

    private static final int IMPORT_FENCE = 11;
    // 任务完成时的进度
    private static final int COMPLETE_PROGRESS = 100;
    /**
     * Progress shown when a row is first revealed on OK, before any real or simulated report
     * arrives.
     */
    private static final int NO_SCHEDULE = 0;
    /**
     * A static final boolean with value true is a compile-time constant, so every isExecuted check
     * in onClick is active.
     */
    private static final boolean DEBUG = true;
    /**
     * A Handler built with no argument binds to the looper of the thread that constructs the
     * fragment, normally the main thread. Worker threads post their view changes through it,
     * because views may only be touched on that thread.
     */
    private final Handler mHandler = new Handler();
    // 当前进行的各个任务的id
    private static volatile int[] mCurrentTaskId = new int[] { NO_TASK,
            NO_TASK, NO_TASK, NO_TASK, NO_TASK, NO_TASK, NO_TASK, NO_TASK,
            NO_TASK, NO_TASK, NO_TASK, NO_TASK };
    // 当前各个任务的状态
    private static volatile int[] mCurrentTaskState = new int[12];
    // 当前任务的类型
    private static volatile int[] mCurrentOptionTypes = { EXPORT_ALARM_LOG, EXPORT_USER_LOG, EXPORT_PARAMS_CONFIG,
            RESTORE_DEFAULT_SETTING, EXPORT_BLACK_BOX, EXPORT_DIAL_LOG, IMPORT_PARAMS_CONFIG,
            EXPORT_IMAGE, EXPORT_PRINT_DATA, EXPORT_GPS_DATA, EXPORT_FENCE, IMPORT_FENCE };
    // 当前各个任务的进度
    private static volatile int[] mCurrentTaskSchedule = new int[12];
    /**
     * Last result code per slot, or NO_RESULT when nothing has been reported. onCreateView
     * restores the status text only when the value differs from NO_RESULT. The volatile keyword
     * covers the array reference, not writes to its elements.
     */
    private static volatile int[] mCurrentResult = { NO_RESULT, NO_RESULT,
            NO_RESULT, NO_RESULT, NO_RESULT, NO_RESULT, NO_RESULT, NO_RESULT,
            NO_RESULT, NO_RESULT, NO_RESULT, NO_RESULT };
    /**
     * The row views are static, so static methods and background code can reach them without a
     * fragment reference. Each onCreateView overwrites them with the views of the new layout, and
     * before the first call they are null.
     */
    private static LinearLayout mExportAlarmLogLinearLayout;
    private static ProgressBar mExportAlarmLogProgressBar;
    private static TextView mExportAlarmLogTextView;
    private static Button mExportAlarmLogCancelButton;
    private static TextView mExportAlarmLogErrorInfoTextView;
    private static ImageView mExportImageImageView;
    private static LinearLayout mExportImageLinearLayout;
    private static ProgressBar mExportImageProgressBar;
    private static TextView mExportImageTextView;
    private static TextView mExportImageErrorTextView;
    private static Button mExportImageCancelButton;
    private static ImageView mExportPrintImageView;
    private static LinearLayout mExportPrintLinearLayout;
    private static ProgressBar mExportPrintProgressBar;
    private static TextView mExportPrintTextView;
    private static TextView mExportPrintErrorTextView;
    private static Button mExportPrintCancelButton;

    private static ImageView mExportGpsDataImageView;
    private static LinearLayout mExportGpsDataLinearLayout;
    private static ProgressBar mExportGpsDataProgressBar;
    private static TextView mExportGpsDataTextView;
    private static TextView mExportGpsDataErrorTextView;
    private static Button mExportGpsDataCancelButton;

    private static ImageView mExportFenceImageView;
    private static LinearLayout mExportFenceLinearLayout;
    private static ProgressBar mExportFenceProgressBar;
    private static TextView mExportFenceTextView;
    private static TextView mExportFenceErrorTextView;
    private static Button mExportFenceCancelButton;

    private static ImageView mImportFenceImageView;
    private static LinearLayout mImportFenceLinearLayout;
    private static ProgressBar mImportFenceProgressBar;
    private static TextView mImportFenceTextView;
    private static TextView mImportFenceErrorInfoTextView;
    private static Button mImportFenceCancelButton;

    private static ImageView mExportPrefefenceFileImageView;
    private static LinearLayout mExportPreferenceFileLinearLayout;
    private static ProgressBar mExportPreferenceFileProgressBar;
    private static TextView mExportPreferenceFileTextView;
    private static TextView mExportPreferenceFileErrorInfoTextView;
    private static Button mExportPreferenceFileCancelButton;

    private static ImageView mImportPrefefenceFileImageView;
    private static LinearLayout mImportPreferenceFileLinearLayout;
    private static ProgressBar mImportPreferenceFileProgressBar;
    private static TextView mImportPreferenceFileTextView;
    private static TextView mImportPreferenceFileErrorInfoTextView;
    private static Button mImportPreferenceFileCancelButton;

    private static ImageView mExportBlackBoxFileImageView;
    private static LinearLayout mExportBlackBoxFileLinearLayout;
    private static ProgressBar mExportBlackBoxFileProgressBar;
    private static TextView mExportBlackBoxFileTextView;
    private static TextView mExportBlackBoxFileErrorInfoTextView;
    private static Button mExportBlackBoxFileCancelButton;

    private static ImageView mExportDialLogImageView;
    private static LinearLayout mExportDialLogLinearLayout;
    private static ProgressBar mExportDialLogProgressBar;
    private static TextView mExportDialLogTextView;
    private static TextView mExportDialLogErrorInfoTextView;
    private static Button mExportDialLogCancelButton;

    /**
     * This is an instance field, unlike the other action icons, but onCreateView treats it the
     * same way: it gets the click listener and is hidden for non-admins.
     */
    private ImageView mExportAlarmLogImageView;

    private static ImageView mExportUserLogImageView;
    private static LinearLayout mExportUserLogLinearLayout;
    private static ProgressBar mExportUserLogProgressBar;
    private static TextView mExportUserLogTextView;
    private static TextView mExportUserLogErrorInfoTextView;
    private static Button mExportUserLogCancelButton;

    private static ImageView mRestoredefaultSetImageView;
    private static LinearLayout mRestoredefaultSetLinearLayout;
    private static ProgressBar mRestoredefaultSetProgressBar;
    private static TextView mRestoredefaultSetTextView;
    private static TextView mRestoredefaultSetErrorTextView;
    private static Button mRestoredefaultSetCancelButton;

    /**
     * Set in onAttach, and cleared in onDetach and restoreInitState. Background and posted code
     * treats null as meaning no attached screen: it skips view text, colors and button changes,
     * but still updates the static arrays.
     */
    private static Context mContext;
    private static ImageView mSystemRebootImageView;
    private static ImageView mOBDUpgradeImageView;
    /**
     * Global busy gate. onClick refuses new actions with a toast while it is false. The
     * ExportAsyncTask and MockSecheduleRunnable constructors set it to false. Paths that end a
     * job, the dialog cancel listeners, stopExportTask and onDestroy set it back to true.
     */
    public static boolean isExecuted = true;

    private static Switch mAudioTestSwtich;
    private String mParam1;
    private String mParam2;
    /**
     * The export dialog's timestamp callback fills these. doInBackground reads them when it runs,
     * so every dated export type shares the values from the latest callback.
     */
    private boolean isExportAll = true;
    private Date mExportStartTime;
    private Date mExportEndTime;
    /**
     * Passed unchanged to exportBlackBoxFile together with isOptionsExport. Nothing in this class
     * assigns either of them after initialization.
     */
    private int mExportEventType = 0;
    private boolean isOptionsExport = false;
    /**
     * The only AsyncTask the fragment keeps a reference to. freeExportAsyncTask cancels it before
     * a replacement is created. Fence jobs create their task inside the OK listener, and that task
     * is never stored here.
     */
    private ExportAsyncTask mExportAsyncTask;
    /**
     * Starts with a display pattern, but doInBackground switches it to yyyyMMddHHmmss before
     * formatting. The new pattern then stays on this instance for any later use.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Factory that puts both strings in an arguments Bundle attached to a new fragment. The
     * framework keeps these arguments when it recreates the fragment, and onCreate reads them from
     * there.
     */
    public static FragmentDeviceOtherInfo newInstance(String param1,
            String param2) {
        final FragmentDeviceOtherInfo fragment = new FragmentDeviceOtherInfo();
        final Bundle args = new Bundle();
        args.putString(FragmentDeviceOtherInfo.ARG_PARAM1, param1);
        args.putString(FragmentDeviceOtherInfo.ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through a public no-argument constructor. Any
     * configuration has to come through the arguments Bundle set by newInstance.
     */
    public FragmentDeviceOtherInfo() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was built with the plain constructor. In
        // that case mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Binds each row's views into the static fields, then rebuilds the visible rows from the
     * static arrays. A job started under an earlier view therefore keeps showing its progress,
     * status and cancel button after the screen is recreated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.device_profile_other_info,
                container, false);
        // Each row follows one pattern. The icon starts the action. The linear layout holds the
        // progress bar, the percent text and the status text. The cancel button reaches
        // stopExportTask through onClick.
        mExportAlarmLogImageView = (ImageView) v
                .findViewById(R.id.export_alarm_log_imageview);
        mExportAlarmLogImageView.setOnClickListener(this);
        mExportAlarmLogLinearLayout = (LinearLayout) v
                .findViewById(R.id.export_alarm_log_linearlayout);
        mExportAlarmLogProgressBar = (ProgressBar) v
                .findViewById(R.id.export_alarm_log_progressbar);
        mExportAlarmLogTextView = (TextView) v
                .findViewById(R.id.export_alarm_log_schedule_textview);
        mExportAlarmLogErrorInfoTextView = (TextView) v
                .findViewById(R.id.export_alarm_log_error_info_textview);

        mExportAlarmLogCancelButton = (Button) v
                .findViewById(R.id.export_alarm_log_cancel_btn);
        mExportAlarmLogCancelButton.setOnClickListener(this);

        mExportUserLogImageView = (ImageView) v
                .findViewById(R.id.export_user_log_imageview);
        mExportUserLogImageView.setOnClickListener(this);
        mExportUserLogLinearLayout = (LinearLayout) v
                .findViewById(R.id.export_user_log_linearlayout);
        mExportUserLogProgressBar = (ProgressBar) v
                .findViewById(R.id.export_user_log_progressbar);
        mExportUserLogTextView = (TextView) v
                .findViewById(R.id.export_user_log_schedule_textview);
        mExportUserLogErrorInfoTextView = (TextView) v
                .findViewById(R.id.export_user_log_error_info_textview);
        mExportUserLogCancelButton = (Button) v
                .findViewById(R.id.export_user_log_cancel_btn);
        mExportUserLogCancelButton.setOnClickListener(this);

        mExportPrefefenceFileImageView = (ImageView) v
                .findViewById(R.id.export_prefefence_file_imageview);
        mExportPrefefenceFileImageView.setOnClickListener(this);
        mExportPreferenceFileLinearLayout = (LinearLayout) v
                .findViewById(R.id.export_prefefence_file_linearlayout);
        mExportPreferenceFileProgressBar = (ProgressBar) v
                .findViewById(R.id.export_prefefence_file_progressbar);
        mExportPreferenceFileTextView = (TextView) v
                .findViewById(R.id.export_prefefence_file_schedule_textview);
        mExportPreferenceFileErrorInfoTextView = (TextView) v
                .findViewById(R.id.export_prefefence_file_error_info_textview);
        mExportPreferenceFileCancelButton = (Button) v
                .findViewById(R.id.export_prefefence_file_cancel_btn);
        mExportPreferenceFileCancelButton.setOnClickListener(this);

        mImportPrefefenceFileImageView = (ImageView) v
                .findViewById(R.id.import_prefefence_file_imageview);
        mImportPrefefenceFileImageView.setOnClickListener(this);
        mImportPreferenceFileLinearLayout = (LinearLayout) v
                .findViewById(R.id.import_prefefence_file_linearlayout);
        mImportPreferenceFileProgressBar = (ProgressBar) v
                .findViewById(R.id.import_prefefence_file_progressbar);
        mImportPreferenceFileTextView = (TextView) v
                .findViewById(R.id.import_prefefence_file_schedule_textview);
        mImportPreferenceFileErrorInfoTextView = (TextView) v
                .findViewById(R.id.import_prefefence_file_error_info_textview);
        mImportPreferenceFileCancelButton = (Button) v
                .findViewById(R.id.import_prefefence_file_cancel_btn);
        mImportPreferenceFileCancelButton.setOnClickListener(this);

        mExportBlackBoxFileImageView = (ImageView) v
                .findViewById(R.id.export_black_box_file_imageview);
        mExportBlackBoxFileImageView.setOnClickListener(this);
        mExportBlackBoxFileLinearLayout = (LinearLayout) v
                .findViewById(R.id.export_black_box_file_linearlayout);
        mExportBlackBoxFileProgressBar = (ProgressBar) v
                .findViewById(R.id.export_black_box_file_progressbar);
        mExportBlackBoxFileTextView = (TextView) v
                .findViewById(R.id.export_black_box_file_schedule_textview);
        mExportBlackBoxFileErrorInfoTextView = (TextView) v
                .findViewById(R.id.export_black_box_file_error_info_textview);
        mExportBlackBoxFileCancelButton = (Button) v
                .findViewById(R.id.export_black_box_file_cancel_btn);
        mExportBlackBoxFileCancelButton.setOnClickListener(this);

        mExportDialLogImageView = (ImageView) v
                .findViewById(R.id.export_dial_log_file_imageview);
        mExportDialLogImageView.setOnClickListener(this);
        mExportDialLogLinearLayout = (LinearLayout) v
                .findViewById(R.id.export_dial_log_file_linearlayout);
        mExportDialLogProgressBar = (ProgressBar) v
                .findViewById(R.id.export_dial_log_file_progressbar);
        mExportDialLogTextView = (TextView) v
                .findViewById(R.id.export_dial_log_file_schedule_textview);
        mExportDialLogErrorInfoTextView = (TextView) v
                .findViewById(R.id.export_dial_log_file_error_info_textview);
        mExportDialLogCancelButton = (Button) v
                .findViewById(R.id.export_dial_log_file_cancel_btn);
        mExportDialLogCancelButton.setOnClickListener(this);

        mRestoredefaultSetImageView = (ImageView) v
                .findViewById(R.id.restore_default_set_imageview);
        mRestoredefaultSetImageView.setOnClickListener(this);
        mRestoredefaultSetLinearLayout = (LinearLayout) v
                .findViewById(R.id.restore_default_set_linearlayout);
        mRestoredefaultSetProgressBar = (ProgressBar) v
                .findViewById(R.id.restore_default_set_progressbar);
        mRestoredefaultSetTextView = (TextView) v
                .findViewById(R.id.restore_default_set_schedule_textview);
        mRestoredefaultSetErrorTextView = (TextView) v
                .findViewById(R.id.restore_default_set_error_info_textview);
        mRestoredefaultSetCancelButton = (Button) v
                .findViewById(R.id.restore_default_set_cancel_btn);
        mRestoredefaultSetCancelButton.setOnClickListener(this);

        mExportImageImageView = (ImageView) v
                .findViewById(R.id.image_export_imageview);
        mExportImageImageView.setOnClickListener(this);
        mExportImageLinearLayout = (LinearLayout) v
                .findViewById(R.id.image_export_linearlayout);
        mExportImageProgressBar = (ProgressBar) v
                .findViewById(R.id.image_export_progressbar);
        mExportImageTextView = (TextView) v
                .findViewById(R.id.image_export_schedule_textview);
        mExportImageErrorTextView = (TextView) v
                .findViewById(R.id.image_export_error_info_textview);
        mExportImageCancelButton = (Button) v
                .findViewById(R.id.image_export_cancel_btn);
        mExportImageCancelButton.setOnClickListener(this);

        mExportPrintImageView = (ImageView) v
                .findViewById(R.id.print_export_imageview);
        mExportPrintImageView.setOnClickListener(this);
        mExportPrintLinearLayout = (LinearLayout) v
                .findViewById(R.id.print_export_linearlayout);
        mExportPrintProgressBar = (ProgressBar) v
                .findViewById(R.id.print_export_progressbar);
        mExportPrintTextView = (TextView) v
                .findViewById(R.id.print_export_schedule_textview);
        mExportPrintErrorTextView = (TextView) v
                .findViewById(R.id.print_export_error_info_textview);
        mExportPrintCancelButton = (Button) v
                .findViewById(R.id.print_export_cancel_btn);
        mExportPrintCancelButton.setOnClickListener(this);

        mExportGpsDataImageView = (ImageView) v
                .findViewById(R.id.export_gps_source_imageview);
        mExportGpsDataImageView.setOnClickListener(this);
        mExportGpsDataLinearLayout = (LinearLayout) v
                .findViewById(R.id.export_gps_data_linearlayout);
        mExportGpsDataProgressBar = (ProgressBar) v
                .findViewById(R.id.export_gps_data_progressbar);
        mExportGpsDataTextView = (TextView) v
                .findViewById(R.id.export_gps_data_schedule_textview);
        mExportGpsDataErrorTextView = (TextView) v
                .findViewById(R.id.export_gps_source_error_info_textview);
        mExportGpsDataCancelButton = (Button) v
                .findViewById(R.id.export_gps_source_cancel_btn);
        mExportGpsDataCancelButton.setOnClickListener(this);

        mExportFenceImageView = (ImageView) v
                .findViewById(R.id.export_fence_imageview);
        mExportFenceImageView.setOnClickListener(this);
        mExportFenceLinearLayout = (LinearLayout) v
                .findViewById(R.id.export_fence_linearlayout);
        mExportFenceProgressBar = (ProgressBar) v
                .findViewById(R.id.export_fence_progressbar);
        mExportFenceTextView = (TextView) v
                .findViewById(R.id.export_fence_schedule_textview);
        mExportFenceErrorTextView = (TextView) v
                .findViewById(R.id.export_fence_error_info_textview);
        mExportFenceCancelButton = (Button) v
                .findViewById(R.id.export_fence_cancel_btn);
        mExportFenceCancelButton.setOnClickListener(this);

        mImportFenceImageView = (ImageView) v
                .findViewById(R.id.import_fence_imageview);
        mImportFenceImageView.setOnClickListener(this);
        mImportFenceLinearLayout = (LinearLayout) v
                .findViewById(R.id.import_fence_linearlayout);
        mImportFenceProgressBar = (ProgressBar) v
                .findViewById(R.id.import_fence_progressbar);
        mImportFenceTextView = (TextView) v
                .findViewById(R.id.import_fence_schedule_textview);
        mImportFenceErrorInfoTextView = (TextView) v
                .findViewById(R.id.import_fence_error_info_textview);
        mImportFenceCancelButton = (Button) v
                .findViewById(R.id.import_fence_cancel_btn);
        mImportFenceCancelButton.setOnClickListener(this);

        mSystemRebootImageView = (ImageView) v
                .findViewById(R.id.system_reboot_imageview);
        mSystemRebootImageView.setOnClickListener(this);

        // 设置非管理员角色需要隐藏的操作按钮
        if (!MyApp.newInstance().isAdmin()) {
            // Non-admins lose these twelve action icons. The reboot icon, the OBD upgrade icon and
            // the audio switch stay usable, and the row restore below still runs for jobs already
            // in progress.
            mExportAlarmLogImageView.setVisibility(View.GONE);
            mExportUserLogImageView.setVisibility(View.GONE);
            mExportPrefefenceFileImageView.setVisibility(View.GONE);
            mImportPrefefenceFileImageView.setVisibility(View.GONE);
            mExportBlackBoxFileImageView.setVisibility(View.GONE);
            mExportDialLogImageView.setVisibility(View.GONE);
            mRestoredefaultSetImageView.setVisibility(View.GONE);
            mExportImageImageView.setVisibility(View.GONE);
            mExportPrintImageView.setVisibility(View.GONE);
            mExportGpsDataImageView.setVisibility(View.GONE);
            mExportFenceImageView.setVisibility(View.GONE);
            mImportFenceImageView.setVisibility(View.GONE);
        }

        // Example: an alarm log export that reached 40% has state BEING, schedule 40 and
        // EXECUTING's code as its result. The row reappears with the bar at 40, the text 40%, the
        // executing message in its color, and a visible cancel button.
        if (mCurrentTaskState[EXPORT_ALARM_LOG] == BEING_STATE
                || mCurrentTaskState[EXPORT_ALARM_LOG] == COMPLETE_STATE) {
            mExportAlarmLogLinearLayout.setVisibility(View.VISIBLE);
            mExportAlarmLogProgressBar
                    .setProgress(mCurrentTaskSchedule[EXPORT_ALARM_LOG]);
            mExportAlarmLogTextView.setText(mCurrentTaskSchedule[EXPORT_ALARM_LOG]
                    + "%");
            // parseCode maps the stored code to the message and parseCodeColor picks the success
            // or failure color. NO_RESULT means the slot never recorded a code, so the status line
            // keeps its layout default.
            if (mCurrentResult[EXPORT_ALARM_LOG] != NO_RESULT) {
                mExportAlarmLogErrorInfoTextView.setText(ErrorCode
                        .parseCode(mCurrentResult[EXPORT_ALARM_LOG]));
                if (ErrorCode.parseCodeColor(mCurrentResult[EXPORT_ALARM_LOG])) {
                    mExportAlarmLogErrorInfoTextView.setTextColor(getResources()
                            .getColor(R.color.execute_success));
                } else {
                    mExportAlarmLogErrorInfoTextView.setTextColor(getResources()
                            .getColor(R.color.execute_failed));
                }

            }
            // Only a running job offers cancel. A completed row keeps its last progress and
            // message, but no cancel button.
            if (mCurrentTaskState[EXPORT_ALARM_LOG] == BEING_STATE) {
                mExportAlarmLogCancelButton.setVisibility(View.VISIBLE);
            }
        }

        // The user log row is restored the same way. A job ended by its cancel button shows
        // EXPORT_CANCEL's text here, because stopExportTask stored that code in mCurrentResult.
        if (mCurrentTaskState[EXPORT_USER_LOG] == BEING_STATE
                || mCurrentTaskState[EXPORT_USER_LOG] == COMPLETE_STATE) {
            mExportUserLogLinearLayout.setVisibility(View.VISIBLE);
            mExportUserLogProgressBar
                    .setProgress(mCurrentTaskSchedule[EXPORT_USER_LOG]);
            mExportUserLogTextView.setText(mCurrentTaskSchedule[EXPORT_USER_LOG]
                    + "%");
            if (mCurrentResult[EXPORT_USER_LOG] != NO_RESULT) {
                mExportUserLogErrorInfoTextView.setText(ErrorCode
                        .parseCode(mCurrentResult[EXPORT_USER_LOG]));
                if (ErrorCode.parseCodeColor(mCurrentResult[EXPORT_USER_LOG])) {
                    mExportUserLogErrorInfoTextView.setTextColor(getResources()
                            .getColor(R.color.execute_success));
                } else {
                    mExportUserLogErrorInfoTextView.setTextColor(getResources()
                            .getColor(R.color.execute_failed));
                }

            }
            if (mCurrentTaskState[EXPORT_USER_LOG] == BEING_STATE) {
                mExportUserLogCancelButton.setVisibility(View.VISIBLE);
            }
        }

        // MockSecheduleRunnable drives this row in steps of count*100/30, so restored values such
        // as 3, 6 or 96 are normal. This block restores the progress and message, but has no step
        // that shows the cancel button.
        if (mCurrentTaskState[EXPORT_PARAMS_CONFIG] == BEING_STATE
                || mCurrentTaskState[EXPORT_PARAMS_CONFIG] == COMPLETE_STATE) {
            mExportPreferenceFileLinearLayout.setVisibility(View.VISIBLE);
            mExportPreferenceFileProgressBar
                    .setProgress(mCurrentTaskSchedule[EXPORT_PARAMS_CONFIG]);
            mExportPreferenceFileTextView
                    .setText(mCurrentTaskSchedule[EXPORT_PARAMS_CONFIG] + "%");
            if (mCurrentResult[EXPORT_PARAMS_CONFIG] != NO_RESULT) {
                mExportPreferenceFileErrorInfoTextView.setText(ErrorCode
                        .parseCode(mCurrentResult[EXPORT_PARAMS_CONFIG]));
                if (ErrorCode
                        .parseCodeColor(mCurrentResult[EXPORT_PARAMS_CONFIG])) {
                    mExportPreferenceFileErrorInfoTextView
                            .setTextColor(getResources().getColor(
                                    R.color.execute_success));
                } else {
                    mExportPreferenceFileErrorInfoTextView
                            .setTextColor(getResources().getColor(
                                    R.color.execute_failed));
                }
            }
        }

        // The black box row mirrors the alarm log row, including the cancel button while the slot
        // is BEING.
        if (mCurrentTaskState[EXPORT_BLACK_BOX] == BEING_STATE
                || mCurrentTaskState[EXPORT_BLACK_BOX] == COMPLETE_STATE) {
            mExportBlackBoxFileLinearLayout.setVisibility(View.VISIBLE);
            mExportBlackBoxFileProgressBar
                    .setProgress(mCurrentTaskSchedule[EXPORT_BLACK_BOX]);
            mExportBlackBoxFileTextView
                    .setText(mCurrentTaskSchedule[EXPORT_BLACK_BOX] + "%");
            if (mCurrentResult[EXPORT_BLACK_BOX] != NO_RESULT) {
                mExportBlackBoxFileErrorInfoTextView.setText(ErrorCode
                        .parseCode(mCurrentResult[EXPORT_BLACK_BOX]));
                if (ErrorCode.parseCodeColor(mCurrentResult[EXPORT_BLACK_BOX])) {
                    mExportBlackBoxFileErrorInfoTextView
                            .setTextColor(getResources().getColor(
                                    R.color.execute_success));
                } else {
                    mExportBlackBoxFileErrorInfoTextView
                            .setTextColor(getResources().getColor(
                                    R.color.execute_failed));
                }
            }
            if (mCurrentTaskState[EXPORT_BLACK_BOX] == BEING_STATE) {
                mExportBlackBoxFileCancelButton.setVisibility(View.VISIBLE);
            }
        }

        // The dial log row is restored like the other device-task rows. Its progress comes from
        // updateLabelStatus reports matched by task id.
        if (mCurrentTaskState[EXPORT_DIAL_LOG] == BEING_STATE
                || mCurrentTaskState[EXPORT_DIAL_LOG] == COMPLETE_STATE) {
            mExportDialLogLinearLayout.setVisibility(View.VISIBLE);
            mExportDialLogProgressBar
                    .setProgress(mCurrentTaskSchedule[EXPORT_DIAL_LOG]);
            mExportDialLogTextView
                    .setText(mCurrentTaskSchedule[EXPORT_DIAL_LOG] + "%");
            if (mCurrentResult[EXPORT_DIAL_LOG] != NO_RESULT) {
                mExportDialLogErrorInfoTextView.setText(ErrorCode
                        .parseCode(mCurrentResult[EXPORT_DIAL_LOG]));
                if (ErrorCode.parseCodeColor(mCurrentResult[EXPORT_DIAL_LOG])) {
                    mExportDialLogErrorInfoTextView
                            .setTextColor(getResources().getColor(
                                    R.color.execute_success));
                } else {
                    mExportDialLogErrorInfoTextView
                            .setTextColor(getResources().getColor(
                                    R.color.execute_failed));
                }
            }
            if (mCurrentTaskState[EXPORT_DIAL_LOG] == BEING_STATE) {
                mExportDialLogCancelButton.setVisibility(View.VISIBLE);
            }
        }

        // The import row's result is either the code the callable returned or, once count reached
        // 30, SUCCESS or OPERATE_OVERTIME as set by MockSecheduleRunnable.
        if (mCurrentTaskState[IMPORT_PARAMS_CONFIG] == BEING_STATE
                || mCurrentTaskState[IMPORT_PARAMS_CONFIG] == COMPLETE_STATE) {
            mImportPreferenceFileLinearLayout.setVisibility(View.VISIBLE);
            mImportPreferenceFileProgressBar
                    .setProgress(mCurrentTaskSchedule[IMPORT_PARAMS_CONFIG]);
            mImportPreferenceFileTextView.setText(
                    mCurrentTaskSchedule[IMPORT_PARAMS_CONFIG] + "%");
            if (mCurrentResult[IMPORT_PARAMS_CONFIG] != NO_RESULT) {
                mImportPreferenceFileErrorInfoTextView.setText(ErrorCode
                        .parseCode(mCurrentResult[IMPORT_PARAMS_CONFIG]));
                if (ErrorCode
                        .parseCodeColor(mCurrentResult[IMPORT_PARAMS_CONFIG])) {
                    mImportPreferenceFileErrorInfoTextView
                            .setTextColor(getResources().getColor(
                                    R.color.execute_success));
                } else {
                    mImportPreferenceFileErrorInfoTextView
                            .setTextColor(getResources().getColor(
                                    R.color.execute_failed));
                }
            }
        }

        // The restore row behaves like the parameter rows: simulated progress, a result from the
        // callable or from the 30-step timeout, and no cancel-button step in this block.
        if (mCurrentTaskState[RESTORE_DEFAULT_SETTING] == BEING_STATE
                || mCurrentTaskState[RESTORE_DEFAULT_SETTING] == COMPLETE_STATE) {
            mRestoredefaultSetLinearLayout.setVisibility(View.VISIBLE);
            mRestoredefaultSetProgressBar
                    .setProgress(mCurrentTaskSchedule[RESTORE_DEFAULT_SETTING]);
            mRestoredefaultSetTextView.setText(
                    mCurrentTaskSchedule[RESTORE_DEFAULT_SETTING] + "%");
            if (mCurrentResult[RESTORE_DEFAULT_SETTING] != NO_RESULT) {
                mRestoredefaultSetErrorTextView.setText(ErrorCode
                        .parseCode(mCurrentResult[RESTORE_DEFAULT_SETTING]));
                if (ErrorCode.parseCodeColor(
                        mCurrentResult[RESTORE_DEFAULT_SETTING])) {
                    mRestoredefaultSetErrorTextView.setTextColor(getResources()
                            .getColor(R.color.execute_success));
                } else {
                    mRestoredefaultSetErrorTextView.setTextColor(getResources()
                            .getColor(R.color.execute_failed));
                }
            }
        }

        // The image export row is restored like the log rows, with the cancel button shown while
        // the job runs.
        if (mCurrentTaskState[EXPORT_IMAGE] == BEING_STATE
                || mCurrentTaskState[EXPORT_IMAGE] == COMPLETE_STATE) {
            mExportImageLinearLayout.setVisibility(View.VISIBLE);
            mExportImageProgressBar
                    .setProgress(mCurrentTaskSchedule[EXPORT_IMAGE]);
            mExportImageTextView
                    .setText(mCurrentTaskSchedule[EXPORT_IMAGE] + "%");
            if (mCurrentResult[EXPORT_IMAGE] != NO_RESULT) {
                mExportImageErrorTextView
                        .setText(ErrorCode.parseCode(mCurrentResult[EXPORT_IMAGE]));
                if (ErrorCode
                        .parseCodeColor(mCurrentResult[EXPORT_IMAGE])) {
                    mExportImageErrorTextView
                            .setTextColor(getResources()
                                    .getColor(R.color.execute_success));
                } else {
                    mExportImageErrorTextView
                            .setTextColor(getResources().getColor(
                                    R.color.execute_failed));
                }
            }
            if (mCurrentTaskState[EXPORT_IMAGE] == BEING_STATE) {
                mExportImageCancelButton.setVisibility(View.VISIBLE);
            }
        }

        // OBD升级按钮
        mOBDUpgradeImageView = (ImageView) v
                .findViewById(R.id.obd_upgrade_imageview);
        // This listener is wired after the admin check, so the OBD upgrade icon is never hidden
        // here. onClick opens its dialog without keeping any slot state for it.
        mOBDUpgradeImageView.setOnClickListener(this);

        // 拾音测试按钮
        mAudioTestSwtich = (Switch) v.findViewById(R.id.audio_test_switch);
        // The listener field is initialized while the fragment is constructed, so it is already
        // set when the switch is wired here. Toggling the switch sends 1 or 0 to setAudioTesting.
        mAudioTestSwtich.setOnCheckedChangeListener(mOnCheckedChangeListener);

        // The print row is restored like the other device-task rows. Its schedule comes from the
        // clamped value stored by updateLabelStatus.
        if (mCurrentTaskState[EXPORT_PRINT_DATA] == BEING_STATE
                || mCurrentTaskState[EXPORT_PRINT_DATA] == COMPLETE_STATE) {
            mExportPrintLinearLayout.setVisibility(View.VISIBLE);
            mExportPrintProgressBar
                    .setProgress(mCurrentTaskSchedule[EXPORT_PRINT_DATA]);
            mExportPrintTextView
                    .setText(mCurrentTaskSchedule[EXPORT_PRINT_DATA] + "%");
            if (mCurrentResult[EXPORT_PRINT_DATA] != NO_RESULT) {
                mExportPrintErrorTextView
                        .setText(ErrorCode.parseCode(mCurrentResult[EXPORT_PRINT_DATA]));
                if (ErrorCode.parseCodeColor(
                        mCurrentResult[EXPORT_PRINT_DATA])) {
                    mExportPrintErrorTextView.setTextColor(getResources()
                            .getColor(R.color.execute_success));
                } else {
                    mExportPrintErrorTextView.setTextColor(getResources()
                            .getColor(R.color.execute_failed));
                }
            }
            if (mCurrentTaskState[EXPORT_PRINT_DATA] == BEING_STATE) {
                mExportPrintCancelButton.setVisibility(View.VISIBLE);
            }
        }

        // The GPS row is restored in the same way, with the cancel button shown while the slot is
        // BEING.
        if (mCurrentTaskState[EXPORT_GPS_DATA] == BEING_STATE
                || mCurrentTaskState[EXPORT_GPS_DATA] == COMPLETE_STATE) {
            mExportGpsDataLinearLayout.setVisibility(View.VISIBLE);
            mExportGpsDataProgressBar
                    .setProgress(mCurrentTaskSchedule[EXPORT_GPS_DATA]);
            mExportGpsDataTextView
                    .setText(mCurrentTaskSchedule[EXPORT_GPS_DATA] + "%");
            if (mCurrentResult[EXPORT_GPS_DATA] != NO_RESULT) {
                mExportGpsDataErrorTextView
                        .setText(ErrorCode.parseCode(mCurrentResult[EXPORT_GPS_DATA]));
                if (ErrorCode.parseCodeColor(
                        mCurrentResult[EXPORT_GPS_DATA])) {
                    mExportGpsDataErrorTextView.setTextColor(getResources()
                            .getColor(R.color.execute_success));
                } else {
                    mExportGpsDataErrorTextView.setTextColor(getResources()
                            .getColor(R.color.execute_failed));
                }
            }
            if (mCurrentTaskState[EXPORT_GPS_DATA] == BEING_STATE) {
                mExportGpsDataCancelButton.setVisibility(View.VISIBLE);
            }
        }

        // A completed fence export shows TASK_COMPLETE's text here only when updateLabelStatus
        // stored that code as the result.
        if (mCurrentTaskState[EXPORT_FENCE] == BEING_STATE
                || mCurrentTaskState[EXPORT_FENCE] == COMPLETE_STATE) {
            mExportFenceLinearLayout.setVisibility(View.VISIBLE);
            mExportFenceProgressBar
                    .setProgress(mCurrentTaskSchedule[EXPORT_FENCE]);
            mExportFenceTextView
                    .setText(mCurrentTaskSchedule[EXPORT_FENCE] + "%");
            if (mCurrentResult[EXPORT_FENCE] != NO_RESULT) {
                mExportFenceErrorTextView
                        .setText(ErrorCode.parseCode(mCurrentResult[EXPORT_FENCE]));
                if (ErrorCode.parseCodeColor(
                        mCurrentResult[EXPORT_FENCE])) {
                    mExportFenceErrorTextView.setTextColor(getResources()
                            .getColor(R.color.execute_success));
                } else {
                    mExportFenceErrorTextView.setTextColor(getResources()
                            .getColor(R.color.execute_failed));
                }
            }
            if (mCurrentTaskState[EXPORT_FENCE] == BEING_STATE) {
                mExportFenceCancelButton.setVisibility(View.VISIBLE);
            }
        }

        // The import fence row is restored without a cancel-button step. Its schedule and result
        // come from updateLabelStatus or onPostExecute.
        if (mCurrentTaskState[IMPORT_FENCE] == BEING_STATE
                || mCurrentTaskState[IMPORT_FENCE] == COMPLETE_STATE) {
            mImportFenceLinearLayout.setVisibility(View.VISIBLE);
            mImportFenceProgressBar
                    .setProgress(mCurrentTaskSchedule[IMPORT_FENCE]);
            mImportFenceTextView
                    .setText(mCurrentTaskSchedule[IMPORT_FENCE] + "%");
            if (mCurrentResult[IMPORT_FENCE] != NO_RESULT) {
                mImportFenceErrorInfoTextView
                        .setText(ErrorCode.parseCode(mCurrentResult[IMPORT_FENCE]));
                if (ErrorCode.parseCodeColor(
                        mCurrentResult[IMPORT_FENCE])) {
                    mImportFenceErrorInfoTextView.setTextColor(getResources()
                            .getColor(R.color.execute_success));
                } else {
                    mImportFenceErrorInfoTextView.setTextColor(getResources()
                            .getColor(R.color.execute_failed));
                }
            }
        }
        // The returned view is what the static fields now point at. Rows for slots in
        // DEFAULT_STATE keep their layout visibility until an action reveals them.
        return v;
    }

    /**
     * Dispatches by view id. Start cases share a pattern: refuse while isExecuted is false, refuse
     * while the slot is BEING_STATE, then configure and show a dialog whose OK listener resets the
     * row to 0% and starts the job. All cancel buttons fall through to stopExportTask.
     */
    @Override
    public void onClick(final View v) {
        // Both dialogs are built on every click, whether or not the chosen case uses them. Only
        // the parameter-file, reboot and fence cases use dialog, and only the image and print
        // cases use fileExportDialog.
        final FragmentCommonDialog dialog = new FragmentCommonDialog();
        final FragmentFileExportDialog fileExportDialog = new FragmentFileExportDialog();
        final int id = v.getId();
        switch (id) {
        // 导出告警日志
        case R.id.export_alarm_log_imageview:
            // This check stops a second job from starting while an earlier one still holds the
            // gate closed. showToast explains the refusal to the user.
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            // The dialog is built before the running check, so a refused click still creates one
            // but never shows it.
            final FragmentFileExportDialog fileExportDialog2_alarm = FragmentFileExportDialog
                    .newInstance(false);
            // A per-slot guard on top of the global gate: an operation cannot be started again
            // while its slot is BEING_STATE. The gate alone would let it through after
            // stopExportTask or onDestroy reopened the flag.
            if (mCurrentTaskState[EXPORT_ALARM_LOG] == BEING_STATE) {
                Toast.makeText(getActivity(),
                        getActivity().getResources()
                                .getString(R.string.task_running),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            // Cancels the previous AsyncTask before replacing it, and creates a fresh one because
            // an AsyncTask instance can run only once. The constructor already sets isExecuted to
            // false here, before the user has confirmed anything.
            freeExportAsyncTask();
            mExportAsyncTask = new ExportAsyncTask(EXPORT_ALARM_LOG);
            // On OK the row is shown at 0% with an empty status line, then the task runs on
            // BaseBiz's executor. onPreExecute then replaces the empty line with the executing
            // message and reveals the cancel button.
            fileExportDialog2_alarm.setOnOKListener(new FragmentFileExportDialog.onOkListener() {
                        @Override
                        public void okListener() {
                            mExportAlarmLogLinearLayout.setVisibility(View.VISIBLE);
                            mExportAlarmLogProgressBar.setProgress(NO_SCHEDULE);
                            mExportAlarmLogTextView.setText(NO_SCHEDULE + "%");

                            mExportAlarmLogErrorInfoTextView.setText("");
                            mExportAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
                        }
                    });
            // Cancelling the dialog has to reopen the gate, because constructing the
            // ExportAsyncTask above already closed it. Without this the page would stay blocked
            // until some job ended or the fragment was destroyed.
            fileExportDialog2_alarm.setOnCancelListener(new FragmentFileExportDialog.onCancelListener() {
                        @Override
                        public void cancelListener() {
                            isExecuted = true;
                        }
                    });
            // Copies the range choice into fields that doInBackground reads when it runs.
            // isExportTimeAll is passed to the device call together with the range.
            fileExportDialog2_alarm.setFileDownLoadTimeStamp(new FragmentFileExportDialog.FileDownLoadTimeStamp() {
                        @Override
                        public void onFileDownLoadTimeStamp(
                                boolean isExportTimeAll,
                                Date startTime, Date endTime) {
                            isExportAll = isExportTimeAll;
                            mExportStartTime = startTime;
                            mExportEndTime = endTime;
                        }
                    });

            fileExportDialog2_alarm.setTitle(getResources().getString(R.string.export_alarm_log));
            // The child fragment manager ties the dialog to this fragment rather than to the
            // activity.
            fileExportDialog2_alarm.show(getChildFragmentManager(),TAG);
            break;
        // 取消告警日志的导出
        case R.id.export_alarm_log_cancel_btn:
            // 取消用户日志的导出
        case R.id.export_user_log_cancel_btn:
            // 取消参数配置文件的导出
        case R.id.export_prefefence_file_cancel_btn:
            // 取消参数配置文件的导入
        case R.id.import_prefefence_file_cancel_btn:
            // 取消黑匣子文件的导出
        case R.id.export_black_box_file_cancel_btn:
            // 取消拨号日志文件的导出
        case R.id.export_dial_log_file_cancel_btn:
            // 取消恢复默认设置
        case R.id.restore_default_set_cancel_btn:
            // 取消图片的导出
        case R.id.image_export_cancel_btn:
            // 取消打印数据的导出
        case R.id.print_export_cancel_btn:
            // 取消GPS数据的导出
        case R.id.export_gps_source_cancel_btn:
            // 取消导出电子围栏
        case R.id.export_fence_cancel_btn:
            // 取消导入电子围栏
        case R.id.import_fence_cancel_btn:
            // stopExportTask picks the row by the same id. The shared case list means a new cancel
            // button only needs its id added here and a matching case there.
            stopExportTask(id);
            break;
        // 导出用户日志
        case R.id.export_user_log_imageview:
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            final FragmentFileExportDialog fileExportDialog2_user = FragmentFileExportDialog
                    .newInstance(false);
            if (mCurrentTaskState[EXPORT_USER_LOG] == BEING_STATE) {
                Toast.makeText(getActivity(),
                        getActivity().getResources()
                                .getString(R.string.task_running),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            freeExportAsyncTask();
            // The type fixes which profileBiz export doInBackground calls, and which row
            // onPreExecute and onPostExecute update.
            mExportAsyncTask = new ExportAsyncTask(EXPORT_USER_LOG);
            fileExportDialog2_user
                    .setOnOKListener(new FragmentFileExportDialog.onOkListener() {
                        @Override
                        public void okListener() {
                            mExportUserLogLinearLayout
                                    .setVisibility(View.VISIBLE);
                            mExportUserLogProgressBar.setProgress(NO_SCHEDULE);
                            mExportUserLogTextView.setText(NO_SCHEDULE + "%");
                            mExportUserLogErrorInfoTextView.setText("");
                            mExportAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
                        }
                    });
            fileExportDialog2_user
                    .setOnCancelListener(new FragmentFileExportDialog.onCancelListener() {
                        @Override
                        public void cancelListener() {
                            isExecuted = true;
                        }
                    });
            fileExportDialog2_user
                    .setFileDownLoadTimeStamp(new FragmentFileExportDialog.FileDownLoadTimeStamp() {
                        @Override
                        public void onFileDownLoadTimeStamp(
                                boolean isExportTimeAll, Date startTime,
                                Date endTime) {
                            isExportAll = isExportTimeAll;
                            mExportStartTime = startTime;
                            mExportEndTime = endTime;
                        }
                    });

            fileExportDialog2_user.setTitle(getResources().getString(R.string.export_user_log));
            fileExportDialog2_user.show(getChildFragmentManager(),
                    TAG);
            break;
        // 导出参数配置文件
        case R.id.export_prefefence_file_imageview:
            // The parameter file export uses the common confirmation dialog and no time range.
            // Nothing that closes the gate exists before OK, so cancelling only dismisses the
            // dialog.
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            if (mCurrentTaskState[EXPORT_PARAMS_CONFIG] == BEING_STATE) {
                Toast.makeText(getActivity(),
                        getActivity().getResources()
                                .getString(R.string.task_running),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

                @Override
                public void okListener() {
                    mExportPreferenceFileLinearLayout.setVisibility(View.VISIBLE);
                    mExportPreferenceFileProgressBar.setProgress(NO_SCHEDULE);
                    mExportPreferenceFileTextView.setText(NO_SCHEDULE + "%");
                    mExportPreferenceFileErrorInfoTextView.setText("");
                    // The FutureTask wraps the blocking device call so MockSecheduleRunnable can
                    // wait on it with a timeout. Both go to the shared executor: the callable does
                    // the work and the runnable simulates progress. Constructing the runnable
                    // closes isExecuted.
                    final FutureTask<Integer> futureTask = new FutureTask<Integer>(
                            new ExportCallable(EXPORT_PARAMS_CONFIG));
                    BaseBiz.executeMulti(futureTask);
                    BaseBiz.executeMulti(new MockSecheduleRunnable(
                            EXPORT_PARAMS_CONFIG, futureTask));
                }

            });
            dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {

                @Override
                public void cancelListener() {
                    dialog.dismiss();
                }

            });
            dialog.setTitle(getResources().getString(
                    R.string.export_preference_file));
            dialog.setContent(getResources().getString(
                    R.string.export_preference_file_message));
            dialog.show(getChildFragmentManager(), TAG);
            break;
        // 导入参数配置文件
        case R.id.import_prefefence_file_imageview:
            // Mirrors the export case with IMPORT_PARAMS_CONFIG. The callable calls
            // importParamsConfigFile instead, and the same 30-step simulation reports progress.
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            if (mCurrentTaskState[IMPORT_PARAMS_CONFIG] == BEING_STATE) {
                Toast.makeText(getActivity(),
                        getActivity().getResources()
                                .getString(R.string.task_running),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

                @Override
                public void okListener() {
                    mImportPreferenceFileLinearLayout.setVisibility(View.VISIBLE);
                    mImportPreferenceFileProgressBar.setProgress(NO_SCHEDULE);
                    mImportPreferenceFileTextView.setText(NO_SCHEDULE + "%");
                    mImportPreferenceFileErrorInfoTextView.setText("");
                    // The type given to the callable and to the runnable must match, since each
                    // one separately picks its row and slot by that value.
                    final FutureTask<Integer> futureTask = new FutureTask<Integer>(
                            new ExportCallable(IMPORT_PARAMS_CONFIG));
                    BaseBiz.executeMulti(futureTask);
                    BaseBiz.executeMulti(new MockSecheduleRunnable(
                            IMPORT_PARAMS_CONFIG, futureTask));
                }

            });
            dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {

                @Override
                public void cancelListener() {
                    dialog.dismiss();
                }

            });
            dialog.setTitle(getResources().getString(
                    R.string.import_preference_file));
            dialog.setContent(getResources().getString(
                    R.string.import_preference_file_message));
            dialog.show(getChildFragmentManager(), TAG);
            break;
        // Black box export checks the running state before creating its dialog; otherwise it is
        // set up like the log exports. The dialog hides its timestamp controls, but doInBackground
        // still formats the stored dates.
        case R.id.export_black_box_file_imageview:
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            if (mCurrentTaskState[EXPORT_BLACK_BOX] == BEING_STATE) {
                Toast.makeText(getActivity(),
                        getActivity().getResources()
                                .getString(R.string.task_running),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            final FragmentFileExportDialog fileExportDialog2_black = FragmentFileExportDialog
                    .newInstance(false);
            freeExportAsyncTask();
            // The black box task passes mExportEventType and isOptionsExport on top of the range,
            // so it calls a longer profileBiz signature than the other dated exports.
            mExportAsyncTask = new ExportAsyncTask(EXPORT_BLACK_BOX);
            fileExportDialog2_black
                    .setOnOKListener(new FragmentFileExportDialog.onOkListener() {
                        @Override
                        public void okListener() {
                            mExportBlackBoxFileLinearLayout.setVisibility(View.VISIBLE);
                            mExportBlackBoxFileProgressBar.setProgress(NO_SCHEDULE);
                            mExportBlackBoxFileTextView.setText(NO_SCHEDULE + "%");
                            mExportBlackBoxFileErrorInfoTextView.setText("");
                            mExportAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
                        }
                    });
            fileExportDialog2_black
                    .setOnCancelListener(new FragmentFileExportDialog.onCancelListener() {
                        @Override
                        public void cancelListener() {
                            isExecuted = true;
                        }
                    });
            fileExportDialog2_black
                    .setFileDownLoadTimeStamp(new FragmentFileExportDialog.FileDownLoadTimeStamp() {
                        @Override
                        public void onFileDownLoadTimeStamp(
                                boolean isExportTimeAll, Date startTime,
                                Date endTime) {
                            isExportAll = isExportTimeAll;
                            mExportStartTime = startTime;
                            mExportEndTime = endTime;
                        }
                    });
            fileExportDialog2_black.setTitle(getResources().getString(
                    R.string.export_black_box_file));
            fileExportDialog2_black.hideexporttimestamp();  //隐藏黑匣子导出时间戳
            fileExportDialog2_black.show(
                    getChildFragmentManager(), TAG);
            break;
        // Dial log export follows the alarm log pattern. The dialog's range reaches
        // exportAllDialLog in ascending order.
        case R.id.export_dial_log_file_imageview:
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            final FragmentFileExportDialog fileExportDialog2_dial = FragmentFileExportDialog
                    .newInstance(false);
            if (mCurrentTaskState[EXPORT_DIAL_LOG] == BEING_STATE) {
                Toast.makeText(getActivity(),
                        getActivity().getResources()
                                .getString(R.string.task_running),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            freeExportAsyncTask();
            mExportAsyncTask = new ExportAsyncTask(EXPORT_DIAL_LOG);
            fileExportDialog2_dial
                    .setOnOKListener(new FragmentFileExportDialog.onOkListener() {
                        @Override
                        public void okListener() {
                            mExportDialLogLinearLayout.setVisibility(View.VISIBLE);
                            mExportDialLogProgressBar.setProgress(NO_SCHEDULE);
                            mExportDialLogTextView.setText(NO_SCHEDULE + "%");
                            mExportDialLogErrorInfoTextView.setText("");
                            mExportAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
                        }
                    });
            fileExportDialog2_dial
                    .setOnCancelListener(new FragmentFileExportDialog.onCancelListener() {
                        @Override
                        public void cancelListener() {
                            isExecuted = true;
                        }
                    });
            fileExportDialog2_dial
                    .setFileDownLoadTimeStamp(new FragmentFileExportDialog.FileDownLoadTimeStamp() {
                        @Override
                        public void onFileDownLoadTimeStamp(
                                boolean isExportTimeAll, Date startTime,
                                Date endTime) {
                            isExportAll = isExportTimeAll;
                            mExportStartTime = startTime;
                            mExportEndTime = endTime;
                        }
                    });

            fileExportDialog2_dial.setTitle(getResources().getString(R.string.export_dial_log_file));
            fileExportDialog2_dial.show(getChildFragmentManager(),
                    TAG);
            break;
        // Restoring defaults goes through FragmentConfirmPasswordDialog. Its OK listener then uses
        // the same FutureTask and MockSecheduleRunnable pair as the parameter files, with
        // restoreSetting as the device call.
        case R.id.restore_default_set_imageview:
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            if (mCurrentTaskState[RESTORE_DEFAULT_SETTING] == BEING_STATE) {
                Toast.makeText(getActivity(),
                        getActivity().getResources()
                                .getString(R.string.task_running),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            final FragmentConfirmPasswordDialog passwordDialog = new FragmentConfirmPasswordDialog();
            passwordDialog
                    .setOnOKListener(new FragmentConfirmPasswordDialog.onOkListener() {

                        @Override
                        public void okListener() {
                            mRestoredefaultSetLinearLayout.setVisibility(View.VISIBLE);
                            mRestoredefaultSetProgressBar.setProgress(NO_SCHEDULE);
                            mRestoredefaultSetTextView.setText(NO_SCHEDULE + "%");
                            mRestoredefaultSetErrorTextView.setText("");
                            final FutureTask<Integer> futureTask = new FutureTask<Integer>(
                                    new ExportCallable(RESTORE_DEFAULT_SETTING));
                            BaseBiz.executeMulti(futureTask);
                            BaseBiz.executeMulti(new MockSecheduleRunnable(
                                    RESTORE_DEFAULT_SETTING, futureTask));
                        }

                    });
            // Cancelling only dismisses the dialog: no job object exists yet, so isExecuted was
            // never closed.
            passwordDialog
                    .setOnCancelListener(new FragmentConfirmPasswordDialog.onCancelListener() {

                        @Override
                        public void cancelListener() {
                            passwordDialog.dismiss();
                        }

                    });
            passwordDialog.show(getChildFragmentManager(), TAG);
            break;
        // Image export uses the plain fileExportDialog built at the top of onClick instead of
        // newInstance(false).
        case R.id.image_export_imageview:
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            if (mCurrentTaskState[EXPORT_IMAGE] == BEING_STATE) {
                Toast.makeText(getActivity(),
                        getActivity().getResources()
                                .getString(R.string.task_running),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            freeExportAsyncTask();
            mExportAsyncTask = new ExportAsyncTask(EXPORT_IMAGE);
            fileExportDialog.setOnOKListener(new FragmentFileExportDialog.onOkListener() {
                @Override
                public void okListener() {
                    mExportImageLinearLayout.setVisibility(View.VISIBLE);
                    mExportImageProgressBar.setProgress(NO_SCHEDULE);
                    mExportImageTextView.setText(NO_SCHEDULE + "%");
                    mExportImageErrorTextView.setText("");
                    mExportAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
                }
            });
            fileExportDialog.setOnCancelListener(new FragmentFileExportDialog.onCancelListener() {
                @Override
                public void cancelListener() {
                    isExecuted = true;
                }
            });
            fileExportDialog.setFileDownLoadTimeStamp(new FragmentFileExportDialog.FileDownLoadTimeStamp() {
                @Override
                public void onFileDownLoadTimeStamp(boolean isExportTimeAll,
                        Date startTime, Date endTime) {
                    isExportAll = isExportTimeAll;
                    mExportStartTime = startTime;
                    mExportEndTime = endTime;
                }
            });

            fileExportDialog.setTitle(getResources().getString(R.string.export_image));
            fileExportDialog.show(getChildFragmentManager(),
                    TAG);
            break;
        case R.id.obd_upgrade_imageview:
            // 若上条命令未执行完,则提醒信息
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            // The upgrade dialog is attached to the activity's fragment manager rather than the
            // child one, and this class records no progress for it.
            FragmentOBDUpgradeDialog upgradedialog = new FragmentOBDUpgradeDialog();
            upgradedialog.show(getActivity().getSupportFragmentManager(), TAG);
            break;
        // Print export shares the image case's pattern and dialog object. The task type alone
        // decides that exportPrintData runs.
        case R.id.print_export_imageview:
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            if (mCurrentTaskState[EXPORT_PRINT_DATA] == BEING_STATE) {
                Toast.makeText(getActivity(),
                        getActivity().getResources()
                                .getString(R.string.task_running),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            freeExportAsyncTask();
            mExportAsyncTask = new ExportAsyncTask(EXPORT_PRINT_DATA);
            fileExportDialog.setOnOKListener(new FragmentFileExportDialog.onOkListener() {
                @Override
                public void okListener() {
                    mExportPrintLinearLayout.setVisibility(View.VISIBLE);
                    mExportPrintProgressBar.setProgress(NO_SCHEDULE);
                    mExportPrintTextView.setText(NO_SCHEDULE + "%");
                    mExportPrintErrorTextView.setText("");
                    mExportAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
                }
            });
            fileExportDialog.setOnCancelListener(new FragmentFileExportDialog.onCancelListener() {
                @Override
                public void cancelListener() {
                    isExecuted = true;
                }
            });
            fileExportDialog.setFileDownLoadTimeStamp(new FragmentFileExportDialog.FileDownLoadTimeStamp() {
                @Override
                public void onFileDownLoadTimeStamp(boolean isExportTimeAll,
                        Date startTime, Date endTime) {
                    isExportAll = isExportTimeAll;
                    mExportStartTime = startTime;
                    mExportEndTime = endTime;
                }
            });

            fileExportDialog.setTitle(getResources().getString(
                    R.string.export_print_data));
            fileExportDialog.show(getChildFragmentManager(),
                    TAG);
            break;
        // Reboot has no progress row and does not close isExecuted. It only respects the gate.
        case R.id.system_reboot_imageview:
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

                @Override
                public void okListener() {
                    // SetControlDevCmd blocks, so it runs on a plain thread. Its result is posted
                    // back through mHandler so the dialog is built on the main thread: a return of
                    // 0 shows the success message, any other value the failure message.
                    new Thread(new Runnable(){

                        @Override
                        public void run() {
                            final int ret = profileBiz.SetControlDevCmd(0);
                            mHandler.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    if (mContext == null) {
                                        return; // the page was left before the reply came
                                    }
                                    if (ret == 0) {
                                        new AlertDialog.Builder(mContext)
                                                .setTitle(
                                                        mContext.getString(R.string.devicereboot))
                                                .setMessage(
                                                        mContext.getString(R.string.reboot_success))
                                                .setPositiveButton(
                                                        mContext.getText(R.string.confirm),
                                                        null).show();
                                    } else {
                                        new AlertDialog.Builder(mContext)
                                                .setTitle(
                                                        mContext.getString(R.string.devicereboot))
                                                .setMessage(
                                                        mContext.getString(R.string.reboot_failed))
                                                .setPositiveButton(
                                                        mContext.getText(R.string.confirm),
                                                        null).show();
                                    }
                                }
                            });
                        }
                    
                    }).start();
                }

            });
            dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {

                @Override
                public void cancelListener() {
                    dialog.dismiss();
                }

            });
            dialog.setTitle(getResources().getString(R.string.devicereboot));
            dialog.setContent(getResources().getString(
                    R.string.devicerebootmessage));
            dialog.show(getChildFragmentManager(), TAG);
            break;
        // GPS export follows the dated-export pattern. Only the argument order of exportGpsData
        // differs in doInBackground.
        case R.id.export_gps_source_imageview:
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            final FragmentFileExportDialog fileExportDialog2_gps = FragmentFileExportDialog
                    .newInstance(false);
            if (mCurrentTaskState[EXPORT_GPS_DATA] == BEING_STATE) {
                Toast.makeText(getActivity(),
                        getActivity().getResources()
                                .getString(R.string.task_running),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            freeExportAsyncTask();
            mExportAsyncTask = new ExportAsyncTask(EXPORT_GPS_DATA);
            fileExportDialog2_gps
                    .setOnOKListener(new FragmentFileExportDialog.onOkListener() {
                        @Override
                        public void okListener() {
                            mExportGpsDataLinearLayout.setVisibility(View.VISIBLE);
                            mExportGpsDataProgressBar.setProgress(NO_SCHEDULE);
                            mExportGpsDataTextView.setText(NO_SCHEDULE + "%");
                            mExportGpsDataErrorTextView.setText("");
                            mExportAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
                        }
                    });
            fileExportDialog2_gps
                    .setOnCancelListener(new FragmentFileExportDialog.onCancelListener() {
                        @Override
                        public void cancelListener() {
                            isExecuted = true;
                        }
                    });
            fileExportDialog2_gps
                    .setFileDownLoadTimeStamp(new FragmentFileExportDialog.FileDownLoadTimeStamp() {
                        @Override
                        public void onFileDownLoadTimeStamp(
                                boolean isExportTimeAll, Date startTime,
                                Date endTime) {
                            isExportAll = isExportTimeAll;
                            mExportStartTime = startTime;
                            mExportEndTime = endTime;
                        }
                    });

            fileExportDialog2_gps.setTitle(getResources().getString(
                    R.string.export_gps_resource));
            fileExportDialog2_gps.show(getChildFragmentManager(),
                    TAG);
            break;
        // Fence export starts from the confirmation dialog. The ExportAsyncTask is built only
        // inside OK, so the gate closes at that moment, and the task is never stored in
        // mExportAsyncTask.
        case R.id.export_fence_imageview:
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            if (mCurrentTaskState[EXPORT_FENCE] == BEING_STATE) {
                Toast.makeText(getActivity(),
                        getActivity().getResources()
                                .getString(R.string.task_running),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

                @Override
                public void okListener() {
                    mExportFenceLinearLayout.setVisibility(View.VISIBLE);
                    mExportFenceProgressBar.setProgress(NO_SCHEDULE);
                    mExportFenceTextView.setText(NO_SCHEDULE + "%");
                    mExportFenceErrorTextView.setText("");
                    // A task built here is out of freeExportAsyncTask's reach, because the field
                    // does not hold it. It can only end through its own result, a report or the
                    // cancel button.
                    new ExportAsyncTask(EXPORT_FENCE).executeOnExecutor(BaseBiz.getMultiExe());
                }

            });
            // Reopening the gate here leaves it as it was, because no task has been created before
            // OK.
            dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {

                @Override
                public void cancelListener() {
                    isExecuted = true;
                    dialog.dismiss();
                    
                }

            });
            dialog.setTitle(getResources().getString(
                    R.string.export_electric_fence));
            dialog.setContent(getResources().getString(
                    R.string.export_fence_message));
            dialog.show(getChildFragmentManager(), TAG);
            break;
        // Fence import mirrors fence export and calls importFence in doInBackground. Its
        // completion also arrives as TASK_COMPLETE's code.
        case R.id.import_fence_imageview:
            if (DEBUG && !isExecuted) {
                showToast();
                break;
            }
            if (mCurrentTaskState[IMPORT_FENCE] == BEING_STATE) {
                Toast.makeText(getActivity(),
                        getActivity().getResources()
                                .getString(R.string.task_running),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {

                @Override
                public void okListener() {
                    mImportFenceLinearLayout.setVisibility(View.VISIBLE);
                    mImportFenceProgressBar.setProgress(NO_SCHEDULE);
                    mImportFenceTextView.setText(NO_SCHEDULE + "%");
                    mImportFenceErrorInfoTextView.setText("");
                    new ExportAsyncTask(IMPORT_FENCE).executeOnExecutor(BaseBiz.getMultiExe());
                }

            });
            dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {

                @Override
                public void cancelListener() {
                    isExecuted = true;
                    dialog.dismiss();
                }

            });
            dialog.setTitle(getResources().getString(
                    R.string.import_electric_fence));
            dialog.setContent(getResources().getString(
                    R.string.import_fence_message));
            dialog.show(getChildFragmentManager(), TAG);
            break;
        default:
            break;
        }
    }

    /**
     * Ends a device job at the user's request. It asks profileBiz to stop the stored task id,
     * records EXPORT_CANCEL's code, shows it, hides the cancel button, drops the task from
     * TaskManager and marks the slot complete. An id with no case here skips all of that and only
     * reaches the final gate reset.
     */
    private void stopExportTask(final int id) {
        // The same code is used for every cancel. parseCodeColor decides whether it appears in the
        // success or failure color.
        int result = ErrorCode.EXPORT_CANCEL.getCode();
        switch (id) {
        case R.id.export_alarm_log_cancel_btn:
            // mCurrentTaskId holds the id that doInBackground stored when the start call returned
            // 0. For a slot that never started a job it is still NO_TASK.
            profileBiz.stopOperationTask(mCurrentTaskId[EXPORT_ALARM_LOG]);
            mCurrentResult[EXPORT_ALARM_LOG] = result;
            mExportAlarmLogErrorInfoTextView.setText(ErrorCode.parseCode(result));
            if (ErrorCode.parseCodeColor(result)) {
                mExportAlarmLogErrorInfoTextView.setTextColor(mContext
                        .getResources().getColor(R.color.execute_success));
            } else {
                mExportAlarmLogErrorInfoTextView.setTextColor(mContext
                        .getResources().getColor(R.color.execute_failed));
            }
            mExportAlarmLogCancelButton.setVisibility(View.GONE);
            TaskManager.removeTask(mCurrentTaskId[EXPORT_ALARM_LOG]);
            // COMPLETE_STATE lets the same operation start again. On rebuild, onCreateView shows
            // the cancel text without a cancel button.
            mCurrentTaskState[EXPORT_ALARM_LOG] = COMPLETE_STATE;
            break;
        case R.id.export_user_log_cancel_btn:
            profileBiz.stopOperationTask(mCurrentTaskId[EXPORT_USER_LOG]);
            mCurrentResult[EXPORT_USER_LOG] = result;
            mExportUserLogErrorInfoTextView.setText(ErrorCode.parseCode(result));
            if (ErrorCode.parseCodeColor(result)) {
                mExportUserLogErrorInfoTextView.setTextColor(mContext
                        .getResources().getColor(R.color.execute_success));
            } else {
                mExportUserLogErrorInfoTextView.setTextColor(mContext
                        .getResources().getColor(R.color.execute_failed));
            }
            mExportUserLogCancelButton.setVisibility(View.GONE);
            TaskManager.removeTask(mCurrentTaskId[EXPORT_USER_LOG]);
            mCurrentTaskState[EXPORT_USER_LOG] = COMPLETE_STATE;
            break;
        // The black box cancel runs the same six steps against its own slot and views.
        case R.id.export_black_box_file_cancel_btn:
            profileBiz.stopOperationTask(mCurrentTaskId[EXPORT_BLACK_BOX]);
            mCurrentResult[EXPORT_BLACK_BOX] = result;
            mExportBlackBoxFileErrorInfoTextView.setText(ErrorCode.parseCode(result));
            if (ErrorCode.parseCodeColor(result)) {
                mExportBlackBoxFileErrorInfoTextView
                        .setTextColor(mContext.getResources().getColor(
                                R.color.execute_success));
            } else {
                mExportBlackBoxFileErrorInfoTextView
                        .setTextColor(mContext.getResources().getColor(
                                R.color.execute_failed));
            }
            mExportBlackBoxFileCancelButton.setVisibility(View.GONE);
            TaskManager.removeTask(mCurrentTaskId[EXPORT_BLACK_BOX]);
            mCurrentTaskState[EXPORT_BLACK_BOX] = COMPLETE_STATE;
            break;
        case R.id.export_dial_log_file_cancel_btn:
            profileBiz.stopOperationTask(mCurrentTaskId[EXPORT_DIAL_LOG]);
            mCurrentResult[EXPORT_DIAL_LOG] = result;
            mExportDialLogErrorInfoTextView.setText(ErrorCode.parseCode(result));
            if (ErrorCode.parseCodeColor(result)) {
                mExportDialLogErrorInfoTextView.setTextColor(mContext
                        .getResources().getColor(R.color.execute_success));
            } else {
                mExportDialLogErrorInfoTextView.setTextColor(mContext
                        .getResources().getColor(R.color.execute_failed));
            }
            mExportDialLogCancelButton.setVisibility(View.GONE);
            TaskManager.removeTask(mCurrentTaskId[EXPORT_DIAL_LOG]);
            mCurrentTaskState[EXPORT_DIAL_LOG] = COMPLETE_STATE;
            break;
        // The image, print, GPS and fence cancels below repeat the sequence, each with its own
        // index and views.
        case R.id.image_export_cancel_btn:
            profileBiz.stopOperationTask(mCurrentTaskId[EXPORT_IMAGE]);
            mCurrentResult[EXPORT_IMAGE] = result;
            mExportImageErrorTextView.setText(ErrorCode.parseCode(result));
            if (ErrorCode.parseCodeColor(result)) {
                mExportImageErrorTextView.setTextColor(mContext.getResources()
                        .getColor(R.color.execute_success));
            } else {
                mExportImageErrorTextView.setTextColor(mContext.getResources()
                        .getColor(R.color.execute_failed));
            }
            mExportImageCancelButton.setVisibility(View.GONE);
            TaskManager.removeTask(mCurrentTaskId[EXPORT_IMAGE]);
            mCurrentTaskState[EXPORT_IMAGE] = COMPLETE_STATE;
            break;
        case R.id.print_export_cancel_btn:
            profileBiz.stopOperationTask(mCurrentTaskId[EXPORT_PRINT_DATA]);
            mCurrentResult[EXPORT_PRINT_DATA] = result;
            mExportPrintErrorTextView.setText(ErrorCode.parseCode(result));
            if (ErrorCode.parseCodeColor(result)) {
                mExportPrintErrorTextView.setTextColor(mContext.getResources()
                        .getColor(R.color.execute_success));
            } else {
                mExportPrintErrorTextView.setTextColor(mContext.getResources()
                        .getColor(R.color.execute_failed));
            }
            mExportPrintCancelButton.setVisibility(View.GONE);
            TaskManager.removeTask(mCurrentTaskId[EXPORT_PRINT_DATA]);
            mCurrentTaskState[EXPORT_PRINT_DATA] = COMPLETE_STATE;
            break;
        case R.id.export_gps_source_cancel_btn:
            profileBiz.stopOperationTask(mCurrentTaskId[EXPORT_GPS_DATA]);
            mCurrentResult[EXPORT_GPS_DATA] = result;
            mExportGpsDataErrorTextView.setText(ErrorCode.parseCode(result));
            if (ErrorCode.parseCodeColor(result)) {
                mExportGpsDataErrorTextView.setTextColor(mContext
                        .getResources().getColor(R.color.execute_success));
            } else {
                mExportGpsDataErrorTextView.setTextColor(mContext.getResources()
                        .getColor(R.color.execute_failed));
            }
            mExportGpsDataCancelButton.setVisibility(View.GONE);
            TaskManager.removeTask(mCurrentTaskId[EXPORT_GPS_DATA]);
            mCurrentTaskState[EXPORT_GPS_DATA] = COMPLETE_STATE;
            break;
        case R.id.export_fence_cancel_btn:
            profileBiz.stopOperationTask(mCurrentTaskId[EXPORT_FENCE]);
            mCurrentResult[EXPORT_FENCE] = result;
            mExportFenceErrorTextView.setText(ErrorCode.parseCode(result));
            if (ErrorCode.parseCodeColor(result)) {
                mExportFenceErrorTextView
                        .setTextColor(mContext.getResources().getColor(
                                R.color.execute_success));
            } else {
                mExportFenceErrorTextView
                        .setTextColor(mContext.getResources().getColor(
                                R.color.execute_failed));
            }
            mExportFenceCancelButton.setVisibility(View.GONE);
            TaskManager.removeTask(mCurrentTaskId[EXPORT_FENCE]);
            mCurrentTaskState[EXPORT_FENCE] = COMPLETE_STATE;
            break;
        case R.id.import_fence_cancel_btn:
            profileBiz.stopOperationTask(mCurrentTaskId[IMPORT_FENCE]);
            mCurrentResult[IMPORT_FENCE] = result;
            mImportFenceErrorInfoTextView.setText(ErrorCode.parseCode(result));
            if (ErrorCode.parseCodeColor(result)) {
                mImportFenceErrorInfoTextView
                        .setTextColor(mContext.getResources().getColor(
                                R.color.execute_success));
            } else {
                mImportFenceErrorInfoTextView
                        .setTextColor(mContext.getResources().getColor(
                                R.color.execute_failed));
            }
            mImportFenceCancelButton.setVisibility(View.GONE);
            TaskManager.removeTask(mCurrentTaskId[IMPORT_FENCE]);
            mCurrentTaskState[IMPORT_FENCE] = COMPLETE_STATE;
            break;

        default:
            break;
        }
        // Runs after the switch for any id, so a cancel click reopens the global gate whichever
        // row it belongs to.
        isExecuted = true;
    }

    /**
     * Stores the activity as the static context. The other code checks this field before touching
     * views or resources.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Clearing it lets background work that is still running skip view updates once the fragment
     * is gone. It also drops the static reference to the activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }
    
    /**
     * Adds nothing to the bundle, because job state lives in the static arrays. The two calls only
     * log around the default save.
     */
    @Override
    public void onSaveInstanceState (Bundle outState) {
        Log.d(TAG,"onSaveInstanceState("+outState+")");
        super.onSaveInstanceState(outState);
        Log.d(TAG,"onSaveInstanceState(void)");
    }

    /**
     * Entry point for task reports. It scans every slot and forwards the report to the private
     * overload for each slot whose stored id equals the task's id. Slots that never started still
     * hold NO_TASK, so a report carrying that id would match each of them.
     */
    public static void updateLabelStatus(final TaskEntity task) {
        Log.e(TAG, "updateLabelStatus(" + task + ")");
        // 找到与taskId对应的任务类型并更新其状态
        for (int i = 0; i < mCurrentOptionTypes.length; i++) {
            // mCurrentOptionTypes holds the value i at index i, so type equals i here.
            final int type = mCurrentOptionTypes[i];
            // An id that no slot holds changes nothing: no call is made and no state moves.
            if (task.getTaskId() == mCurrentTaskId[type]) {
                Log.e(TAG, "taskId is " + task.getTaskId());
                updateLabelStatus(type, task.getProgress(),
                                task.getErrorCode());
            }
        }
        Log.d(TAG, "updateLabelStatus(void)");
    }

    /**
     * Applies one report to a slot, touching views directly, so it must run on the main thread. A
     * non-zero errorCode ends the job at once. A zero errorCode updates progress and ends the job
     * at 100. The parameter-file and restore types have no branch here; they only get their
     * schedule value stored on the progress path.
     */
    private static void updateLabelStatus(final int type, int progress,
            final int errorCode) {
        Log.e(TAG, "updateLabelStatus(" + type + "," + progress + ","
                    + errorCode + ")");
        // 执行失败
        if (errorCode != 0) {
            // Failure path: the text, the failure color and the hidden cancel button need a
            // context, but the result, COMPLETE_STATE, the TaskManager removal and the gate reset
            // happen regardless. A detached page therefore still sees the outcome on its next
            // onCreateView.
            if (type == EXPORT_ALARM_LOG) {
                if (mContext != null) {
                    mExportAlarmLogErrorInfoTextView.setText(ErrorCode
                            .parseCode(errorCode));
                    mExportAlarmLogErrorInfoTextView.setTextColor(mContext
                            .getResources().getColor(R.color.execute_failed));
                    mExportAlarmLogCancelButton.setVisibility(View.GONE);
                }
                // The stored code lets onCreateView show the same failure message after the page
                // is rebuilt.
                mCurrentResult[EXPORT_ALARM_LOG] = errorCode;
                mCurrentTaskState[EXPORT_ALARM_LOG] = COMPLETE_STATE;
                TaskManager.removeTask(mCurrentTaskId[type]);
                isExecuted = true;
            } else if (type == EXPORT_USER_LOG) {
                if (mContext != null) {
                    mExportUserLogErrorInfoTextView.setText(ErrorCode
                            .parseCode(errorCode));
                    mExportUserLogErrorInfoTextView.setTextColor(mContext
                            .getResources().getColor(R.color.execute_failed));
                    mExportUserLogCancelButton.setVisibility(View.GONE);
                }
                mCurrentResult[EXPORT_USER_LOG] = errorCode;
                mCurrentTaskState[EXPORT_USER_LOG] = COMPLETE_STATE;
                TaskManager.removeTask(mCurrentTaskId[type]);
                isExecuted = true;
            } else if (type == EXPORT_BLACK_BOX) {
                if (mContext != null) {
                    mExportBlackBoxFileErrorInfoTextView
                            .setText(ErrorCode.parseCode(errorCode));
                    mExportBlackBoxFileErrorInfoTextView.setTextColor(mContext
                            .getResources().getColor(R.color.execute_failed));
                    mExportBlackBoxFileCancelButton.setVisibility(View.GONE);
                }
                mCurrentResult[EXPORT_BLACK_BOX] = errorCode;
                mCurrentTaskState[EXPORT_BLACK_BOX] = COMPLETE_STATE;
                TaskManager.removeTask(mCurrentTaskId[type]);
                isExecuted = true;
            } else if (type == EXPORT_DIAL_LOG) {
                if (mContext != null) {
                    mExportDialLogErrorInfoTextView.setText(ErrorCode
                            .parseCode(errorCode));
                    mExportDialLogErrorInfoTextView.setTextColor(mContext
                            .getResources().getColor(R.color.execute_failed));
                    mExportDialLogCancelButton.setVisibility(View.GONE);
                }
                mCurrentResult[EXPORT_DIAL_LOG] = errorCode;
                mCurrentTaskState[EXPORT_DIAL_LOG] = COMPLETE_STATE;
                TaskManager.removeTask(mCurrentTaskId[type]);
                isExecuted = true;
            } else if (type == EXPORT_IMAGE) {
                if (mContext != null) {
                    mExportImageErrorTextView
                            .setText(ErrorCode.parseCode(errorCode));
                    mExportImageErrorTextView.setTextColor(mContext
                            .getResources().getColor(R.color.execute_failed));
                    mExportImageCancelButton.setVisibility(View.GONE);
                }
                mCurrentResult[EXPORT_IMAGE] = errorCode;
                mCurrentTaskState[EXPORT_IMAGE] = COMPLETE_STATE;
                TaskManager.removeTask(mCurrentTaskId[type]);
                isExecuted = true;
            } else if (type == EXPORT_PRINT_DATA) {
                if (mContext != null) {
                    mExportPrintErrorTextView
                            .setText(ErrorCode.parseCode(errorCode));
                    mExportPrintErrorTextView
                            .setTextColor(mContext.getResources().getColor(
                                    R.color.execute_failed));
                    mExportPrintCancelButton.setVisibility(View.GONE);
                }
                mCurrentResult[EXPORT_PRINT_DATA] = errorCode;
                mCurrentTaskState[EXPORT_PRINT_DATA] = COMPLETE_STATE;
                TaskManager.removeTask(mCurrentTaskId[type]);
                isExecuted = true;
            } else if (type == EXPORT_GPS_DATA) {
                if (mContext != null) {
                    mExportGpsDataErrorTextView
                            .setText(ErrorCode.parseCode(errorCode));
                    mExportGpsDataErrorTextView.setTextColor(mContext
                            .getResources().getColor(R.color.execute_failed));
                    mExportGpsDataCancelButton.setVisibility(View.GONE);
                }
                mCurrentResult[EXPORT_GPS_DATA] = errorCode;
                mCurrentTaskState[EXPORT_GPS_DATA] = COMPLETE_STATE;
                TaskManager.removeTask(mCurrentTaskId[type]);
                isExecuted = true;
            } else if (type == EXPORT_FENCE) {
                if (mContext != null) {
                    // Fence jobs report completion as the non-zero TASK_COMPLETE code, so here it
                    // counts as success: success color, progress set to 100 and 100% shown. Any
                    // other code is shown as a failure. The forced 100 sits inside the context
                    // check, so it is only recorded while attached.
                    if (errorCode == ErrorCode.TASK_COMPLETE.getCode()) {
                        mExportFenceErrorTextView
                                .setText(ErrorCode.parseCode(errorCode));
                        mExportFenceErrorTextView.setTextColor(mContext
                                .getResources().getColor(
                                        R.color.execute_success));
                        mCurrentTaskSchedule[EXPORT_FENCE] = COMPLETE_PROGRESS;
                        mExportFenceProgressBar
                                .setProgress(mCurrentTaskSchedule[EXPORT_FENCE]);
                        mExportFenceTextView
                                .setText(mCurrentTaskSchedule[EXPORT_FENCE]
                                        + "%");
                        mExportFenceCancelButton.setVisibility(View.GONE);
                    } else {
                        mExportFenceErrorTextView
                                .setText(ErrorCode.parseCode(errorCode));
                        mExportFenceErrorTextView.setTextColor(mContext
                                .getResources().getColor(
                                        R.color.execute_failed));
                        mExportFenceCancelButton.setVisibility(View.GONE);
                    }
                }
                // Stored for both outcomes, so onCreateView picks the success or failure color
                // from parseCodeColor of this code.
                mCurrentResult[EXPORT_FENCE] = errorCode;
                mCurrentTaskState[EXPORT_FENCE] = COMPLETE_STATE;
                TaskManager.removeTask(mCurrentTaskId[type]);
                isExecuted = true;
            } else if (type == IMPORT_FENCE) {
                if (mContext != null) {
                    // The import fence completion mirrors the export case: TASK_COMPLETE's code
                    // fills the bar, and any other code is shown as a failure.
                    if (errorCode == ErrorCode.TASK_COMPLETE.getCode()) {
                        mImportFenceErrorInfoTextView.setText(ErrorCode
                                .parseCode(errorCode));
                        mImportFenceErrorInfoTextView.setTextColor(mContext
                                .getResources().getColor(
                                        R.color.execute_success));
                        mCurrentTaskSchedule[IMPORT_FENCE] = COMPLETE_PROGRESS;
                        mImportFenceProgressBar
                                .setProgress(mCurrentTaskSchedule[IMPORT_FENCE]);
                        mImportFenceTextView
                                .setText(mCurrentTaskSchedule[IMPORT_FENCE]
                                        + "%");
                        mImportFenceCancelButton.setVisibility(View.GONE);
                    } else {
                        mImportFenceErrorInfoTextView
                                .setText(ErrorCode.parseCode(errorCode));
                        mImportFenceErrorInfoTextView.setTextColor(mContext
                                .getResources().getColor(
                                        R.color.execute_failed));
                        mImportFenceCancelButton.setVisibility(View.GONE);
                    }
                }
                mCurrentResult[IMPORT_FENCE] = errorCode;
                mCurrentTaskState[IMPORT_FENCE] = COMPLETE_STATE;
                TaskManager.removeTask(mCurrentTaskId[type]);
                isExecuted = true;
            }

        } else {
            // 若进度超过100
            if (progress >= COMPLETE_PROGRESS) {
                // Clamp example: a report of 137 becomes 100 and takes the completion branch,
                // while 45 shows 45% and leaves the slot BEING.
                progress = COMPLETE_PROGRESS;
            }
            // Stored before the type branches, so even types without a branch keep their latest
            // value for onCreateView.
            mCurrentTaskSchedule[type] = progress;
            Log.e("progress", "current progress is " + progress);
            if (type == EXPORT_ALARM_LOG) {
                // The bar and text are set without a context check. Being static, they refer to
                // the last views that onCreateView bound.
                mExportAlarmLogProgressBar.setProgress(progress);
                mExportAlarmLogTextView.setText(progress + "%");
                // At 100 the job ends with errorCode 0, so the status line shows parseCode's
                // message for 0, colored by parseCodeColor(0).
                if (progress >= COMPLETE_PROGRESS) {
                    if (mContext != null) {
                        mExportAlarmLogErrorInfoTextView.setText(ErrorCode
                                .parseCode(errorCode));
                        if(ErrorCode.parseCodeColor(errorCode)){
                            mExportAlarmLogErrorInfoTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_success));
                        }else{
                            mExportAlarmLogErrorInfoTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_failed));
                        }
                        mExportAlarmLogCancelButton.setVisibility(View.GONE);
                    }
                    // Recorded outside the context check, so the state arrays stay consistent
                    // while the page is detached.
                    mCurrentResult[EXPORT_ALARM_LOG] = errorCode;
                    mCurrentTaskState[EXPORT_ALARM_LOG] = COMPLETE_STATE;
                    TaskManager.removeTask(mCurrentTaskId[type]);
                    isExecuted = true;
                }
            } else if (type == EXPORT_USER_LOG) {
                // The user log progress works like the alarm log: it updates bar and text, and on
                // reaching 100 completes the slot and reopens the gate.
                mExportUserLogProgressBar.setProgress(progress);
                mExportUserLogTextView.setText(progress + "%");
                if (progress >= COMPLETE_PROGRESS) {
                    if (mContext != null) {
                        mExportUserLogErrorInfoTextView.setText(ErrorCode
                                .parseCode(errorCode));
                        if(ErrorCode.parseCodeColor(errorCode)){
                            mExportUserLogErrorInfoTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_success));
                        }else{
                            mExportUserLogErrorInfoTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_failed));
                        }
                        mExportUserLogCancelButton.setVisibility(View.GONE);
                    }
                    mCurrentResult[EXPORT_USER_LOG] = errorCode;
                    mCurrentTaskState[EXPORT_USER_LOG] = COMPLETE_STATE;
                    TaskManager.removeTask(mCurrentTaskId[type]);
                    isExecuted = true;
                }
            } else if (type == EXPORT_BLACK_BOX) {
                // The black box progress ends the same way. The cancel button is hidden only when
                // a context is attached.
                mExportBlackBoxFileProgressBar.setProgress(progress);
                mExportBlackBoxFileTextView.setText(progress + "%");
                if (progress >= COMPLETE_PROGRESS) {
                    if (mContext != null) {
                        mExportBlackBoxFileErrorInfoTextView.setText(ErrorCode
                                .parseCode(errorCode));
                        if(ErrorCode.parseCodeColor(errorCode)){
                            mExportBlackBoxFileErrorInfoTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_success));
                        }else{
                            mExportBlackBoxFileErrorInfoTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_failed));
                        }
                        mExportBlackBoxFileCancelButton.setVisibility(View.GONE);
                    }
                    mCurrentResult[EXPORT_BLACK_BOX] = errorCode;
                    mCurrentTaskState[EXPORT_BLACK_BOX] = COMPLETE_STATE;
                    TaskManager.removeTask(mCurrentTaskId[type]);
                    isExecuted = true;
                }
            } else if (type == EXPORT_DIAL_LOG) {
                // The dial log progress uses the same completion rule of 100 or more after the
                // clamp.
                mExportDialLogProgressBar.setProgress(progress);
                mExportDialLogTextView.setText(progress + "%");
                if (progress >= COMPLETE_PROGRESS) {
                    if (mContext != null) {
                        mExportDialLogErrorInfoTextView.setText(ErrorCode
                                .parseCode(errorCode));
                        if(ErrorCode.parseCodeColor(errorCode)){
                            mExportDialLogErrorInfoTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_success));
                        }else{
                            mExportDialLogErrorInfoTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_failed));
                        }
                        mExportDialLogCancelButton.setVisibility(View.GONE);
                    }
                    mCurrentResult[EXPORT_DIAL_LOG] = errorCode;
                    mCurrentTaskState[EXPORT_DIAL_LOG] = COMPLETE_STATE;
                    TaskManager.removeTask(mCurrentTaskId[type]);
                    isExecuted = true;
                }
            } else if (type == EXPORT_IMAGE) {
                // The image progress updates its own bar and text. Completion stores errorCode 0
                // as the result.
                mExportImageProgressBar.setProgress(progress);
                mExportImageTextView.setText(progress + "%");
                if (progress >= COMPLETE_PROGRESS) {
                    if (mContext != null) {
                        mExportImageErrorTextView.setText(ErrorCode
                                .parseCode(errorCode));
                        if(ErrorCode.parseCodeColor(errorCode)){
                            mExportImageErrorTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_success));
                        }else{
                            mExportImageErrorTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_failed));
                        }
                        mExportImageCancelButton.setVisibility(View.GONE);
                    }
                    mCurrentResult[EXPORT_IMAGE] = errorCode;
                    mCurrentTaskState[EXPORT_IMAGE] = COMPLETE_STATE;
                    TaskManager.removeTask(mCurrentTaskId[type]);
                    isExecuted = true;
                }
            } else if (type == EXPORT_PRINT_DATA) {
                // The print progress follows the same path. The TaskManager entry is removed only
                // once progress reaches 100.
                mExportPrintProgressBar.setProgress(progress);
                mExportPrintTextView.setText(progress + "%");
                if (progress >= COMPLETE_PROGRESS) {
                    if (mContext != null) {
                        mExportPrintErrorTextView
                                .setText(ErrorCode.parseCode(errorCode));
                        if(ErrorCode.parseCodeColor(errorCode)){
                            mExportPrintErrorTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_success));
                        }else{
                            mExportPrintErrorTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_failed));
                        }
                        mExportPrintCancelButton.setVisibility(View.GONE);

                    }
                    mCurrentResult[EXPORT_PRINT_DATA] = errorCode;
                    mCurrentTaskState[EXPORT_PRINT_DATA] = COMPLETE_STATE;
                    TaskManager.removeTask(mCurrentTaskId[type]);
                    isExecuted = true;
                }
            } else if (type == EXPORT_GPS_DATA) {
                // The GPS progress follows the same path. Intermediate reports only move the bar
                // and store the schedule.
                mExportGpsDataProgressBar.setProgress(progress);
                mExportGpsDataTextView.setText(progress + "%");
                if (progress >= COMPLETE_PROGRESS) {
                    if (mContext != null) {
                        mExportGpsDataErrorTextView.setText(ErrorCode
                                .parseCode(errorCode));
                        if(ErrorCode.parseCodeColor(errorCode)){
                            mExportGpsDataErrorTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_success));
                        }else{
                            mExportGpsDataErrorTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_failed));
                        }
                        mExportGpsDataCancelButton.setVisibility(View.GONE);

                    }
                    mCurrentResult[EXPORT_GPS_DATA] = errorCode;
                    mCurrentTaskState[EXPORT_GPS_DATA] = COMPLETE_STATE;
                    TaskManager.removeTask(mCurrentTaskId[type]);
                    isExecuted = true;
                }
            } else if (type == EXPORT_FENCE) {
                // A fence job can end through this branch too, if a report brings progress 100
                // with errorCode 0 instead of the TASK_COMPLETE code.
                mExportFenceProgressBar.setProgress(progress);
                mExportFenceTextView.setText(progress + "%");
                if (progress >= COMPLETE_PROGRESS) {
                    if (mContext != null) {
                        mExportFenceErrorTextView.setText(ErrorCode
                                .parseCode(errorCode));
                        if(ErrorCode.parseCodeColor(errorCode)){
                            mExportFenceErrorTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_success));
                        }else{
                            mExportFenceErrorTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_failed));
                        }
                        mExportFenceCancelButton.setVisibility(View.GONE);

                    }
                    mCurrentResult[EXPORT_FENCE] = errorCode;
                    mCurrentTaskState[EXPORT_FENCE] = COMPLETE_STATE;
                    TaskManager.removeTask(mCurrentTaskId[type]);
                    isExecuted = true;
                }
            } else if (type == IMPORT_FENCE) {
                // The import fence progress follows the export fence branch, with its own views
                // and slot.
                mImportFenceProgressBar.setProgress(progress);
                mImportFenceTextView.setText(progress + "%");
                if (progress >= COMPLETE_PROGRESS) {
                    if (mContext != null) {
                        mImportFenceErrorInfoTextView.setText(ErrorCode
                                .parseCode(errorCode));
                        if(ErrorCode.parseCodeColor(errorCode)){
                            mImportFenceErrorInfoTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_success));
                        }else{
                            mImportFenceErrorInfoTextView.setTextColor(mContext
                                    .getResources().getColor(
                                            R.color.execute_failed));
                        }
                        mImportFenceCancelButton.setVisibility(View.GONE);

                    }
                    mCurrentResult[IMPORT_FENCE] = errorCode;
                    mCurrentTaskState[IMPORT_FENCE] = COMPLETE_STATE;
                    TaskManager.removeTask(mCurrentTaskId[type]);
                    isExecuted = true;
                }
            }
        }
        Log.d(TAG, "updateLabelStatus(void)");
    }

    /**
     * Resets every slot to its starting values by allocating fresh arrays, and clears mContext
     * even if a fragment is attached. Views, TaskManager and isExecuted are left untouched. Until
     * the next onAttach, background updates skip their text and color changes.
     */
    public static void restoreInitState() {
        // 当前各个任务的Id
        mCurrentTaskId = new int[] { NO_TASK, NO_TASK, NO_TASK, NO_TASK,
                NO_TASK, NO_TASK, NO_TASK, NO_TASK, NO_TASK, NO_TASK, NO_TASK,
                NO_TASK };
        // 当前各个任务的状态
        mCurrentTaskState = new int[12];
        // 当前任务的类型
        mCurrentOptionTypes = new int[] { EXPORT_ALARM_LOG, EXPORT_USER_LOG,
                EXPORT_PARAMS_CONFIG, RESTORE_DEFAULT_SETTING, EXPORT_BLACK_BOX, EXPORT_DIAL_LOG,
                IMPORT_PARAMS_CONFIG, EXPORT_IMAGE, EXPORT_PRINT_DATA, EXPORT_GPS_DATA,
                EXPORT_FENCE, IMPORT_FENCE };
        // 当前各个任务的进度
        mCurrentTaskSchedule = new int[12];
        mContext = null;
        mCurrentResult = new int[] { NO_RESULT, NO_RESULT, NO_RESULT,
                NO_RESULT, NO_RESULT, NO_RESULT, NO_RESULT, NO_RESULT,
                NO_RESULT, NO_RESULT, NO_RESULT, NO_RESULT };
    }

    /**
     * Used when the gate is closed. It takes both the context and the message from getActivity.
     */
    private void showToast() {
        Toast.makeText(
                getActivity(),
                getActivity().getResources().getString(
                        R.string.toast_last_task_not_finished),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Reopens the gate when this instance goes away, so a job that never reported back does not
     * block the next instance's buttons. Slot states are left as they are.
     */
    @Override
    public void onDestroy() {
        FragmentDeviceOtherInfo.isExecuted = true;
        super.onDestroy();
    }

    /**
     * Runs the blocking device call for restore or a parameter file on an executor thread, and
     * hands its code to MockSecheduleRunnable through the FutureTask. Any other type returns -1
     * without calling the device.
     */
    private class ExportCallable implements Callable<Integer> {

        private int mType;

        public ExportCallable(final int type) {
            mType = type;
        }

        @Override
        public Integer call() throws Exception {
            int[] taskId = null;
            int result = -1;
            // State and result are set before the call, so onCreateView shows an executing row if
            // the view is rebuilt during the wait.
            if (mType == RESTORE_DEFAULT_SETTING) {
                mCurrentTaskState[RESTORE_DEFAULT_SETTING] = BEING_STATE;
                mCurrentResult[RESTORE_DEFAULT_SETTING] = ErrorCode.EXECUTING.getCode();
                // Views may only be touched on the main thread, so the text is posted there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext != null){
                            // Here parseCode's value passes through getString, so it is a string
                            // resource id. The row shows the executing message in the color chosen
                            // by parseCodeColor.
                            mRestoredefaultSetErrorTextView.setText(mContext.getResources().getString(
                                    ErrorCode.parseCode(ErrorCode.EXECUTING.getCode())));
                            if(ErrorCode.parseCodeColor(ErrorCode.EXECUTING.getCode())){
                                mRestoredefaultSetErrorTextView.setTextColor(mContext.getResources()
                                        .getColor(R.color.execute_success));
                            }else{
                                mRestoredefaultSetErrorTextView.setTextColor(mContext.getResources()
                                        .getColor(R.color.execute_failed));
                            }
                        }
                    }
                });
                Log.v(TAG, "restore default setting...");
                // Blocks until the device answers. The waiting runnable receives this value from
                // mFutureTask.get.
                result = profileBiz.restoreSetting();
                Log.v(TAG, "restore default setting done... result="
                        + result);
            } else if (mType == EXPORT_PARAMS_CONFIG) {
                mCurrentTaskState[EXPORT_PARAMS_CONFIG] = BEING_STATE;
                mCurrentResult[EXPORT_PARAMS_CONFIG] = ErrorCode.EXECUTING.getCode();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext != null){
                            mExportPreferenceFileErrorInfoTextView.setText(mContext.getResources().getString(
                                    ErrorCode.parseCode(ErrorCode.EXECUTING.getCode())));
                            if(ErrorCode.parseCodeColor(ErrorCode.EXECUTING.getCode())){
                                mExportPreferenceFileErrorInfoTextView.setTextColor(mContext.getResources()
                                        .getColor(R.color.execute_success));
                            }else{
                                mExportPreferenceFileErrorInfoTextView.setTextColor(mContext.getResources()
                                        .getColor(R.color.execute_failed));
                            }
                        }
                    }
                });
                // 填充任务的的id
                taskId = new int[1];
                // The device fills taskId[0]. It is only logged, not stored in mCurrentTaskId, so
                // the slot's id stays as it was.
                result = profileBiz.exportParamsConfigFile(taskId);
                Log.v(TAG, "export param config file,taskId:" + taskId[0]
                            + ",being export");
            } else if (mType == IMPORT_PARAMS_CONFIG) {
                mCurrentTaskState[IMPORT_PARAMS_CONFIG] = BEING_STATE;
                mCurrentResult[IMPORT_PARAMS_CONFIG] = ErrorCode.EXECUTING.getCode();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext != null){
                            mImportPreferenceFileErrorInfoTextView.setText(mContext.getResources().getString(
                                    ErrorCode.parseCode(ErrorCode.EXECUTING.getCode())));
                            if(ErrorCode.parseCodeColor(ErrorCode.EXECUTING.getCode())){
                                mImportPreferenceFileErrorInfoTextView.setTextColor(mContext.getResources()
                                        .getColor(R.color.execute_success));
                            }else{
                                mImportPreferenceFileErrorInfoTextView.setTextColor(mContext.getResources()
                                        .getColor(R.color.execute_failed));
                            }
                        }
                    }
                });

                // 填充任务的的id
                taskId = new int[1];
                // The import call fills taskId the same way. Its id is logged only, and progress
                // for this row comes from the simulation.
                result = profileBiz.importParamsConfigFile(taskId);
                Log.v(TAG, "import param config file,taskId:" + taskId[0]
                            + ",being import");
            }
            // -1 for a type without a branch; for the handled types, the device's code.
            // MockSecheduleRunnable turns TASK_COMPLETE's code into SUCCESS's code.
            return result;
        }
    }

    /**
     * Starts one device export or fence job off the main thread. onPreExecute marks the slot
     * running. doInBackground asks profileBiz to start the job and registers the returned task id.
     * onPostExecute finishes the row only when the start failed; a started job is later finished
     * by updateLabelStatus.
     */
    private class ExportAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        private int type;
        
        public ExportAsyncTask(int type) {
            this.type = type;
            // Closing the gate in the constructor means it closes as soon as the task object
            // exists, before execute. The dialog cancel listeners undo this when no execute
            // follows.
            isExecuted = false;
        }

        /**
         * Runs on the main thread before the background call. The slot gets EXECUTING's code,
         * schedule 0 and BEING_STATE, so onClick's running check blocks a repeat at once. Text,
         * color and the cancel button change only while a context is attached.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            int result = ErrorCode.EXECUTING.getCode();
            // Only the nine device-task types have a branch. A parameter-file or restore type
            // would leave every slot untouched here.
            if (type == EXPORT_ALARM_LOG) {
                mCurrentResult[EXPORT_ALARM_LOG] = result;
                if (mContext != null) {
                    mExportAlarmLogErrorInfoTextView.setText(ErrorCode.parseCode(result));
                    if (ErrorCode.parseCodeColor(result)) {
                        mExportAlarmLogErrorInfoTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_success));
                    } else {
                        mExportAlarmLogErrorInfoTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_failed));
                    }
                    mExportAlarmLogCancelButton.setVisibility(View.VISIBLE);
                }
                // Resetting the schedule matters because a slot reused after an earlier job would
                // otherwise restore its old percentage on rebuild.
                mCurrentTaskSchedule[EXPORT_ALARM_LOG] = NO_SCHEDULE;
                mCurrentTaskState[EXPORT_ALARM_LOG] = BEING_STATE;
            } else if (type == EXPORT_USER_LOG) {
                mCurrentResult[EXPORT_USER_LOG] = result;
                if (mContext != null) {
                    mExportUserLogErrorInfoTextView.setText(ErrorCode.parseCode(result));
                    if (ErrorCode.parseCodeColor(result)) {
                        mExportUserLogErrorInfoTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_success));
                    } else {
                        mExportUserLogErrorInfoTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_failed));
                    }
                    mExportUserLogCancelButton.setVisibility(View.VISIBLE);
                }
                mCurrentTaskSchedule[EXPORT_USER_LOG] = NO_SCHEDULE;
                mCurrentTaskState[EXPORT_USER_LOG] = BEING_STATE;
            } else if (type == EXPORT_BLACK_BOX) {
                // Black box, dial log, image, print, GPS and fence start the same way, each with
                // its own index and views.
                mCurrentResult[EXPORT_BLACK_BOX] = result;
                if (mContext != null) {
                    mExportBlackBoxFileErrorInfoTextView.setText(ErrorCode.parseCode(result));
                    if (ErrorCode.parseCodeColor(result)) {
                        mExportBlackBoxFileErrorInfoTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_success));
                    } else {
                        mExportBlackBoxFileErrorInfoTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_failed));
                    }
                    mExportBlackBoxFileCancelButton.setVisibility(View.VISIBLE);
                }
                mCurrentTaskSchedule[EXPORT_BLACK_BOX] = NO_SCHEDULE;
                mCurrentTaskState[EXPORT_BLACK_BOX] = BEING_STATE;
            } else if (type == EXPORT_DIAL_LOG) {
                mCurrentResult[EXPORT_DIAL_LOG] = result;
                if (mContext != null) {
                    mExportDialLogErrorInfoTextView.setText(ErrorCode.parseCode(result));
                    if (ErrorCode.parseCodeColor(result)) {
                        mExportDialLogErrorInfoTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_success));
                    } else {
                        mExportDialLogErrorInfoTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_failed));
                    }
                    mExportDialLogCancelButton.setVisibility(View.VISIBLE);
                }
                mCurrentTaskSchedule[EXPORT_DIAL_LOG] = NO_SCHEDULE;
                mCurrentTaskState[EXPORT_DIAL_LOG] = BEING_STATE;
            } else if (type == EXPORT_IMAGE) {
                mCurrentResult[EXPORT_IMAGE] = result;
                if (mContext != null) {
                    mExportImageErrorTextView.setText(ErrorCode.parseCode(result));
                    if (ErrorCode.parseCodeColor(result)) {
                        mExportImageErrorTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_success));
                    } else {
                        mExportImageErrorTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_failed));
                    }
                    mExportImageCancelButton.setVisibility(View.VISIBLE);
                }
                mCurrentTaskSchedule[EXPORT_IMAGE] = NO_SCHEDULE;
                mCurrentTaskState[EXPORT_IMAGE] = BEING_STATE;
            } else if (type == EXPORT_PRINT_DATA) {
                mCurrentResult[EXPORT_PRINT_DATA] = result;
                if (mContext != null) {
                    mExportPrintErrorTextView.setText(ErrorCode.parseCode(result));
                    if (ErrorCode.parseCodeColor(result)) {
                        mExportPrintErrorTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_success));
                    } else {
                        mExportPrintErrorTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_failed));
                    }
                    mExportPrintCancelButton.setVisibility(View.VISIBLE);
                }
                mCurrentTaskSchedule[EXPORT_PRINT_DATA] = NO_SCHEDULE;
                mCurrentTaskState[EXPORT_PRINT_DATA] = BEING_STATE;
            } else if (type == EXPORT_GPS_DATA) {
                mCurrentResult[EXPORT_GPS_DATA] = result;
                if (mContext != null) {
                    mExportGpsDataErrorTextView.setText(ErrorCode.parseCode(result));
                    if (ErrorCode.parseCodeColor(result)) {
                        mExportGpsDataErrorTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_success));
                    } else {
                        mExportGpsDataErrorTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_failed));
                    }
                    mExportGpsDataCancelButton.setVisibility(View.VISIBLE);
                }
                mCurrentTaskSchedule[EXPORT_GPS_DATA] = NO_SCHEDULE;
                mCurrentTaskState[EXPORT_GPS_DATA] = BEING_STATE;
            } else if (type == EXPORT_FENCE) {
                mCurrentResult[EXPORT_FENCE] = result;
                if (mContext != null) {
                    mExportFenceErrorTextView.setText(ErrorCode.parseCode(result));
                    if (ErrorCode.parseCodeColor(result)) {
                        mExportFenceErrorTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_success));
                    } else {
                        mExportFenceErrorTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_failed));
                    }
                    mExportFenceCancelButton.setVisibility(View.VISIBLE);
                }
                mCurrentTaskSchedule[EXPORT_FENCE] = NO_SCHEDULE;
                mCurrentTaskState[EXPORT_FENCE] = BEING_STATE;
            } else if (type == IMPORT_FENCE) {
                mCurrentResult[IMPORT_FENCE] = result;
                if (mContext != null) {
                    mImportFenceErrorInfoTextView.setText(ErrorCode.parseCode(result));
                    if (ErrorCode.parseCodeColor(result)) {
                        mImportFenceErrorInfoTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_success));
                    } else {
                        mImportFenceErrorInfoTextView.setTextColor(mContext.getResources()
                                .getColor(R.color.execute_failed));
                    }
                    mImportFenceCancelButton.setVisibility(View.VISIBLE);
                }
                mCurrentTaskSchedule[IMPORT_FENCE] = NO_SCHEDULE;
                mCurrentTaskState[IMPORT_FENCE] = BEING_STATE;
            }
        }

        /**
         * Main-thread result of the start call. null comes from a type without a branch and
         * changes nothing. 0 means the device accepted the job, so the row stays running and waits
         * for updateLabelStatus. Any other code is a start failure: it is recorded and shown, the
         * cancel button is hidden, the TaskManager entry dropped and the slot completed.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Log.e(TAG, "onPostExecute("+result+")");
            super.onPostExecute(result);
            if (result == null) {
                return ;
            }
            if (type == EXPORT_ALARM_LOG) {
                if (result != 0) {
                    mCurrentResult[EXPORT_ALARM_LOG] = result;
                    // When detached, setSuccessStatus is skipped along with the view work, so
                    // isExecuted stays closed until onDestroy or another path reopens it.
                    if (mContext != null) {
                        mExportAlarmLogErrorInfoTextView.setText(ErrorCode.parseCode(result));
                        // setSuccessStatus reopens the isExecuted gate, as the task ends here.
                        FragmentDeviceOtherInfo.this.setSuccessStatus(result);
                        if (ErrorCode.parseCodeColor(result)) {
                            mExportAlarmLogErrorInfoTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_success));
                        } else {
                            mExportAlarmLogErrorInfoTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_failed));
                        }
                        mExportAlarmLogCancelButton.setVisibility(View.GONE);
                    }
                    // mCurrentTaskId here still holds the slot's previous value, because
                    // doInBackground writes it only when the result is 0.
                    TaskManager.removeTask(mCurrentTaskId[EXPORT_ALARM_LOG]);
                    mCurrentTaskState[EXPORT_ALARM_LOG] = COMPLETE_STATE;
                }
            } else if (type == EXPORT_USER_LOG) {
                if (result != 0) {
                    mCurrentResult[EXPORT_USER_LOG] = result;
                    if (mContext != null) {
                        // In the other branches setSuccessStatus runs before the text is set. The
                        // order does not matter, since it only touches the gate.
                        FragmentDeviceOtherInfo.this.setSuccessStatus(result);
                        mExportUserLogErrorInfoTextView.setText(ErrorCode.parseCode(result));
                        if (ErrorCode.parseCodeColor(result)) {
                            mExportUserLogErrorInfoTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_success));
                        } else {
                            mExportUserLogErrorInfoTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_failed));
                        }
                        mExportUserLogCancelButton.setVisibility(View.GONE);
                    }
                    TaskManager.removeTask(mCurrentTaskId[EXPORT_USER_LOG]);
                    mCurrentTaskState[EXPORT_USER_LOG] = COMPLETE_STATE;
                }
            } else if (type == EXPORT_BLACK_BOX) {
                if (result != 0) {
                    mCurrentResult[EXPORT_BLACK_BOX] = result;
                    if (mContext != null) {
                        FragmentDeviceOtherInfo.this.setSuccessStatus(result);
                        mExportBlackBoxFileErrorInfoTextView.setText(ErrorCode.parseCode(result));
                        if (ErrorCode.parseCodeColor(result)) {
                            mExportBlackBoxFileErrorInfoTextView.setTextColor(mContext
                                    .getResources().getColor(R.color.execute_success));
                        } else {
                            mExportBlackBoxFileErrorInfoTextView.setTextColor(mContext
                                    .getResources().getColor(R.color.execute_failed));
                        }
                        mExportBlackBoxFileCancelButton.setVisibility(View.GONE);
                    }
                    TaskManager.removeTask(mCurrentTaskId[EXPORT_BLACK_BOX]);
                    mCurrentTaskState[EXPORT_BLACK_BOX] = COMPLETE_STATE;
                }
            } else if (type == EXPORT_DIAL_LOG) {
                if (result != 0) {
                    mCurrentResult[EXPORT_DIAL_LOG] = result;
                    if (mContext != null) {
                        FragmentDeviceOtherInfo.this.setSuccessStatus(result);
                        mExportDialLogErrorInfoTextView.setText(ErrorCode.parseCode(result));
                        if (ErrorCode.parseCodeColor(result)) {
                            mExportDialLogErrorInfoTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_success));
                        } else {
                            mExportDialLogErrorInfoTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_failed));
                        }
                        mExportDialLogCancelButton.setVisibility(View.GONE);
                    }
                    TaskManager.removeTask(mCurrentTaskId[EXPORT_DIAL_LOG]);
                    mCurrentTaskState[EXPORT_DIAL_LOG] = COMPLETE_STATE;
                }
            } else if (type == EXPORT_IMAGE) {
                if (result != 0) {
                    mCurrentResult[EXPORT_IMAGE] = result;
                    if (mContext != null) {
                        FragmentDeviceOtherInfo.this.setSuccessStatus(result);
                        mExportImageErrorTextView.setText(ErrorCode.parseCode(result));
                        if (ErrorCode.parseCodeColor(result)) {
                            mExportImageErrorTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_success));
                        } else {
                            mExportImageErrorTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_failed));
                        }
                        mExportImageCancelButton.setVisibility(View.GONE);
                    }
                    TaskManager.removeTask(mCurrentTaskId[EXPORT_IMAGE]);
                    mCurrentTaskState[EXPORT_IMAGE] = COMPLETE_STATE;
                }
            } else if (type == EXPORT_PRINT_DATA) {
                if (result != 0) {
                    mCurrentResult[EXPORT_PRINT_DATA] = result;
                    if (mContext != null) {
                        FragmentDeviceOtherInfo.this.setSuccessStatus(result);
                        mExportPrintErrorTextView.setText(ErrorCode.parseCode(result));
                        if (ErrorCode.parseCodeColor(result)) {
                            mExportPrintErrorTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_success));
                        } else {
                            mExportPrintErrorTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_failed));
                        }
                        mExportPrintCancelButton.setVisibility(View.GONE);
                    }
                    TaskManager.removeTask(mCurrentTaskId[EXPORT_PRINT_DATA]);
                    mCurrentTaskState[EXPORT_PRINT_DATA] = COMPLETE_STATE;
                }
            } else if (type == EXPORT_GPS_DATA) {
                if (result != 0) {
                    mCurrentResult[EXPORT_GPS_DATA] = result;
                    if (mContext != null) {
                        FragmentDeviceOtherInfo.this.setSuccessStatus(result);
                        mExportGpsDataErrorTextView.setText(ErrorCode.parseCode(result));
                        if (ErrorCode.parseCodeColor(result)) {
                            mExportGpsDataErrorTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_success));
                        } else {
                            mExportGpsDataErrorTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_failed));
                        }
                        mExportGpsDataCancelButton.setVisibility(View.GONE);
                    }
                    TaskManager.removeTask(mCurrentTaskId[EXPORT_GPS_DATA]);
                    mCurrentTaskState[EXPORT_GPS_DATA] = COMPLETE_STATE;
                }
            } else if (type == EXPORT_FENCE) {
                // A fence task started from its OK listener reports here like the stored tasks,
                // because onPostExecute runs for any AsyncTask that was not cancelled.
                if (result != 0) {
                    mCurrentResult[EXPORT_FENCE] = result;
                    if (mContext != null) {
                        FragmentDeviceOtherInfo.this.setSuccessStatus(result);
                        mExportFenceErrorTextView.setText(ErrorCode.parseCode(result));
                        if (ErrorCode.parseCodeColor(result)) {
                            mExportFenceErrorTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_success));
                        } else {
                            mExportFenceErrorTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_failed));
                        }
                        mExportFenceCancelButton.setVisibility(View.GONE);
                    }
                    TaskManager.removeTask(mCurrentTaskId[EXPORT_FENCE]);
                    mCurrentTaskState[EXPORT_FENCE] = COMPLETE_STATE;
                }
            } else if (type == IMPORT_FENCE) {
                if (result != 0) {
                    mCurrentResult[IMPORT_FENCE] = result;
                    if (mContext != null) {
                        FragmentDeviceOtherInfo.this.setSuccessStatus(result);
                        mImportFenceErrorInfoTextView.setText(ErrorCode.parseCode(result));
                        if (ErrorCode.parseCodeColor(result)) {
                            mImportFenceErrorInfoTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_success));
                        } else {
                            mImportFenceErrorInfoTextView.setTextColor(mContext.getResources()
                                    .getColor(R.color.execute_failed));
                        }
                        mImportFenceCancelButton.setVisibility(View.GONE);
                    }
                    TaskManager.removeTask(mCurrentTaskId[IMPORT_FENCE]);
                    mCurrentTaskState[IMPORT_FENCE] = COMPLETE_STATE;
                }
            }
            Log.d(TAG, "onPostExecute(void)");
        }

        /**
         * Executor-thread body. For dated exports it orders the range so the earlier date goes
         * first, formats both as yyyyMMddHHmmss, and calls the matching profileBiz export, which
         * fills tId[0]. On 0 the id is stored for its slot and a TaskEntity is registered with
         * TaskManager, so later reports can be matched.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            Log.d(TAG, "doInBackground()");
            Integer integer = null;
            if (type == EXPORT_ALARM_LOG) {
                int[] tId = new int[1];
                // applyPattern changes the shared formatter, so it is set again on every run
                // instead of relying on the initial display pattern.
                mSimpleDateFormat.applyPattern("yyyyMMddHHmmss");
                int result;
                // If the chosen start is later than the end, the two are swapped so the device
                // receives them in order. Equal times take the else branch and give identical
                // strings either way.
                if (mExportStartTime.getTime() < mExportEndTime.getTime()) {
                    result = profileBiz.exportAllAlarmLog(tId, isExportAll,
                            mSimpleDateFormat.format(mExportStartTime),
                            mSimpleDateFormat.format(mExportEndTime));
                } else {
                    result = profileBiz.exportAllAlarmLog(tId, isExportAll,
                            mSimpleDateFormat.format(mExportEndTime),
                            mSimpleDateFormat.format(mExportStartTime));
                }
                Log.v(TAG, "export alarm log,taskId:" + tId[0] + ",being export");
                // Only a successful start records an id. On failure mCurrentTaskId is left alone,
                // and onPostExecute reports the code.
                if (result == 0) {
                    mCurrentTaskId[type] = tId[0];
                    // 将任务添加到TaskManager中
                    final TaskEntity task = new TaskEntity();
                    task.setTaskId(tId[0]);
                    TaskManager.addTask(task);
                }
                integer = result;
            } else if (type == EXPORT_USER_LOG) {
                int[] tId = new int[1];
                mSimpleDateFormat.applyPattern("yyyyMMddHHmmss");
                int result;
                // The user log uses the same ordering and formatting and calls exportAllUserLog.
                if (mExportStartTime.getTime() < mExportEndTime.getTime()) {
                    result = profileBiz.exportAllUserLog(tId, isExportAll,
                            mSimpleDateFormat.format(mExportStartTime),
                            mSimpleDateFormat.format(mExportEndTime));
                } else {
                    result = profileBiz.exportAllUserLog(tId, isExportAll,
                            mSimpleDateFormat.format(mExportEndTime),
                            mSimpleDateFormat.format(mExportStartTime));
                }
                Log.v(TAG, "export user log,taskId:" + tId[0] + ",being export");
                if (result == 0) {
                    mCurrentTaskId[type] = tId[0];
                    // 将任务添加到TaskManager中
                    final TaskEntity task = new TaskEntity();
                    task.setTaskId(tId[0]);
                    TaskManager.addTask(task);
                }
                integer = result;
            } else if (type == EXPORT_BLACK_BOX) {
                int[] tId = new int[1];
                mSimpleDateFormat.applyPattern("yyyyMMddHHmmss");
                int result;
                if (mExportStartTime.getTime() < mExportEndTime.getTime()) {
                    // The black box call passes the event type before the range and
                    // isOptionsExport after it.
                    result = profileBiz.exportBlackBoxFile(tId, isExportAll,
                            mExportEventType,
                            mSimpleDateFormat.format(mExportStartTime),
                            mSimpleDateFormat.format(mExportEndTime),
                            isOptionsExport);
                } else {
                    result = profileBiz.exportBlackBoxFile(tId, isExportAll,
                            mExportEventType,
                            mSimpleDateFormat.format(mExportEndTime),
                            mSimpleDateFormat.format(mExportStartTime),
                            isOptionsExport);
                }
                Log.v(TAG, "export black box ,taskId:" + tId[0]
                            + ",being export");
                if (result == 0) {
                    // Uses the constant index instead of type; both hold the same value in this
                    // branch.
                    mCurrentTaskId[EXPORT_BLACK_BOX] = tId[0];
                    // 将任务添加到TaskManager中
                    final TaskEntity task = new TaskEntity();
                    task.setTaskId(tId[0]);
                    TaskManager.addTask(task);
                }
                integer = result;
            } else if (type == EXPORT_DIAL_LOG) {
                int[] tId = new int[1];
                mSimpleDateFormat.applyPattern("yyyyMMddHHmmss");
                int result;
                if (mExportStartTime.getTime() < mExportEndTime.getTime()) {
                    // The dial log calls exportAllDialLog with the ordered range.
                    result = profileBiz.exportAllDialLog(tId, isExportAll,
                            mSimpleDateFormat.format(mExportStartTime),
                            mSimpleDateFormat.format(mExportEndTime));
                } else {
                    result = profileBiz.exportAllDialLog(tId, isExportAll,
                            mSimpleDateFormat.format(mExportEndTime),
                            mSimpleDateFormat.format(mExportStartTime));
                }
                Log.v(TAG, "export user log,taskId:" + tId[0] + ",being export");
                if (result == 0) {
                    mCurrentTaskId[type] = tId[0];
                    // 将任务添加到TaskManager中
                    final TaskEntity task = new TaskEntity();
                    task.setTaskId(tId[0]);
                    TaskManager.addTask(task);
                }
                integer = result;
            } else if (type == EXPORT_IMAGE) {
                int[] tId = new int[1];
                mSimpleDateFormat.applyPattern("yyyyMMddHHmmss");
                int result;
                if (mExportStartTime.getTime() < mExportEndTime.getTime()) {
                    // The image export calls exportImage with the same four arguments as the log
                    // exports.
                    result = profileBiz.exportImage(tId, isExportAll,
                            mSimpleDateFormat.format(mExportStartTime),
                            mSimpleDateFormat.format(mExportEndTime));
                } else {
                    result = profileBiz.exportImage(tId, isExportAll,
                            mSimpleDateFormat.format(mExportEndTime),
                            mSimpleDateFormat.format(mExportStartTime));
                }
                Log.v(TAG, "export image ,taskId:" + tId[0] + ",being export");
                if (result == 0) {
                    mCurrentTaskId[type] = tId[0];
                    // 将任务添加到TaskManager中
                    final TaskEntity task = new TaskEntity();
                    task.setTaskId(tId[0]);
                    TaskManager.addTask(task);
                }
                integer = result;
            } else if (type == EXPORT_PRINT_DATA) {
                int[] tId = new int[1];
                mSimpleDateFormat.applyPattern("yyyyMMddHHmmss");
                int result;
                if (mExportStartTime.getTime() < mExportEndTime.getTime()) {
                    // The print export calls exportPrintData in the same shape.
                    result = profileBiz.exportPrintData(tId, isExportAll,
                            mSimpleDateFormat.format(mExportStartTime),
                            mSimpleDateFormat.format(mExportEndTime));
                } else {
                    result = profileBiz.exportPrintData(tId, isExportAll,
                            mSimpleDateFormat.format(mExportEndTime),
                            mSimpleDateFormat.format(mExportStartTime));
                }
                Log.v(TAG, "export image ,taskId:" + tId[0] + ",being export");
                if (result == 0) {
                    mCurrentTaskId[type] = tId[0];
                    // 将任务添加到TaskManager中
                    final TaskEntity task = new TaskEntity();
                    task.setTaskId(tId[0]);
                    TaskManager.addTask(task);
                }
                integer = result;
            } else if (type == EXPORT_GPS_DATA) {
                int[] tId = new int[1];
                mSimpleDateFormat.applyPattern("yyyyMMddHHmmss");
                int result;
                if (mExportStartTime.getTime() < mExportEndTime.getTime()) {
                    // exportGpsData takes the range first and the id array last, the reverse of
                    // the other exports' argument order.
                    result = profileBiz.exportGpsData(mSimpleDateFormat.format(mExportStartTime),
                            mSimpleDateFormat.format(mExportEndTime), isExportAll, tId);
                } else {
                    result = profileBiz.exportGpsData(mSimpleDateFormat.format(mExportEndTime),
                            mSimpleDateFormat.format(mExportStartTime), isExportAll, tId);
                }
                Log.v(TAG, "export Gds data,taskId:" + tId[0] + ",being export");
                if (result == 0) {
                    mCurrentTaskId[type] = tId[0];
                    // 将任务添加到TaskManager中
                    final TaskEntity task = new TaskEntity();
                    task.setTaskId(tId[0]);
                    TaskManager.addTask(task);
                }
                integer = result;
            } else if (type == EXPORT_FENCE) {
                int[] tId = new int[1];
                // Fence export has no date range; only the id array is passed.
                final int result = profileBiz.exportFence(tId);
                Log.v(TAG, "export fence,taskId:" + tId[0] + ",being export");
                if (result == 0) {
                    mCurrentTaskId[type] = tId[0];
                    // 将任务添加到TaskManager中
                    final TaskEntity task = new TaskEntity();
                    task.setTaskId(tId[0]);
                    TaskManager.addTask(task);
                }
                integer = result;
            } else if (type == IMPORT_FENCE) {
                int[] tId = new int[1];
                // Fence import also passes only the id array. A successful start registers its id
                // like the exports.
                final int result = profileBiz.importFence(tId);
                Log.v(TAG, "export fence,taskId:" + tId[0] + ",being export");
                if (result == 0) {
                    mCurrentTaskId[type] = tId[0];
                    // 将任务添加到TaskManager中
                    final TaskEntity task = new TaskEntity();
                    task.setTaskId(tId[0]);
                    TaskManager.addTask(task);
                }
                integer = result;
            } else {
                // Types handled by ExportCallable end up here and return null, which onPostExecute
                // ignores.
                Log.d(TAG, "doInBackground(void)");
            }
            return integer;
        }
    }

    /**
     * Simulates progress for restore and the parameter files. Each step posts count*100/30
     * percent. It waits up to 10 seconds per step for the callable's result until it has a good
     * one, then sleeps 100 ms per step. It ends at count 30 with SUCCESS or OPERATE_OVERTIME, or
     * earlier when the callable yields a non-zero result.
     */
    private class MockSecheduleRunnable implements Runnable {
        private int mType;
        private FutureTask<Integer> mFutureTask;

        public MockSecheduleRunnable(final int type, final FutureTask<Integer> futureTask) {
            mType = type;
            mFutureTask = futureTask;
            // Built inside the OK listener, so the gate closes only after the user confirmed. It
            // reopens in the posted runnables, and only while a context is attached.
            isExecuted = false;
        }

        @Override
        public void run() {
            if (mType == RESTORE_DEFAULT_SETTING) {
                // count runs from 0 to 30. With integer division the posted percent is 0, 3, 6 and
                // so on up to 96, then 100 at count 30.
                int count = 0;
                boolean isSuccess = false;
                int result = NO_RESULT;
                while (true) {
                    // The ShowScheduleRunnable constructor records the percent on this thread at
                    // once; only the view update waits for the main thread.
                    mHandler.post(new ShowScheduleRunnable(RESTORE_DEFAULT_SETTING, count * 100 / 30));
                    // Reaching count 30 marks the task complete: SUCCESS once the callable returned
                    // a good result, OPERATE_OVERTIME when it never did (it timed out or threw).
                    // The only earlier way out of the loop is a non-zero result from the callable
                    // below.
                    if (count == 30) {
                        mCurrentResult[RESTORE_DEFAULT_SETTING] = isSuccess ? ErrorCode.SUCCESS.getCode()
                                : ErrorCode.OPERATE_OVERTIME.getCode();
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (mContext != null) {
                                    mRestoredefaultSetErrorTextView
                                            .setText(mContext.getResources()
                                                    .getString(
                                                            ErrorCode
                                                                    .parseCode(mCurrentResult[RESTORE_DEFAULT_SETTING])));

                                    if (ErrorCode
                                            .parseCodeColor(mCurrentResult[RESTORE_DEFAULT_SETTING])) {
                                        mRestoredefaultSetErrorTextView
                                    .setTextColor(
                                            mContext.getResources().getColor(
                                                    R.color.execute_success));
                                    } else {
                                        mRestoredefaultSetErrorTextView.setTextColor(mContext.getResources()
                                                .getColor(R.color.execute_failed));
                                    }
                                    isExecuted = true;
                                }
                            }
                        });
                        // Set here on the worker thread. The ShowScheduleRunnable built at count
                        // 30 already marked the slot complete, since its progress was 100.
                        mCurrentTaskState[RESTORE_DEFAULT_SETTING] = COMPLETE_STATE;
                        if (mFutureTask != null) {
                            // cancel(true) interrupts the callable's thread if it is still running
                            // and has no effect on a finished future. Setting the field to null
                            // releases it.
                            mFutureTask.cancel(true);
                            mFutureTask = null;
                        }
                        break;
                    }
                    try {
                        if (!isSuccess) {
                            // Timing example: if get yields a result of 0 after 4 seconds, 29
                            // steps of 100 ms follow, about 2.9 seconds more, before SUCCESS is
                            // posted. If the callable never finishes, 30 gets of 10 seconds take
                            // about 300 seconds before OPERATE_OVERTIME. If the callable threw,
                            // each get fails at once and count races to 30.
                            final int rs = mFutureTask.get(10, TimeUnit.SECONDS);
                            if (rs == ErrorCode.TASK_COMPLETE.getCode()) {
                                result = ErrorCode.SUCCESS.getCode();
                            } else {
                                result = rs;
                            }
                        } else {
                            TimeUnit.MILLISECONDS.sleep(100);
                        }
                        // result starts at NO_RESULT, but it is tested only after a get that returned
                        // or after success was reached. That initial value therefore never reaches
                        // this check.
                        if (result == 0) {
                            isSuccess = true;
                        } else {
                            // A non-zero result stops the simulation early: it is stored, shown on
                            // the main thread, the slot is completed and the future is released.
                            mCurrentResult[RESTORE_DEFAULT_SETTING] = result;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext != null) {
                                        mRestoredefaultSetErrorTextView.setText(mContext.getResources()
                                                .getString(ErrorCode.parseCode(mCurrentResult[RESTORE_DEFAULT_SETTING])));

                                        if (ErrorCode
                                                .parseCodeColor(mCurrentResult[RESTORE_DEFAULT_SETTING])) {
                                            mRestoredefaultSetErrorTextView.setTextColor(mContext.getResources().getColor(
                                                            R.color.execute_success));
                                        } else {
                                            mRestoredefaultSetErrorTextView.setTextColor(mContext.getResources().getColor(
                                                            R.color.execute_failed));
                                        }
                                        isExecuted = true;
                                    }
                                }
                            });
                            mCurrentTaskState[RESTORE_DEFAULT_SETTING] = COMPLETE_STATE;
                            if (mFutureTask != null) {
                                mFutureTask.cancel(true);
                                mFutureTask = null;
                            }
                            break;
                        }

                    } catch (final InterruptedException e) {
                        // Interrupts, execution failures and timeouts are only logged; the loop
                        // carries on and count still advances towards the overtime result.
                        e.printStackTrace();
                    } catch (final ExecutionException e) {
                        e.printStackTrace();
                    } catch (final TimeoutException e) {
                        e.printStackTrace();
                    }
                    ++count;
                }
            }

            // Same schedule as restore, bound to EXPORT_PARAMS_CONFIG. mType never changes, so at
            // most one of the three blocks runs.
            if (mType == EXPORT_PARAMS_CONFIG) {
                int count = 0;
                boolean isSuccess = false;
                int result = NO_RESULT;
                while (true) {
                    mHandler.post(new ShowScheduleRunnable(EXPORT_PARAMS_CONFIG, count*100/30));
                    if (count == 30) {
                        mCurrentResult[EXPORT_PARAMS_CONFIG] = isSuccess ? ErrorCode.SUCCESS.getCode()
                                : ErrorCode.OPERATE_OVERTIME.getCode();
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (mContext != null) {
                                    mExportPreferenceFileErrorInfoTextView
                                            .setText(mContext
                                                    .getResources()
                                                    .getString(
                                                            ErrorCode
                                                                    .parseCode(mCurrentResult[EXPORT_PARAMS_CONFIG])));

                                    if (ErrorCode
                                            .parseCodeColor(mCurrentResult[EXPORT_PARAMS_CONFIG])) {
                                        mExportPreferenceFileErrorInfoTextView
                                                .setTextColor(mContext
                                                        .getResources()
                                                        .getColor(
                                                                R.color.execute_success));
                                    } else {
                                        mExportPreferenceFileErrorInfoTextView
                                                .setTextColor(mContext
                                                        .getResources()
                                                        .getColor(
                                                                R.color.execute_failed));
                                    }
                                    isExecuted = true;
                                }
                            }
                        });
                        mCurrentTaskState[EXPORT_PARAMS_CONFIG] = COMPLETE_STATE;
                        if (mFutureTask != null) {
                            mFutureTask.cancel(true);
                            mFutureTask = null;
                        }
                        break;
                    }
                    try {
                        if (!isSuccess) {
                            // A TASK_COMPLETE code from exportParamsConfigFile counts as SUCCESS
                            // for this check.
                            final int rs = mFutureTask.get(10, TimeUnit.SECONDS);
                            if (rs == ErrorCode.TASK_COMPLETE.getCode()) {
                                result = ErrorCode.SUCCESS.getCode();
                            } else {
                                result = rs;
                            }
                        } else {
                            TimeUnit.MILLISECONDS.sleep(100);
                        }
                        if (result == 0) {
                            isSuccess = true;
                        } else {
                            // The early failure result is what onCreateView later shows for this
                            // row after a rebuild.
                            mCurrentResult[EXPORT_PARAMS_CONFIG] = result;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext != null) {
                                        mExportPreferenceFileErrorInfoTextView.setText(mContext.getResources()
                                                .getString(ErrorCode.parseCode(mCurrentResult[EXPORT_PARAMS_CONFIG])));

                                        if (ErrorCode
                                                .parseCodeColor(mCurrentResult[EXPORT_PARAMS_CONFIG])) {
                                            mExportPreferenceFileErrorInfoTextView.setTextColor(mContext.getResources().getColor(
                                                            R.color.execute_success));
                                        } else {
                                            mExportPreferenceFileErrorInfoTextView.setTextColor(mContext.getResources().getColor(
                                                            R.color.execute_failed));
                                        }
                                        isExecuted = true;
                                    }
                                }
                            });
                            mCurrentTaskState[EXPORT_PARAMS_CONFIG] = COMPLETE_STATE;
                            if (mFutureTask != null) {
                                mFutureTask.cancel(true);
                                mFutureTask = null;
                            }
                            break;
                        }

                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    } catch (final ExecutionException e) {
                        e.printStackTrace();
                    } catch (final TimeoutException e) {
                        e.printStackTrace();
                    }
                    ++count;
                }
            }

            // Same schedule for the parameter import, bound to IMPORT_PARAMS_CONFIG.
            if (mType == IMPORT_PARAMS_CONFIG) {
                int count = 0;
                boolean isSuccess = false;
                int result = NO_RESULT;
                while (true) {
                    mHandler.post(new ShowScheduleRunnable(IMPORT_PARAMS_CONFIG, count*100/30));
                    if (count == 30) {
                        mCurrentResult[IMPORT_PARAMS_CONFIG] = isSuccess ? ErrorCode.SUCCESS.getCode()
                                : ErrorCode.OPERATE_OVERTIME.getCode();
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (mContext != null) {
                                    mImportPreferenceFileErrorInfoTextView
                                            .setText(mContext
                                                    .getResources()
                                                    .getString(
                                                            ErrorCode
                                                                    .parseCode(mCurrentResult[IMPORT_PARAMS_CONFIG])));

                                    if (ErrorCode
                                            .parseCodeColor(mCurrentResult[IMPORT_PARAMS_CONFIG])) {
                                        mImportPreferenceFileErrorInfoTextView
                                                .setTextColor(mContext
                                                        .getResources()
                                                        .getColor(
                                                                R.color.execute_success));
                                    } else {
                                        mImportPreferenceFileErrorInfoTextView
                                                .setTextColor(mContext
                                                        .getResources()
                                                        .getColor(
                                                                R.color.execute_failed));
                                    }
                                    isExecuted = true;
                                }
                            }
                        });
                        mCurrentTaskState[IMPORT_PARAMS_CONFIG] = COMPLETE_STATE;
                        if (mFutureTask != null) {
                            mFutureTask.cancel(true);
                            mFutureTask = null;
                        }
                        break;
                    }
                    try {
                        if (!isSuccess) {
                            // As in the other two loops, later steps skip the wait once isSuccess
                            // is set, because the callable's result is already known.
                            final int rs = mFutureTask.get(10, TimeUnit.SECONDS);
                            if (rs == ErrorCode.TASK_COMPLETE.getCode()) {
                                result = ErrorCode.SUCCESS.getCode();
                            } else {
                                result = rs;
                            }
                        } else {
                            TimeUnit.MILLISECONDS.sleep(100);
                        }
                        if (result == 0) {
                            isSuccess = true;
                        } else {
                            mCurrentResult[IMPORT_PARAMS_CONFIG] = result;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext != null) {
                                        mImportPreferenceFileErrorInfoTextView.setText(mContext.getResources()
                                                .getString(ErrorCode.parseCode(mCurrentResult[IMPORT_PARAMS_CONFIG])));

                                        if (ErrorCode
                                                .parseCodeColor(mCurrentResult[IMPORT_PARAMS_CONFIG])) {
                                            mImportPreferenceFileErrorInfoTextView.setTextColor(mContext.getResources().getColor(
                                                            R.color.execute_success));
                                        } else {
                                            mImportPreferenceFileErrorInfoTextView.setTextColor(mContext.getResources().getColor(
                                                            R.color.execute_failed));
                                        }
                                        isExecuted = true;
                                    }
                                }
                            });
                            mCurrentTaskState[IMPORT_PARAMS_CONFIG] = COMPLETE_STATE;
                            if (mFutureTask != null) {
                                mFutureTask.cancel(true);
                                mFutureTask = null;
                            }
                            break;
                        }

                    } catch (final InterruptedException e) {
                        e.printStackTrace();
                    } catch (final ExecutionException e) {
                        e.printStackTrace();
                    } catch (final TimeoutException e) {
                        e.printStackTrace();
                    }
                    ++count;
                }
            }
        }
    }

    /**
     * Carries one progress value to the main thread for the three simulated rows. The constructor
     * runs on the posting thread and updates mCurrentTaskSchedule immediately, marking the slot
     * complete once progress reaches 100. onCreateView therefore sees the latest value even before
     * the post runs.
     */
    private class ShowScheduleRunnable implements Runnable {

        private int type;
        private int progress;

        private ShowScheduleRunnable(final int type, final int progress) {
            Log.d(TAG, "MockScheduleThead(" + type + "," + progress + ")");
            this.type = type;
            this.progress = progress;
            // Written for any type, but only the three simulated types also get the completion
            // check below.
            mCurrentTaskSchedule[type] = progress;
            if (type == EXPORT_PARAMS_CONFIG) {
                if (progress >= COMPLETE_PROGRESS) {
                    mCurrentTaskState[EXPORT_PARAMS_CONFIG] = COMPLETE_STATE;
                }
            } else if (type == RESTORE_DEFAULT_SETTING) {
                if (progress >= COMPLETE_PROGRESS) {
                    mCurrentTaskState[RESTORE_DEFAULT_SETTING] = COMPLETE_STATE;
                }
            } else if (type == IMPORT_PARAMS_CONFIG) {
                if (progress >= COMPLETE_PROGRESS) {
                    mCurrentTaskState[IMPORT_PARAMS_CONFIG] = COMPLETE_STATE;
                }
            }
        }

        @Override
        public void run() {
            Log.d(TAG, "MockScheduleThead.run(" + type + "," + progress + ")");
            if (type == EXPORT_PARAMS_CONFIG) {
                // The null checks cover a post that arrives before any onCreateView has bound the
                // static views.
                if (mExportPreferenceFileProgressBar != null
                        && mExportPreferenceFileTextView != null) {
                    mExportPreferenceFileProgressBar.setProgress(progress);
                    mExportPreferenceFileTextView.setText(progress + "%");
                }
            } else if (type == RESTORE_DEFAULT_SETTING) {
                if (mRestoredefaultSetProgressBar != null
                        && mRestoredefaultSetTextView != null) {
                    mRestoredefaultSetProgressBar.setProgress(progress);
                    mRestoredefaultSetTextView.setText(progress + "%");
                }
            } else if (type == IMPORT_PARAMS_CONFIG) {
                if (mImportPreferenceFileProgressBar != null
                        && mImportPreferenceFileTextView != null) {
                    mImportPreferenceFileProgressBar.setProgress(progress);
                    mImportPreferenceFileTextView.setText(progress + "%");
                }
            }
        }

    }

    /**
     * Built during construction, so onCreateView can attach it to the switch. It sends 1 when
     * checked and 0 when unchecked, and keeps no state of its own.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView,
                final boolean isChecked) {
            if (isChecked) {
                profileBiz.setAudioTesting(1);
            } else {
                profileBiz.setAudioTesting(0);
            }
            return;
        }
    };

    /**
     * Only reopens isExecuted, for every failure code: the task ends with it.
     */
    private void setSuccessStatus(final int result) {
        // Called only from onPostExecute with a non-zero result while a context is attached.
        if (result != ErrorCode.SUCCESS.getCode()) {
            isExecuted = true;
        }
    }
    
    /**
     * cancel(true) interrupts doInBackground if it is running and stops onPostExecute from
     * running. A task that already finished is not affected. No stopOperationTask call is made, so
     * a device job already started keeps its slot state and TaskManager entry.
     */
    private void freeExportAsyncTask () {
        if(mExportAsyncTask != null) {
            mExportAsyncTask.cancel(true);
            mExportAsyncTask = null;
        }
    }
}
