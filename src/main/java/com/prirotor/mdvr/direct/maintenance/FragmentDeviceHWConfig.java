/*
 * Checks a device's hardware configuration and imports or exports its configuration file. The
 * check views fetch table JSON whose RCT and SCT objects parseHWConfigTableData and
 * parseHWConfigTableJSONData compare into resultList and mMapSet. loadDataView then draws these as
 * two-column OK, NO or NOT NEED rows, and the super view first needs a password that
 * HWConfigCodeAasy gets accepted. Import and export run MyCallable in a FutureTask while
 * MockSecheduleRunnable polls it and the static per-slot arrays that receiveEventStatusInfo
 * completes, posting progress through mHandler. Device pushes through receiveParameter redraw
 * whichever check view is open.
 */
package com.prirotor.mdvr.direct.maintenance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mdvr.BlackBox.BlackBoxAccelFrame;
import com.mdvr.BlackBox.BlackBoxAlarmFrame;
import com.mdvr.BlackBox.BlackBoxGpsFrame;
import com.mdvr.BlackBox.BlackBoxStateFrame;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.biz.IProfilebiz;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.fragment.FragmentCommonDialog;
import com.prirotor.mdvr.direct.util.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDeviceHWConfig extends Fragment implements View.OnClickListener, IRegisterIOTCListener {
    private static final String TAG = FragmentDeviceHWConfig.class.getSimpleName();
    /**
     * Slot indexes into the four static task arrays: 0 holds the import task and 1 the export
     * task, and MyCallable, MockSecheduleRunnable and ShowScheduleRunnable all pick their branch
     * by this value.
     */
    private static final int HWCONFIG_IMPORT = 0;
    private static final int HWCONFIG_EXPORT = 1;
    /**
     * First argument of iprofilebiz.controlHWConfigTable and the mode of HWConfigCodeAasy: login
     * sends one password, password edit sends the old and the new one, create sends none.
     */
    private static final int HWCONFIG_CONTROL_CMDTYPE_LOGIN = 0;
    private static final int HWCONFIG_CONTROL_CMDTYPE_EDITPASS = 1;
    private static final int HWCONFIG_CONTROL_CMDTYPE_CREATE = 2;
    /**
     * Values of SHOW_TYPE and of the caseType handed to the parse and draw methods; SHOW_BACK
     * means neither check list is on screen, and loadDataView then draws nothing.
     */
    private static final int SHOW_SUPER = 0;
    private static final int SHOW_GENERAL = 1;
    private static final int SHOW_BACK = 2;
    /**
     * Progress percentage that ShowScheduleRunnable treats as finished; any progress at or above
     * it moves the slot to COMPLETE_STATE.
     */
    private static final int COMPLETE_PROGRESS = 100;
    private static final int NO_SCHEDULE = 0;
    /**
     * Per-slot states kept in mCurrentTaskState: the import and export buttons refuse to start
     * only while a slot is BEING_STATE, and onCreateView rebuilds the progress panel for
     * BEING_STATE or COMPLETE_STATE.
     */
    private static final int DEFAULT_STATE = 0;
    private static final int BEING_STATE = 1;
    private static final int COMPLETE_STATE = 2;
    /**
     * Sentinel result meaning there is no code to show yet; onCreateView leaves the error text
     * hidden while a slot still holds it, and the pollers start their local result at it.
     */
    private static final int NO_RESULT = 9999;
    /**
     * Task id held before the device has written one; the export poller puts it back when it times
     * out.
     */
    private static final int NO_TASK = -1;
    /**
     * Host activity saved in onAttach; the async tasks cast it to MainActivity for load and
     * unLoad, so the host must be a MainActivity, and the posted view updates skip their work
     * while it is null.
     */
    private Context mContext;
    /**
     * Row under construction in loadDataView: an even index inflates a new row and an odd index
     * fills the right half of the row held here, so these fields carry state from one loop pass to
     * the next.
     */
    private View itemView;
    private TextView item1NameTv, item1CheckTv, item2NameTv, item2CheckTv;
    private TextView mTitleText;
    private RelativeLayout mImportExportRl;
    private LinearLayout mDataViewLl, mDataViewGeneralLl, mDataViewSuperLl, mExportLl, mImportLl;
    private ProgressBar mImportPb, mExportPb;
    private Button mGeneralBtn, mSuperBtn, mImportBtn, mExportBtn;
    private Button mGeneralBackBtn, mSuperBackBtn, mEditPassBtn, mCreateConfigBtn, mHelpConfigBtn;
    private MyApp myApp;
    /**
     * Every device call in this fragment goes through this one instance, from AsyncTask,
     * FutureTask and polling threads alike.
     */
    private IProfilebiz iprofilebiz = new ProfileImpl();
    private View mMainTainView, mNotifView;
    /**
     * Current check view, written by the click handlers, by parseHWConfigTableJSONData and by a
     * successful login inside HWConfigCodeAasy.doInBackground; loadDataView and receiveParameter
     * read it to decide what to draw.
     */
    private int SHOW_TYPE = SHOW_BACK;
    private TextView mImportScheduleTv, mImportErrorInfoTv, mExportScheduleTv, mExportErrorInfoTv;
    private LinearLayout mContainerLinearlayout;
    /**
     * Set to true once a future has answered; from then on the pollers post progress on every
     * pass, and the shown code only ever sets them to true, so later runs post progress from their
     * first pass.
     */
    private boolean isStartImport = false;
    private boolean isStartExport = false;
    /**
     * Bound to the looper of the thread that constructs the fragment; worker threads post every
     * view update through it.
     */
    private final Handler mHandler = new Handler();

    /**
     * At most one of each task is kept: the free methods cancel the previous one before a new one
     * is stored, and onDestroy cancels whatever remains.
     */
    private HWConfigCodeAasy mHWConfigCodeAasy;
    private GetHWConfigTableAsynctask mGetHWConfigTableAsynctask;
    private Fragment mParentFragment;

    /**
     * Static so that a task started by one instance of the fragment keeps its progress, state,
     * result code and device task id for a later instance, which onCreateView reads to rebuild the
     * import and export panels. Each array is indexed by HWCONFIG_IMPORT or HWCONFIG_EXPORT.
     */
    private static volatile int[] mCurrentTaskSchedule = new int[2];
    private static volatile int[] mCurrentTaskState = new int[2];
    private static volatile int[] mCurrentResult = new int[]{NO_RESULT, NO_RESULT};
    private static volatile int[] mCurrentTaskId = new int[]{NO_TASK, NO_TASK};

    /**
     * Sub-type codes of an STCI entry whose MID is MIDType.PANEL. parseCode turns the SID into the
     * label shown after the 485-2 prefix: SID 1 gives the old control panel label, and any value
     * other than 0 or 1 gives R.string.UNKNOW.
     */
    public enum SIDType {
        CONTROLPANEL(0),
        OLDCONTROLPANEL(1);
        private int value;

        private SIDType(int value) {
            this.value = value;
        }

        public int getCode() {
            return value;
        }

        /**
         * Returns a string resource id, not text; callers pass it to getResources().getString.
         */
        public static int parseCode(int code) {
            int resource_text;
            switch (code) {
                case 0:
                    resource_text = R.string.hwconfig_stci_2_controlpanel;
                    break;
                case 1:
                    resource_text = R.string.hwconfig_stci_2_oldcontrolpanel;
                    break;
                default:
                    resource_text = R.string.UNKNOW;
            }
            return resource_text;
        }
    }

    /**
     * Module type codes carried as MID in STCI entries. Only PANEL and F485BUS get their own row
     * labels in this fragment; every other nonzero MID is labelled by its ST and SN fields.
     */
    public enum MIDType {
        /**
         * 扩展盒
         */
        EXPANSIONBOX(1),
        /**
         * 控制面板
         */
        PANEL(2),
        /**
         * 乘客信息设备
         */
        PASSENGERINFO(3),
        /**
         * 主机报警控制板
         */
        ALARMCONTROLPANEL(5),
        /**
         * GPS信号发生器
         */
        GPSGENERATOR(6),
        /**
         * 485bus
         */
        F485BUS(7),
        /**
         * GPS数据
         */
        GPSDATA(8),
        /**
         * CAN总线
         */
        CAN(9),
        /**
         * 三轴传速器
         */
        THREEAXISSENSOR(11),
        /**
         * 绿色驾驶
         */
        GREENDRIVING(12),
        /**
         * RFID
         */
        RFID(17),
        /**
         * 车道偏离
         */
        LANEDEPARTURE(18),
        /**
         * 云南专用
         */
        YUNNAN(21),
        /**
         * 刷卡机
         */
        CREDITCARDMACHINE(30),
        /**
         * 油量传感器
         */
        OILQUANTITYSENSOR(31),
        /**
         * 自动检测
         */
        AUTOMATICTESTING(36);

        private int value;

        private MIDType(int value) {
            this.value = value;
        }

        public int getCode() {
            return value;
        }

        /**
         * Maps a MID to its label resource; codes absent from the enum, such as 4 or 10, fall
         * through to R.string.UNKNOW.
         */
        public static int parseCode(int code) {
            int resource_text;
            switch (code) {
                case 1:
                    resource_text = R.string.hwconfig_stci_1_expansionbox;
                    break;
                case 2:
                    resource_text = R.string.hwconfig_stci_2_panel;
                    break;
                case 3:
                    resource_text = R.string.hwconfig_stci_3_passengerinfo;
                    break;
                case 5:
                    resource_text = R.string.hwconfig_stci_5_alarmcontrolpanel;
                    break;
                case 6:
                    resource_text = R.string.hwconfig_stci_6_gpsgenerator;
                    break;
                case 7:
                    resource_text = R.string.hwconfig_stci_7_485bus;
                    break;
                case 8:
                    resource_text = R.string.hwconfig_stci_8_gpsdata;
                    break;
                case 9:
                    resource_text = R.string.hwconfig_stci_9_can;
                    break;
                case 11:
                    resource_text = R.string.hwconfig_stci_11_threeaxissensor;
                    break;
                case 12:
                    resource_text = R.string.hwconfig_stci_12_greendriving;
                    break;
                case 17:
                    resource_text = R.string.hwconfig_stci_17_rfid;
                    break;
                case 18:
                    resource_text = R.string.hwconfig_stci_18_lanedeparture;
                    break;
                case 21:
                    resource_text = R.string.hwconfig_stci_21_yunnan;
                    break;
                case 30:
                    resource_text = R.string.hwconfig_stci_30_creditcardmachine;
                    break;
                case 31:
                    resource_text = R.string.hwconfig_stci_31_oilquantitysensor;
                    break;
                case 36:
                    resource_text = R.string.hwconfig_stci_36_automatictesting;
                    break;
                default:
                    resource_text = R.string.UNKNOW;
            }
            return resource_text;
        }
    }

    /**
     * Plain constructor call; the fragment reads no arguments bundle.
     */
    public static FragmentDeviceHWConfig newInstance() {
        FragmentDeviceHWConfig hwConfig = new FragmentDeviceHWConfig();
        return hwConfig;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Saved before onCreateView runs, since the tasks and callbacks read resources through
        // mContext rather than getActivity.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The application object holds the login type and authority level that decide which views
        // and buttons appear.
        myApp = (MyApp) getActivity().getApplication();
        View view = inflater.inflate(R.layout.device_profile_hwconfig,
                container, false);
        mMainTainView = view.findViewById(R.id.lay_main);
        mNotifView = view
                .findViewById(R.id.tv_v232_does_not_support_prompt_words);
        // Login types 0 and 1 show the maintenance layout and go on to wire it. Type -1 shows the
        // unsupported notice instead, and any other value keeps the layout's own visibility. Both
        // of those return early, so every view field stays null, no button works and the device
        // listener is not registered.
        if (myApp.getLoginTse() == 1
                || myApp.getLoginTse() == 0) {
            mMainTainView.setVisibility(View.VISIBLE);
            mNotifView.setVisibility(View.GONE);
        } else {
            if (myApp.getLoginTse() == -1) {
                mMainTainView.setVisibility(View.GONE);
                mNotifView.setVisibility(View.VISIBLE);
            }
            return view;
        }
        // loadDataView checks this container for null, which keeps a later redraw harmless after
        // the early return above.
        mContainerLinearlayout = (LinearLayout) view
                .findViewById(R.id.hwconfig_check_container_ll);
        mImportLl = (LinearLayout) view.findViewById(R.id.hwconfig_import_linearlayout);
        mImportPb = (ProgressBar) view.findViewById(R.id.hwconfig_import_progressbar);
        mImportScheduleTv = (TextView) view.findViewById(R.id.hwconfig_import_schedule_textview);
        mImportErrorInfoTv = (TextView) view.findViewById(R.id.hwconfig_import_error_info_textview);
        mImportBtn = (Button) view.findViewById(R.id.hwconfig_import_btn);
        mImportBtn.setOnClickListener(this);

        mExportLl = (LinearLayout) view.findViewById(R.id.hwconfig_export_linearlayout);
        mExportPb = (ProgressBar) view.findViewById(R.id.hwconfig_export_progressbar);
        mExportScheduleTv = (TextView) view.findViewById(R.id.hwconfig_export_schedule_textview);
        mExportErrorInfoTv = (TextView) view.findViewById(R.id.hwconfig_export_error_info_textview);
        mExportBtn = (Button) view.findViewById(R.id.hwconfig_export_btn);
        mExportBtn.setOnClickListener(this);

        mImportExportRl = (RelativeLayout) view.findViewById(R.id.hwconfig_import_export_rl);
        mGeneralBtn = (Button) view.findViewById(R.id.hwconfig_general_btn);
        mGeneralBtn.setOnClickListener(this);
        mSuperBtn = (Button) view.findViewById(R.id.hwconfig_super_btn);
        mSuperBtn.setOnClickListener(this);
        mDataViewLl = (LinearLayout) view.findViewById(R.id.hwconfig_data_view_ll);
        mDataViewGeneralLl = (LinearLayout) view.findViewById(R.id.hwconfig_general_btn_list_ll);
        mTitleText = (TextView) view.findViewById(R.id.tv_hwconfig_check_title);
        mGeneralBackBtn = (Button) view.findViewById(R.id.hwconfig_general_back_btn);
        mGeneralBackBtn.setOnClickListener(this);
        mDataViewSuperLl = (LinearLayout) view.findViewById(R.id.hwconfig_super_btn_list_ll);
        mSuperBackBtn = (Button) view.findViewById(R.id.hwconfig_super_back_btn);
        mSuperBackBtn.setOnClickListener(this);
        mEditPassBtn = (Button) view.findViewById(R.id.hwconfig_super_editinfo_btn);
        mEditPassBtn.setOnClickListener(this);
        mCreateConfigBtn = (Button) view.findViewById(R.id.hwconfig_super_create_btn);
        mCreateConfigBtn.setOnClickListener(this);
        mHelpConfigBtn = (Button) view.findViewById(R.id.hwconfig_super_help_btn);
        mHelpConfigBtn.setOnClickListener(this);

        // Authority 1 or 2 keeps the import and export buttons; any other value hides both, while
        // the check buttons stay.
        int auth = myApp.getAuth();
        if (auth != 2 && auth != 1) {
            mImportBtn.setVisibility(View.GONE);
            mExportBtn.setVisibility(View.GONE);
        }
        // Rebuilds the import panel from the static arrays when a task is running or finished; for
        // example schedule 45 gives a bar at 45 and the text 45%. The result line appears only
        // once the slot holds a code other than NO_RESULT, coloured as ErrorCode.parseCodeColor
        // says.
        if (mCurrentTaskState[HWCONFIG_IMPORT] == BEING_STATE || mCurrentTaskState[HWCONFIG_IMPORT] == COMPLETE_STATE) {
            mImportLl.setVisibility(View.VISIBLE);
            mImportPb.setProgress(mCurrentTaskSchedule[HWCONFIG_IMPORT]);
            mImportScheduleTv.setText(new StringBuilder(String.valueOf(mCurrentTaskSchedule[HWCONFIG_IMPORT])).append("%").toString());
            if (mCurrentResult[HWCONFIG_IMPORT] != NO_RESULT) {
                mImportErrorInfoTv.setVisibility(View.VISIBLE);
                mImportErrorInfoTv.setText(ErrorCode.parseCode(mCurrentResult[HWCONFIG_IMPORT]));
                if (ErrorCode.parseCodeColor(mCurrentResult[HWCONFIG_IMPORT])) {
                    mImportErrorInfoTv.setTextColor(getResources().getColor(R.color.execute_success));
                } else {
                    mImportErrorInfoTv.setTextColor(getResources().getColor(R.color.execute_failed));
                }
            }
        }
        // Same restore for the export slot, from its own entries in the static arrays.
        if (mCurrentTaskState[HWCONFIG_EXPORT] == BEING_STATE || mCurrentTaskState[HWCONFIG_EXPORT] == COMPLETE_STATE) {
            mExportLl.setVisibility(View.VISIBLE);
            mExportPb.setProgress(mCurrentTaskSchedule[HWCONFIG_EXPORT]);
            mExportScheduleTv.setText(new StringBuilder(String.valueOf(mCurrentTaskSchedule[HWCONFIG_EXPORT])).append("%").toString());
            if (mCurrentResult[HWCONFIG_EXPORT] != NO_RESULT) {
                mExportErrorInfoTv.setVisibility(View.VISIBLE);
                mExportErrorInfoTv.setText(ErrorCode.parseCode(mCurrentResult[HWCONFIG_EXPORT]));
                if (ErrorCode.parseCodeColor(mCurrentResult[HWCONFIG_EXPORT])) {
                    mExportErrorInfoTv.setTextColor(getResources().getColor(R.color.execute_success));
                } else {
                    mExportErrorInfoTv.setTextColor(getResources().getColor(R.color.execute_failed));
                }
            }
        }
        // Registers for device callbacks so receiveParameter and receiveEventStatusInfo are
        // called; onDestroy removes the registration.
        BaseBiz.registerIOTCListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels both AsyncTasks with interruption, so their onPostExecute does not run on a
     * torn-down fragment, then stops device callbacks. Import and export work is not cancelled
     * here; its state lives on in the static arrays and on executor threads.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        freeGetHWConfigTableAsynctask();
        freeHWConfigCodeAasy();
        BaseBiz.unregisterIOTCListener(this);
    }

    /**
     * Null-safe: cancels with interruption and clears the field so the next task can be stored; a
     * second call does nothing.
     */
    private void freeGetHWConfigTableAsynctask() {
        if (mGetHWConfigTableAsynctask != null) {
            mGetHWConfigTableAsynctask.cancel(true);
            mGetHWConfigTableAsynctask = null;
        }
    }

    private void freeHWConfigCodeAasy() {
        if (mHWConfigCodeAasy != null) {
            mHWConfigCodeAasy.cancel(true);
            mHWConfigCodeAasy = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hwconfig_import_btn:
                // Only a running import is refused; a finished one may be started again, which
                // resets the panel below.
                if (mCurrentTaskState[HWCONFIG_IMPORT] == BEING_STATE) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.task_running), Toast.LENGTH_SHORT).show();
                    return;
                }
                final FragmentCommonDialog importDialog = new FragmentCommonDialog();
                importDialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
                    @Override
                    public void okListener() {
                        // Resets the visible panel before work starts so the previous run's
                        // progress and message do not linger; the state and result slots are reset
                        // by MyCallable once it runs.
                        mImportLl.setVisibility(View.VISIBLE);
                        mImportPb.setProgress(NO_SCHEDULE);
                        mImportScheduleTv.setText("0%");
                        mImportErrorInfoTv.setVisibility(View.VISIBLE);
                        mImportErrorInfoTv.setText("");
                        // The future runs MyCallable, which makes the device call, and
                        // MockSecheduleRunnable waits on that same future with get, so the two are
                        // handed to BaseBiz.executeMulti as separate jobs rather than run one
                        // after the other on a single thread.
                        FutureTask<Integer> futureTask = new FutureTask<Integer>(new MyCallable(HWCONFIG_IMPORT));
                        BaseBiz.executeMulti(futureTask);
                        BaseBiz.executeMulti(new MockSecheduleRunnable(HWCONFIG_IMPORT, futureTask));
                    }
                });
                importDialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
                    @Override
                    public void cancelListener() {
                        importDialog.dismiss();
                    }
                });
                importDialog.setTitle(getResources().getString(R.string.hwconfig_import));
                importDialog.setContent(getResources().getString(R.string.hwconfig_import_sure));
                importDialog.show(getChildFragmentManager(), TAG);
                break;
            case R.id.hwconfig_export_btn:
                // Export mirrors the import flow with the export slot, its own views and the
                // export device call.
                if (mCurrentTaskState[HWCONFIG_EXPORT] == BEING_STATE) {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.task_running), Toast.LENGTH_SHORT).show();
                    return;
                }
                final FragmentCommonDialog exportDialog = new FragmentCommonDialog();
                exportDialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
                    @Override
                    public void okListener() {
                        mExportLl.setVisibility(View.VISIBLE);
                        mExportPb.setProgress(NO_SCHEDULE);
                        mExportScheduleTv.setText("0%");
                        mExportErrorInfoTv.setVisibility(View.VISIBLE);
                        mExportErrorInfoTv.setText("");
                        FutureTask<Integer> futureTask = new FutureTask<Integer>(new MyCallable(HWCONFIG_EXPORT));
                        BaseBiz.executeMulti(futureTask);
                        BaseBiz.executeMulti(new MockSecheduleRunnable(HWCONFIG_EXPORT, futureTask));
                    }
                });
                exportDialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
                    @Override
                    public void cancelListener() {
                        exportDialog.dismiss();
                    }
                });
                exportDialog.setTitle(getResources().getString(R.string.hwconfig_export));
                exportDialog.setContent(getResources().getString(R.string.hwconfig_export_sure));
                exportDialog.show(getChildFragmentManager(), TAG);
                break;
            // General check: shows the general list, then fetches the table on BaseBiz's single
            // executor with SHOW_GENERAL so the RCT and SCT comparison is drawn. Any earlier fetch
            // is cancelled first so only one result arrives.
            case R.id.hwconfig_general_btn:
                SHOW_TYPE = SHOW_GENERAL;
                mImportExportRl.setVisibility(View.GONE);
                mDataViewLl.setVisibility(View.VISIBLE);
                mDataViewGeneralLl.setVisibility(View.VISIBLE);
                mDataViewSuperLl.setVisibility(View.GONE);
                mTitleText.setText(getActivity().getResources().getString(R.string.hwconfig_general_check));
                freeGetHWConfigTableAsynctask();
                mGetHWConfigTableAsynctask = new GetHWConfigTableAsynctask(SHOW_GENERAL);
                mGetHWConfigTableAsynctask.executeOnExecutor(BaseBiz.getSingleExe(), new Void[]{});
                break;
            case R.id.hwconfig_super_btn:
                // The super view shows nothing yet; its list appears only after the password login
                // in HWConfigCodeAasy succeeds.
                inputSuperCheckPassword();
                break;
            case R.id.hwconfig_general_back_btn:
                // Back hides the lists; SHOW_BACK also makes a later loadDataView, such as one
                // delayed by receiveParameter, clear the container without drawing rows.
                SHOW_TYPE = SHOW_BACK;
                mImportExportRl.setVisibility(View.VISIBLE);
                mDataViewLl.setVisibility(View.GONE);
                break;
            case R.id.hwconfig_super_editinfo_btn:
                editSuperCheckPassword();
                break;
            case R.id.hwconfig_super_create_btn:
                final FragmentCommonDialog createDialog = new FragmentCommonDialog();
                createDialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
                    @Override
                    public void okListener() {
                        // Create sends command 2 with no strings; the device's reply code comes
                        // back as a toast from onPostExecute.
                        freeHWConfigCodeAasy();
                        mHWConfigCodeAasy = new HWConfigCodeAasy(HWCONFIG_CONTROL_CMDTYPE_CREATE);
                        mHWConfigCodeAasy.executeOnExecutor(BaseBiz.getSingleExe(), new String[]{});
                    }
                });
                createDialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
                    @Override
                    public void cancelListener() {
                        createDialog.dismiss();
                    }
                });
                createDialog.setTitle(getResources().getString(R.string.hwconfig_create));
                createDialog.setContent(getResources().getString(R.string.hwconfig_create_sure));
                createDialog.show(getChildFragmentManager(), TAG);
                break;
            case R.id.hwconfig_super_back_btn:
                SHOW_TYPE = SHOW_BACK;
                mImportExportRl.setVisibility(View.VISIBLE);
                mDataViewLl.setVisibility(View.GONE);
                break;
            case R.id.hwconfig_super_help_btn:
                // Help is text only; both buttons just close the dialog.
                final FragmentCommonDialog helpDialog = new FragmentCommonDialog();
                helpDialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
                    @Override
                    public void okListener() {
                        helpDialog.dismiss();
                    }
                });
                helpDialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
                    @Override
                    public void cancelListener() {
                        helpDialog.dismiss();
                    }
                });
                helpDialog.setTitle(getResources().getString(R.string.hwconfig_help));
                helpDialog.setContent(getResources().getString(R.string.hwconfig_help_detail));
                helpDialog.show(getChildFragmentManager(), TAG);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when both strings are non-null, the first is non-empty and both are equal.
     * Null input fails without a toast, and every other failure shows a toast.
     */
    private boolean checkSecondPassword(String newPassword,
                                        String surePassword) {
        if (newPassword == null || surePassword == null) {
            return false;
        } else if ("".equals(newPassword)) {
            Toast.makeText(mContext, getResources().getString(R.string.hwconfig_super_login_newpassword_noempty), Toast.LENGTH_LONG)
                    .show();
            return false;
        } else if ("".equals(surePassword)) {
            Toast.makeText(mContext, getResources().getString(R.string.hwconfig_super_login_input_second_newpassword), Toast.LENGTH_LONG)
                    .show();
        }
        // When surePassword is empty the branch above shows a toast but does not return; it falls
        // through to this test, which fails because newPassword is non-empty, so a second toast
        // follows and false is returned.
        if (!newPassword.equals(surePassword)) {
            Toast.makeText(mContext, getResources().getString(R.string.hwconfig_super_same_password), Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Asks for the super password in a dialog that back does not dismiss. OK starts a login task
     * and closes the dialog at once; onPostExecute reopens this dialog on a wrong password, or
     * switches to the edit dialog when the device demands a new password.
     */
    private void inputSuperCheckPassword() {
        final FragmenHWConfigDialog inputDialog = FragmenHWConfigDialog.newInstance(FragmenHWConfigDialog.SHOW_TYPE_INPUT, false);
        inputDialog.setOnOKListener(new FragmenHWConfigDialog.onOkListener() {
            @Override
            public void okListener() {
                String passwordInput = inputDialog.getPasswordValue(FragmenHWConfigDialog.PASSWORD_INPUT_VALUE);
                freeHWConfigCodeAasy();
                mHWConfigCodeAasy = new HWConfigCodeAasy(HWCONFIG_CONTROL_CMDTYPE_LOGIN);
                mHWConfigCodeAasy.executeOnExecutor(BaseBiz.getSingleExe(),
                        new String[]{passwordInput});
                inputDialog.dismiss();
            }
        });
        inputDialog.setOnCancelListener(new FragmenHWConfigDialog.onCancelListener() {
            @Override
            public void cancelListener() {
                inputDialog.dismiss();
            }
        });
        inputDialog.setTitle(getResources().getString(R.string.hwconfig_super_check_login));
        inputDialog.setCancelable(false);
        inputDialog.show(getChildFragmentManager(), TAG);
    }

    /**
     * Edit dialog for the old, new and repeated password. It stays open while checkSecondPassword
     * fails and is dismissed only when the two new entries match, after which the edit task sends
     * old and new. onPostExecute reopens it when the device rejects the new password as equal to
     * the old or initial one.
     */
    private void editSuperCheckPassword() {
        final FragmenHWConfigDialog editDialog = FragmenHWConfigDialog.newInstance(FragmenHWConfigDialog.SHOW_TYPE_EDIT, true);
        editDialog.setCancelable(false);
        editDialog.setOnOKListener(new FragmenHWConfigDialog.onOkListener() {
            @Override
            public void okListener() {
                String oldPassword = editDialog.getPasswordValue(FragmenHWConfigDialog.PASSWORD_OLD_VALUE);
                String newPassword = editDialog.getPasswordValue(FragmenHWConfigDialog.PASSWORD_NEW_VALUE);
                String surePassword = editDialog.getPasswordValue(FragmenHWConfigDialog.PASSWORD_SURE_VALUE);
                if (checkSecondPassword(newPassword, surePassword)) {
                    editDialog.dismiss();
                    freeHWConfigCodeAasy();
                    mHWConfigCodeAasy = new HWConfigCodeAasy(HWCONFIG_CONTROL_CMDTYPE_EDITPASS);
                    mHWConfigCodeAasy.executeOnExecutor(BaseBiz.getSingleExe(),
                            new String[]{oldPassword, newPassword});
                }
            }
        });
        editDialog.setOnCancelListener(new FragmenHWConfigDialog.onCancelListener() {
            @Override
            public void cancelListener() {
                editDialog.dismiss();
            }
        });
        editDialog.setTitle(getResources().getString(R.string.hwconfig_edit_password));
        editDialog.show(getChildFragmentManager(), TAG);
    }

    /**
     * Fetches the table text off the main thread and hands it to parseHWConfigTableData with the
     * view type given at construction; MainActivity's load and unLoad bracket the fetch.
     */
    private class GetHWConfigTableAsynctask extends
            AsyncTask<Void, String, String> {
        private int type;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainActivity) mContext).load();
        }

        public GetHWConfigTableAsynctask(int type) {
            this.type = type;
        }

        @Override
        protected String doInBackground(Void... params) {
            return iprofilebiz.getHWConfigTableInfo();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            ((MainActivity) mContext).unLoad();

            // unLoad runs before this check, so the loading state ends even when the fragment has
            // left; parsing is skipped then because it needs resources and views.
            if (getActivity() == null) {
                return;
            }
            Log.e(TAG, "result " + result);
            parseHWConfigTableData(result, type);
        }
    }

    /**
     * Tells a reply code from table JSON: the pattern must match the whole string and needs an
     * optional minus and then a digit first, so "-1" and "0" match while text starting with "{"
     * does not. A matching string is then given to Integer.parseInt.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("-?[0-9]+.*[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Runs one password or create command on BaseBiz's single executor. Its result string is
     * either table JSON, after a successful login, or a numeric device code, and onPostExecute
     * tells the two apart with isNumeric.
     */
    private class HWConfigCodeAasy extends AsyncTask<String, String, String> {
        private int mType;

        public HWConfigCodeAasy(int type) {
            mType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((MainActivity) mContext).load();
        }

        @Override
        protected String doInBackground(String... params) {
            // Kept when mType is none of the three commands, which gives code -1 in onPostExecute.
            String result = "-1";
            if (mType == HWCONFIG_CONTROL_CMDTYPE_LOGIN) {
                String passwordInput = params[0];
                int requestCode = iprofilebiz.controlHWConfigTable(HWCONFIG_CONTROL_CMDTYPE_LOGIN, "", passwordInput, "");
                // Code 0 is success: the super view is chosen here on the worker thread, and the
                // table is fetched in the same task so one background run returns the data to
                // draw.
                if (requestCode == 0x00) {
                    Log.e(TAG, "登录成功");
                    SHOW_TYPE = SHOW_SUPER;
                    result = iprofilebiz.getHWConfigTableInfo();
                } else {
                    result = String.valueOf(requestCode);
                }
            } else if (mType == HWCONFIG_CONTROL_CMDTYPE_EDITPASS) {
                String oldPassword = params[0];
                String newPassword = params[1];
                int requestCode = iprofilebiz.controlHWConfigTable(HWCONFIG_CONTROL_CMDTYPE_EDITPASS, "", oldPassword, newPassword);
                result = String.valueOf(requestCode);
            } else if (mType == HWCONFIG_CONTROL_CMDTYPE_CREATE) {
                int requestCode = iprofilebiz.controlHWConfigTable(HWCONFIG_CONTROL_CMDTYPE_CREATE, "", "", "");
                result = String.valueOf(requestCode);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Nothing here runs, unLoad included, once the fragment has no activity or mContext is
            // null.
            if (mContext == null || getActivity() == null) {
                return;
            }
            ((MainActivity) mContext).unLoad();
            String s = result.trim();
            // The title is set to the super-check text for all three commands, before the result
            // is examined.
            mTitleText.setText(getActivity().getResources().getString(R.string.hwconfig_super_check));
            if (mType == HWCONFIG_CONTROL_CMDTYPE_LOGIN) {
                // Table JSON means the login succeeded: the super list is shown and the table is
                // parsed with SHOW_SUPER. parseHWConfigTableData already draws it, and
                // loadDataView then clears and redraws the same list.
                if (!isNumeric(s)) {
                    mImportExportRl.setVisibility(View.GONE);
                    mDataViewLl.setVisibility(View.VISIBLE);
                    mDataViewGeneralLl.setVisibility(View.GONE);
                    mDataViewSuperLl.setVisibility(View.VISIBLE);
                    parseHWConfigTableData(s, SHOW_SUPER);
                    loadDataView(SHOW_SUPER);
                } else {
                    // A numeric reply is a device code: a demand to change the initial password
                    // opens the edit dialog, a wrong name or password shows a toast and asks
                    // again, and every other code is shown through ErrorCode.parseCode.
                    int requestCode = Integer.parseInt(s);
                    if (requestCode == ErrorCode.MODIFY_INITIAL_PWD.getCode()) {
                        editSuperCheckPassword();
                    } else if (requestCode == ErrorCode.NAME_OR_PASSWORD_FAILED.getCode()) {
                        TextUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.password_error));
                        inputSuperCheckPassword();
                    } else {
                        String resultStr = getResources().getString(ErrorCode.parseCode(requestCode));
                        Toast.makeText(mContext, resultStr, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (mType == HWCONFIG_CONTROL_CMDTYPE_EDITPASS) {
                // Code 0 after an edit refetches the table for the super view and shows that list;
                // the two same-password codes reopen the edit dialog with their message, and every
                // other code is only shown.
                int requestCode = Integer.parseInt(s);
                if (requestCode == 0x00) {
                    freeGetHWConfigTableAsynctask();
                    mGetHWConfigTableAsynctask = new GetHWConfigTableAsynctask(SHOW_SUPER);
                    mGetHWConfigTableAsynctask.executeOnExecutor(BaseBiz.getSingleExe(), new Void[]{});
                    mImportExportRl.setVisibility(View.GONE);
                    mDataViewLl.setVisibility(View.VISIBLE);
                    mDataViewGeneralLl.setVisibility(View.GONE);
                    mDataViewSuperLl.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, getResources().getString(R.string.hwconfig_edit_password_success), Toast.LENGTH_LONG).show();
                    Log.d(TAG, "修改成功");
                } else if (requestCode == ErrorCode.SAME_NEWPWD_OLDPWD.getCode() || requestCode == ErrorCode.SAME_NEWPWD_INITIAL.getCode()) {
                    editSuperCheckPassword();
                    String resultStr = getResources().getString(ErrorCode.parseCode(requestCode));
                    Toast.makeText(mContext, resultStr, Toast.LENGTH_LONG).show();
                } else {
                    String resultStr = getResources().getString(ErrorCode.parseCode(requestCode));
                    Toast.makeText(mContext, resultStr, Toast.LENGTH_LONG).show();
                }
            } else if (mType == HWCONFIG_CONTROL_CMDTYPE_CREATE) {
                // Create reports success or the parsed code and changes no view.
                int requestCode = Integer.parseInt(s);
                if (requestCode == 0x00) {
                    Toast.makeText(mContext, getResources().getString(R.string.hwconfig_create_success), Toast.LENGTH_LONG).show();
                    Log.e(TAG, "生成成功");
                } else {
                    String resultStr = getResources().getString(ErrorCode.parseCode(requestCode));
                    Toast.makeText(mContext, resultStr, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void setParentFragment(Fragment mParentFragment) {
        this.mParentFragment = mParentFragment;
    }

    /**
     * Compares params[0], the RCT table, with params[1], the SCT table, and fills resultList with
     * one-entry maps of row label to status. Sections are processed in a fixed order: AC, DC, STC,
     * ISD, ESD, WR, WF, GPS, CP4, UPS and then the STCI module list. A JSONException from any
     * section ends the whole parse and reaches the caller.
     */
    private void parseHWConfigTableJSONData(int caseType, final JSONObject... params) throws JSONException {
        // Starts from an empty list and records caseType in SHOW_TYPE, so the shared view type
        // follows whatever was parsed last.
        resultList.clear();
        boolean isCompare = false;
        SHOW_TYPE = caseType;
        JSONObject rctJsonData = params[0];
        JSONObject sctJsonData = params[1];
        int value = 0;
        String strResource = "";
        HashMap<String, Integer> map;
        // The general view compares against SCT and yields nothing without it. The super view
        // lists RCT alone: with isCompare false every bit set in RCT gives status 0 and clear bits
        // add no row.
        if (caseType == SHOW_GENERAL) {
            isCompare = true;
            if (sctJsonData == null) {
                return;
            }
        } else if (caseType == SHOW_SUPER) {
            isCompare = false;
        }
        // Status values used below: 1 for a bit set in RCT but absent or clear in SCT, -1 for a
        // bit clear in RCT but set in SCT, and 0 for a set bit otherwise; loadDataView shows them
        // as NOT NEED, NO and OK.
        if (rctJsonData != null) {
            // AC is a 32-bit mask with one row per bit. For RCT AC 5 and SCT AC 6: bit 0 is only
            // in RCT and gives status 1, bit 1 is only in SCT and gives -1, bit 2 is in both and
            // gives 0, and bit 3 upward adds no row.
            if (rctJsonData.has("AC")) {
                value = rctJsonData.getInt("AC");
                // Resource lookups need an attached fragment, so each section is skipped while it
                // is detached, leaving its rows out.
                if (isAdded()) {
                    strResource = mContext.getResources().getString(R.string.hwconfig_ac_check);
                    for (int i = 0; i < 32; i++) {
                        if (((1 << i) & value) != 0) {
                            // && binds tighter than ||, so the grouped test is true when SCT lacks
                            // the key or has the bit clear; an SCT without AC therefore marks
                            // every set RCT bit as 1.
                            if (isCompare && sctJsonData != null && (sctJsonData.has("AC") && ((1 << i) & sctJsonData.getInt("AC")) == 0 || !sctJsonData.has("AC"))) {
                                map = new HashMap<String, Integer>();
                                // Labels are numbered from 1 with two digits: bit 8 gives suffix
                                // 09 through the zero pad, bit 9 gives 10 without it.
                                if (i >= 9) {
                                    map.put(new StringBuilder(String.valueOf(strResource)).append(i + 1).toString(), 1);
                                } else {
                                    map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 1);
                                }
                                resultList.add(map);
                            } else {
                                map = new HashMap<String, Integer>();
                                if (i >= 9) {
                                    map.put(new StringBuilder(String.valueOf(strResource)).append(i + 1).toString(), 0);
                                } else {
                                    map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 0);
                                }
                                resultList.add(map);
                            }
                        } else {
                            // Bits set only in SCT are reported only in compare mode and only when
                            // SCT has the key.
                            if ((sctJsonData != null && sctJsonData.has("AC")) && isCompare && ((1 << i) & sctJsonData.getInt("AC")) != 0) {
                                map = new HashMap<String, Integer>();
                                if (i >= 9) {
                                    map.put(new StringBuilder(String.valueOf(strResource)).append(i + 1).toString(), -1);
                                } else {
                                    map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), -1);
                                }
                                resultList.add(map);
                            }
                        }
                    }
                }
            }
            // DC follows the same 32-bit rules and label numbering as AC, with its own label
            // resource.
            if (rctJsonData.has("DC")) {
                value = rctJsonData.getInt("DC");
                if (isAdded()) {
                    strResource = mContext.getResources().getString(R.string.hwconfig_dc_check);
                    for (int i = 0; i < 32; i++) {
                        if (((1 << i) & value) != 0) {
                            if (isCompare && sctJsonData != null && (sctJsonData.has("DC") && ((1 << i) & sctJsonData.getInt("DC")) == 0 || !sctJsonData.has("DC"))) {
                                map = new HashMap<String, Integer>();
                                if (i >= 9) {
                                    map.put(new StringBuilder(String.valueOf(strResource)).append(i + 1).toString(), 1);
                                } else {
                                    map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 1);
                                }
                                resultList.add(map);
                            } else {
                                map = new HashMap<String, Integer>();
                                if (i >= 9) {
                                    map.put(new StringBuilder(String.valueOf(strResource)).append(i + 1).toString(), 0);
                                } else {
                                    map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 0);
                                }
                                resultList.add(map);
                            }
                        } else {
                            if ((sctJsonData != null && sctJsonData.has("DC")) && isCompare && ((1 << i) & sctJsonData.getInt("DC")) != 0) {
                                map = new HashMap<String, Integer>();
                                if (i >= 9) {
                                    map.put(new StringBuilder(String.valueOf(strResource)).append(i + 1).toString(), -1);
                                } else {
                                    map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), -1);
                                }
                                resultList.add(map);
                            }
                        }
                    }
                }
            }
            // From STC onward the masks cover 8 bits, so i+1 is at most 8 and every label gets the
            // zero pad, giving suffixes 01 through 08.
            if (rctJsonData.has("STC")) {
                value = rctJsonData.getInt("STC");
                if (isAdded()) {
                    strResource = mContext.getResources().getString(R.string.hwconfig_stc_check);
                    for (int i = 0; i < 8; i++) {
                        if (((1 << i) & value) != 0) {
                            if (isCompare && sctJsonData != null && (sctJsonData.has("STC") && ((1 << i) & sctJsonData.getInt("STC")) == 0 || !sctJsonData.has("STC"))) {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 1);
                                resultList.add(map);
                            } else {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 0);
                                resultList.add(map);
                            }
                        } else {
                            if ((sctJsonData != null && sctJsonData.has("STC")) && isCompare && ((1 << i) & sctJsonData.getInt("STC")) != 0) {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), -1);
                                resultList.add(map);
                            }
                        }
                    }
                }
            }
            // ISD, ESD, WR, WF and GPS repeat the STC pattern with only the key and label resource
            // changed, so a change to the comparison rule has to be made in each copy.
            if (rctJsonData.has("ISD")) {
                value = rctJsonData.getInt("ISD");
                if (isAdded()) {
                    strResource = mContext.getResources().getString(R.string.hwconfig_isd_check);
                    for (int i = 0; i < 8; i++) {
                        if (((1 << i) & value) != 0) {
                            if (isCompare && sctJsonData != null && (sctJsonData.has("ISD") && ((1 << i) & sctJsonData.getInt("ISD")) == 0 || !sctJsonData.has("ISD"))) {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 1);
                                resultList.add(map);
                            } else {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 0);
                                resultList.add(map);
                            }
                        } else {
                            if ((sctJsonData != null && sctJsonData.has("ISD")) && isCompare && ((1 << i) & sctJsonData.getInt("ISD")) != 0) {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), -1);
                                resultList.add(map);
                            }
                        }
                    }
                }
            }
            if (rctJsonData.has("ESD")) {
                value = rctJsonData.getInt("ESD");
                if (isAdded()) {
                    strResource = mContext.getResources().getString(R.string.hwconfig_esd_check);
                    for (int i = 0; i < 8; i++) {
                        if (((1 << i) & value) != 0) {
                            if (isCompare && sctJsonData != null && (sctJsonData.has("ESD") && ((1 << i) & sctJsonData.getInt("ESD")) == 0 || !sctJsonData.has("ESD"))) {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 1);
                                resultList.add(map);
                            } else {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 0);
                                resultList.add(map);
                            }
                        } else {
                            if ((sctJsonData != null && sctJsonData.has("ESD")) && isCompare && ((1 << i) & sctJsonData.getInt("ESD")) != 0) {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), -1);
                                resultList.add(map);
                            }
                        }
                    }
                }
            }
            if (rctJsonData.has("WR")) {
                value = rctJsonData.getInt("WR");
                if (isAdded()) {
                    strResource = mContext.getResources().getString(R.string.hwconfig_wr_check);
                    for (int i = 0; i < 8; i++) {
                        if (((1 << i) & value) != 0) {
                            if (isCompare && sctJsonData != null && (sctJsonData.has("WR") && ((1 << i) & sctJsonData.getInt("WR")) == 0 || !sctJsonData.has("WR"))) {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 1);
                                resultList.add(map);
                            } else {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 0);
                                resultList.add(map);
                            }
                        } else {
                            if ((sctJsonData != null && sctJsonData.has("WR")) && isCompare && ((1 << i) & sctJsonData.getInt("WR")) != 0) {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), -1);
                                resultList.add(map);
                            }
                        }
                    }
                }
            }
            if (rctJsonData.has("WF")) {
                value = rctJsonData.getInt("WF");
                if (isAdded()) {
                    strResource = mContext.getResources().getString(R.string.hwconfig_wf_check);
                    for (int i = 0; i < 8; i++) {
                        if (((1 << i) & value) != 0) {
                            if (isCompare && sctJsonData != null && (sctJsonData.has("WF") && ((1 << i) & sctJsonData.getInt("WF")) == 0 || !sctJsonData.has("WF"))) {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 1);
                                resultList.add(map);
                            } else {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 0);
                                resultList.add(map);
                            }
                        } else {
                            if ((sctJsonData != null && sctJsonData.has("WF")) && isCompare && ((1 << i) & sctJsonData.getInt("WF")) != 0) {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), -1);
                                resultList.add(map);
                            }
                        }
                    }
                }
            }
            if (rctJsonData.has("GPS")) {
                value = rctJsonData.getInt("GPS");
                if (isAdded()) {
                    strResource = mContext.getResources().getString(R.string.hwconfig_gps_check);
                    for (int i = 0; i < 8; i++) {
                        if (((1 << i) & value) != 0) {
                            if (isCompare && sctJsonData != null && (sctJsonData.has("GPS") && ((1 << i) & sctJsonData.getInt("GPS")) == 0 || !sctJsonData.has("GPS"))) {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 1);
                                resultList.add(map);
                            } else {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), 0);
                                resultList.add(map);
                            }
                        } else {
                            if ((sctJsonData != null && sctJsonData.has("GPS")) && isCompare && ((1 << i) & sctJsonData.getInt("GPS")) != 0) {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(strResource)).append("0").append(i + 1).toString(), -1);
                                resultList.add(map);
                            }
                        }
                    }
                }
            }
            // CP4 is a single flag rather than a mask: only the value 1 counts as present, so RCT
            // CP4 0 with SCT CP4 1 gives one row with status -1, and its label carries no number.
            if (rctJsonData.has("CP4")) {
                int cp4Value = rctJsonData.getInt("CP4");
                if (isAdded()) {
                    strResource = mContext.getResources().getString(R.string.hwconfig_cp4_check);
                    if (cp4Value == 1) {
                        if (isCompare && sctJsonData != null && (sctJsonData.has("CP4") && sctJsonData.getInt("CP4") != 1 || !sctJsonData.has("CP4"))) {
                            map = new HashMap<String, Integer>();
                            map.put(strResource, 1);
                            resultList.add(map);
                        } else {
                            map = new HashMap<String, Integer>();
                            map.put(strResource, 0);
                            resultList.add(map);
                        }
                    } else {
                        if (sctJsonData != null && sctJsonData.has("CP4") && isCompare && sctJsonData.getInt("CP4") == 1) {
                            map = new HashMap<String, Integer>();
                            map.put(strResource, -1);
                            resultList.add(map);
                        }
                    }
                }
            }

            // UPS uses the same single-flag rule as CP4.
            if (rctJsonData.has("UPS")) {
                int upsValue = rctJsonData.getInt("UPS");
                if (isAdded()) {
                    strResource = mContext.getResources().getString(R.string.hwconfig_ups_check);
                    if (upsValue == 1) {
                        if (isCompare && sctJsonData != null && (sctJsonData.has("UPS") && sctJsonData.getInt("UPS") != 1 || !sctJsonData.has("UPS"))) {
                            map = new HashMap<String, Integer>();
                            map.put(strResource, 1);
                            resultList.add(map);
                        } else {
                            map = new HashMap<String, Integer>();
                            map.put(strResource, 0);
                            resultList.add(map);
                        }
                    } else {
                        if (sctJsonData != null && sctJsonData.has("UPS") && isCompare && sctJsonData.getInt("UPS") == 1) {
                            map = new HashMap<String, Integer>();
                            map.put(strResource, -1);
                            resultList.add(map);
                        }
                    }
                }
            }

            // STCI is an array of module entries with MID, SID, SN and ST. In compare mode each
            // nonzero-MID entry of either side gets a status in mResultMap, keyed by the entry
            // object itself, and is matched against the other side by MID and SN through
            // isExistListBySct.
            if (rctJsonData.has("STCI")) {
                JSONArray rctArray = rctJsonData.getJSONArray("STCI");
                Map<JSONObject, Integer> mResultMap = new HashMap<JSONObject, Integer>();
                int mRctMid, mRctSid, mSctMid, mSctSid;
                String mRctSn = "";
                String mSctSn = "";
                // Without SCT STCI, or in the super view, the else branch below lists every RCT
                // entry with status 0.
                if (isCompare && sctJsonData != null && sctJsonData.has("STCI")) {
                    JSONArray sctArray = sctJsonData.getJSONArray("STCI");
                    for (int i = 0; i < rctArray.length(); i++) {
                        JSONObject mRctJsonObject = rctArray.getJSONObject(i);
                        mRctMid = mRctJsonObject.getInt("MID");
                        mRctSid = mRctJsonObject.getInt("SID");
                        if (mRctJsonObject.has("SN")) {
                            mRctSn = mRctJsonObject.getString("SN");
                        }
                        if (mRctMid != 0) {
                            // RCT entries found in SCT get 0 and the others 1; for MID 7 the call
                            // also adds per-channel rows to mMapSet.
                            if (!isExistListBySct(mRctMid, mRctSid, mRctSn, sctArray, false)) {
                                mResultMap.put(mRctJsonObject, 1);
                            } else {
                                mResultMap.put(mRctJsonObject, 0);
                            }
                        }
                    }
                    // Second pass from the SCT side: only entries missing from RCT are added, with
                    // -1, since matched ones were recorded by the RCT pass; this call may also add
                    // more MID 7 channel rows.
                    for (int i = 0; i < sctArray.length(); i++) {
                        JSONObject mSctJsonObject = sctArray.getJSONObject(i);
                        mSctMid = mSctJsonObject.getInt("MID");
                        mSctSid = mSctJsonObject.getInt("SID");
                        if (mSctJsonObject.has("SN")) {
                            mSctSn = mSctJsonObject.getString("SN");
                        }

                        if (mSctMid != 0) {
                            if (!isExistListBySct(mSctMid, mSctSid, mSctSn, rctArray, true)) {
                                mResultMap.put(mSctJsonObject, -1);
                            }
                        }
                    }

                    if (isAdded()) {
                        // Iterates a HashMap, so the rows appear in hash order rather than in
                        // array order.
                        for (Map.Entry<JSONObject, Integer> entry : mResultMap.entrySet()) {
                            JSONObject mJsonObject = entry.getKey();
                            // Panel entries show the 485-2 prefix followed by the SID label from
                            // SIDType.
                            if (mJsonObject.getInt("MID") == MIDType.PANEL.getCode()) {
                                int crtSID = mJsonObject.getInt("SID");
                                String crtSIDResource = mContext.getResources().getString(SIDType.parseCode(crtSID));
                                map = new HashMap<String, Integer>();
                                map.put("485-2 " + crtSIDResource, mResultMap.get(mJsonObject));
                                resultList.add(map);
                            } else if (mJsonObject.getInt("MID") == MIDType.F485BUS.getCode()) {
                                    int crtSID = mJsonObject.getInt("SID");
                                    for (int num = 0; num < 8; num++) {
                                        if (((1 << num) & crtSID) != 0) {
                                            map = new HashMap<String, Integer>();
                                            if (mJsonObject.has("SN")) {
                                                // Matched MID 7 entries have status 0 and are
                                                // skipped here, because their per-channel rows, each
                                                // with its own bit status, come from mMapSet. An
                                                // unmatched entry gives every set SID bit the
                                                // entry's status, so SID 5 yields channels 01 and
                                                // 03, labelled with a space before the number.
                                                if (mResultMap.get(mJsonObject) != 0) {
                                                    if (mJsonObject.getString("SN").startsWith("485-1")) {
                                                        map.put("485-1 " + mContext.getResources().getString(R.string.hwconfig_stci_485bus_temp_sensor) + " 0" + (num + 1), mResultMap.get(mJsonObject));
                                                        resultList.add(map);
                                                    } else {
                                                        map.put(new StringBuilder(String.valueOf(mJsonObject.getString("SN"))).append(" 0").append(num + 1).toString(), mResultMap.get(mJsonObject));
                                                        resultList.add(map);
                                                    }
                                                }
                                            }
                                        }
                                    }
                            } else {
                                // Any other module is labelled by ST and SN joined by a space;
                                // getString throws if either is missing, which ends the parse
                                // before anything is drawn.
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(mJsonObject
                                        .getString("ST"))).append(" ").append(mJsonObject
                                        .getString("SN")).toString(), mResultMap.get(mJsonObject));
                                resultList.add(map);
                            }
                        }
                    }
                } else {
                    if (isAdded()) {
                        // Non-compare listing: MID 0 entries match none of the branches and are
                        // skipped, every row gets status 0, and MID 7 labels here put no space
                        // before the channel number.
                        for (int index = 0; index < rctArray.length(); index++) {
                            JSONObject mJsonObject = rctArray.getJSONObject(index);
                            if (mJsonObject.getInt("MID") == MIDType.PANEL.getCode()) {
                                int crtSID = mJsonObject.getInt("SID");
                                String crtSIDResource = mContext.getResources().getString(SIDType.parseCode(crtSID));
                                map = new HashMap<String, Integer>();
                                map.put("485-2 " + crtSIDResource, 0);
                                resultList.add(map);
                            } else if (mJsonObject.getInt("MID") == MIDType.F485BUS.getCode()) {
                                int crtSID = mJsonObject.getInt("SID");
                                for (int num = 0; num < 8; num++) {
                                    if (((1 << num) & crtSID) != 0) {
                                        map = new HashMap<String, Integer>();
                                        if (mJsonObject.has("SN")) {
                                            if (mJsonObject.getString("SN").startsWith("485-1")) {
                                                map.put("485-1 " + mContext.getResources().getString(R.string.hwconfig_stci_485bus_temp_sensor) + "0" + (num + 1), 0);
                                                resultList.add(map);
                                            } else {
                                                map.put(new StringBuilder(String.valueOf(mJsonObject.getString("SN"))).append("0").append(num + 1).toString(), 0);
                                                resultList.add(map);
                                            }
                                        }
                                    }
                                }
                            } else if (mJsonObject.getInt("MID") != 0) {
                                map = new HashMap<String, Integer>();
                                map.put(new StringBuilder(String.valueOf(mJsonObject
                                        .getString("ST"))).append(" ").append(mJsonObject
                                        .getString("SN")).toString(), 0);
                                resultList.add(map);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rows for loadDataView, each a map holding one label and its status of -1, 0 or 1; parsing
     * fills it, drawing reads it, and each parse empties it first.
     */
    List<HashMap<String, Integer>> resultList = new ArrayList<HashMap<String, Integer>>();
    /**
     * Holds the per-channel MID 7 rows built by isExistListBySct. HashMap equality is by content,
     * so rows with the same label and value coming from the RCT pass and the SCT pass collapse
     * into one here. It is cleared with resultList before each parse and merged into resultList
     * by loadDataView(1).
     */
    private Set<HashMap<String, Integer>> mMapSet = new HashSet<HashMap<String, Integer>>();

    /**
     * Looks in mJsonArray for an entry with the given MID and an equal SN and returns true at the
     * first match, whatever the MID. Only for MID 7 does a match also yield rows, one for each bit
     * set in the searching entry's SID. An entry without MID or SN throws inside the loop and is
     * logged and skipped. isSctInRct is true when mJsonArray is RCT and the searching entry comes
     * from SCT.
     */
    private boolean isExistListBySct(int sctMid, int sctSid, String mSctSn, JSONArray mJsonArray, boolean isSctInRct) {
        HashMap<String, Integer> map;
        for (int i = 0; i < mJsonArray.length(); i++) {
            try {
                if (sctMid == mJsonArray.getJSONObject(i).getInt("MID") && mJsonArray.getJSONObject(i).getString("SN").equals(mSctSn)) {
                    if (sctMid == MIDType.F485BUS.getCode()) {
                        for (int num = 0; num < 8; num++) {
                            if (((1 << num) & sctSid) != 0) {
                                map = new HashMap<String, Integer>();
                                if (mJsonArray.getJSONObject(i).has("SN")) {
                                    // Worked example for channel 3 (num 2, bit value 4): RCT SID 4
                                    // and SCT SID 0 give +1 after the sign rule, RCT 0 and SCT 4
                                    // give -1, and both 4 give 0, the statuses the rows show. Only
                                    // bits set in sctSid are visited, so each pass covers the
                                    // channels its own side lists.
                                    int value = Integer.signum(((1 << num) & mJsonArray.getJSONObject(i).getInt("SID")) - ((1 << num) & sctSid));
                                    // In the RCT pass mJsonArray is SCT, so the raw difference is
                                    // SCT minus RCT; negating it gives RCT minus SCT, the same
                                    // sign meaning as in the SCT pass.
                                    if (!isSctInRct) {
                                        value = -value;
                                    }
                                    // The label comes from the matched entry: an SN starting with
                                    // "485-1" gives the temperature sensor label, otherwise SN
                                    // plus channel, so SN AB with num 2 gives AB03.
                                    if (mJsonArray.getJSONObject(i).getString("SN").startsWith("485-1")) {
                                        map.put("485-1 " + mContext.getResources().getString(R.string.hwconfig_stci_485bus_temp_sensor) + "0" + (num + 1), value);
                                        mMapSet.add(map);
                                    } else {
                                        map.put(new StringBuilder(String.valueOf(mJsonArray.getJSONObject(i).getString("SN"))).append("0").append(num + 1).toString(), value);
                                        mMapSet.add(map);
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * Entry point for table text from the fetch and login tasks. Empty text, a missing ERRORCODE
     * or a nonzero one leave the current list and view untouched; otherwise both row stores are
     * cleared and the given view type is parsed and drawn.
     */
    private void parseHWConfigTableData(String data, int caseType) {
        if (data == null || "".equals(data)) {
            return;
        }
        try {
            JSONObject jsonData = new JSONObject(data);
            if (jsonData.has("ERRORCODE")) {
                int errorCode = jsonData.getInt("ERRORCODE");
                if (errorCode != 0) {
                    return;
                }
                resultList.clear();
                mMapSet.clear();
                if (caseType == SHOW_GENERAL) {
                    if (jsonData.has("RCT")) {
                        JSONObject rctJsonData;
                        JSONObject sctJsonData = null;
                        if (jsonData.has("SCT")) {
                            sctJsonData = jsonData.getJSONObject("SCT");
                            // An SCT with CTE 0 or VN 0 stops the general view after the clear, so
                            // nothing is parsed and the container keeps the rows it already shows.
                            if ((sctJsonData.has("CTE") && sctJsonData.getInt("CTE") == 0) || (sctJsonData.has("VN") && sctJsonData.getInt("VN") == 0)) {
                                return;
                            }
                        } else {
                            sctJsonData = null;
                        }
                        rctJsonData = jsonData.getJSONObject("RCT");
                        // A null SCT makes parseHWConfigTableJSONData return with an empty list,
                        // and loadDataView then empties the container.
                        parseHWConfigTableJSONData(SHOW_GENERAL, rctJsonData, sctJsonData);
                        loadDataView(SHOW_GENERAL);
                    }
                } else if (caseType == SHOW_SUPER) {
                    // The super view needs only RCT; SCT is passed when present but is not
                    // compared.
                    if (jsonData.has("RCT")) {
                        JSONObject rctJsonData = jsonData.getJSONObject("RCT");
                        JSONObject sctJsonData = null;
                        if (jsonData.has("SCT")) {
                            sctJsonData = jsonData.getJSONObject("SCT");
                        }
                        parseHWConfigTableJSONData(SHOW_SUPER, rctJsonData, sctJsonData);
                        loadDataView(SHOW_SUPER);
                    }
                }
            }
        } catch (JSONException e) {
            // Parse errors are only logged; rows added before the failure stay in resultList
            // without being drawn.
            Log.e("JSONException", e.getMessage());
        }
    }

    /**
     * Draws resultList two items per row into the container and ends with a summary row. Each item
     * is a one-entry map whose label goes to the name text and whose status shows as OK, NO in red
     * or NOT NEED in yellow. Seven items make four rows plus the summary, the last item row using
     * only its left half.
     */
    private void loadDataView(int caseType) {
        if (mContainerLinearlayout == null) {
            return;
        }
        mContainerLinearlayout.removeAllViews();
        // An empty list or the back state leaves the container empty, which is why the old views
        // are removed first.
        if (resultList.isEmpty() || SHOW_TYPE == SHOW_BACK) {
            return;
        }
        // Only the general view merges the MID 7 channel rows from mMapSet, appending them to
        // resultList itself so the summary counts include them.
        if (caseType == SHOW_GENERAL && mMapSet.size() > 0) {
            resultList.addAll(mMapSet);
        }
        HashMap<String, Integer> map;
        for (int i = 0; i < resultList.size(); i++) {
            map = resultList.get(i);
            Iterator<Map.Entry<String, Integer>> iter = map.entrySet().iterator();
            String itemName = "";
            // Defaults for an empty map: no label and status -1.
            int isOk = -1;
            if (iter.hasNext()) {
                Map.Entry<String, Integer> entry = iter.next();
                itemName = entry.getKey();
                isOk = entry.getValue();
            }
            // Odd indexes fill the second half of the row inflated on the previous pass, through
            // the fields kept on the instance.
            if (i % 2 != 0 && i != 0) {
                if (itemView != null) {
                    item2NameTv.setText(itemName);
                    if (isOk == 0) {
                        item2CheckTv.setText("OK");
                    } else if (isOk < 0) {
                        item2CheckTv.setText("NO");
                        item2CheckTv.setTextColor(Color.RED);
                    } else if (isOk > 0) {
                        item2CheckTv.setText("NOT NEED");
                        item2CheckTv.setTextColor(Color.YELLOW);
                    }
                }
            } else {
                itemView = View.inflate(getActivity(), R.layout.device_profile_hwconfig_linearlayout_item, null);
                item1NameTv = (TextView) itemView.findViewById(R.id.hwconfig_item1_name_tv);
                item1CheckTv = (TextView) itemView.findViewById(R.id.hwconfig_item1_check_tv);
                item2NameTv = (TextView) itemView.findViewById(R.id.hwconfig_item2_name_tv);
                item2CheckTv = (TextView) itemView.findViewById(R.id.hwconfig_item2_check_tv);
                item1NameTv.setText(itemName);
                if (isOk == 0) {
                    item1CheckTv.setText("OK");
                } else if (isOk == -1) {
                    item1CheckTv.setText("NO");
                    item1CheckTv.setTextColor(Color.RED);
                } else if (isOk == 1) {
                    item1CheckTv.setText("NOT NEED");
                    item1CheckTv.setTextColor(Color.YELLOW);
                }
                mContainerLinearlayout.addView(itemView);
            }
        }
        // The general summary shows TextUtils.getCheckNum for statuses 0 and -1 added together,
        // then for -1, then for 1; the super summary shows the number of list entries.
        if (caseType == SHOW_GENERAL) {
            itemView = View.inflate(getActivity(), R.layout.device_profile_hwconfig_linearlayout_check, null);
            item1CheckTv = (TextView) itemView.findViewById(R.id.hwconfig_item1_check_tv);
            item2CheckTv = (TextView) itemView.findViewById(R.id.hwconfig_item2_check_tv);
            TextView item3CheckTv = (TextView) itemView.findViewById(R.id.hwconfig_item3_check_tv);
            item1CheckTv.setText(String.valueOf(TextUtils.getCheckNum(0, resultList) + TextUtils.getCheckNum(-1, resultList)));
            item2CheckTv.setText(String.valueOf(TextUtils.getCheckNum(-1, resultList)));
            item3CheckTv.setText(String.valueOf(TextUtils.getCheckNum(1, resultList)));
        } else {
            itemView = View.inflate(getActivity(), R.layout.device_profile_hwconfig_linearlayout_item, null);
            item1NameTv = (TextView) itemView.findViewById(R.id.hwconfig_item1_name_tv);
            item1CheckTv = (TextView) itemView.findViewById(R.id.hwconfig_item1_check_tv);
            item1NameTv.setText(mContext.getResources().getString(R.string.hwconfig_stci_check_num));
            item1CheckTv.setText(String.valueOf(resultList.size()));
        }
        mContainerLinearlayout.addView(itemView);
    }

    /**
     * Frame, session and other stream callbacks do nothing here and return 0; only
     * receiveParameter and receiveEventStatusInfo act on device data.
     */
    @Override
    public int receiveFrameData(int chn, int arg1, int arg2, int arg3, int arg4,
                                long arg5) {
        return 0;
    }

    @Override
    public int receiveSessionInfo(int chn, int res, String address) {
        return 0;
    }

    @Override
    public int receiveChnConfigInfo(int chn, String[] chnConfig) {
        return 0;
    }

    @Override
    public int receivePBInfo(PBInfo pbInfo) {
        return 0;
    }

    @Override
    public int receiveIOStatusInfo(IOInfo[] ioInfo, AccInfo accInfo,
                                   PluseInfo pluseInfo) {
        return 0;
    }

    @Override
    public int receiveBlackBoxGpsFrame(int chn, BlackBoxGpsFrame[] frames) {
        return 0;
    }

    @Override
    public int receiveBlackBoxStateFrame(int chn, BlackBoxStateFrame[] frames) {
        return 0;
    }

    @Override
    public int receiveBlackBoxAccelFrame(int chn, BlackBoxAccelFrame[] frames) {
        return 0;
    }

    @Override
    public int receiveBlackBoxAlarmFrame(int chn, BlackBoxAlarmFrame[] frames) {
        return 0;
    }

    @Override
    public int receivePlaybackInfo(String host, int errcode, String phNo) {
        return 0;
    }

    @Override
    public int receiveUploadInfo(String info) {
        // Upload notices are only logged.
        Log.e(TAG, "receiveUploadInfo " + info);
        return 0;
    }

    @Override
    public int receiveTransData(byte[] data, int length) {
        return 0;
    }

    @Override
    public int receiveProxyMsgData(byte[] data, int length) {
        return 0;
    }

    @Override
    public int receiveHearbeatInfo(int arg0) {
        return 0;
    }

    /**
     * Handles DEVINFOCHANGEUPLOAD pushes carrying fresh table JSON and refreshes whichever check
     * view SHOW_TYPE names; other keys and empty data are ignored. No ERRORCODE is checked here,
     * and both row stores are cleared before parsing.
     */
    @Override
    public int receiveParameter(String key, String jsonObjectData) {
        Log.e(TAG, "receiveParameter " + key + " " + jsonObjectData);
        if (null != key && key.equals("DEVINFOCHANGEUPLOAD")
                && jsonObjectData != null && !"".equals(jsonObjectData)) {
            resultList.clear();
            mMapSet.clear();
            try {
                JSONObject jsonData = new JSONObject(jsonObjectData);
                if (SHOW_TYPE == SHOW_GENERAL) {
                    // The general view needs both tables and applies the same CTE and VN stop as
                    // fetched data.
                    if (jsonData.has("SCT") && jsonData.has("RCT")) {
                        JSONObject sctJsonData = jsonData.getJSONObject("SCT");
                        if ((sctJsonData.has("CTE") && sctJsonData.getInt("CTE") == 0) || (sctJsonData.has("VN") && sctJsonData.getInt("VN") == 0)) {
                            return 0;
                        }
                        JSONObject rctJsonData = jsonData.getJSONObject("RCT");
                        parseHWConfigTableJSONData(SHOW_GENERAL, rctJsonData, sctJsonData);
                        // Drawing runs on mHandler one second later; if SHOW_TYPE has become
                        // SHOW_BACK by then, loadDataView draws nothing.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                loadDataView(SHOW_GENERAL);
                            }
                        }, 1000);
                    }
                } else if (SHOW_TYPE == SHOW_SUPER) {
                    if (jsonData.has("RCT")) {
                        JSONObject rctJsonData = jsonData.getJSONObject("RCT");
                        // getJSONObject throws when SCT is absent, so a super-view push without
                        // SCT is only logged, after the lists were already cleared.
                        JSONObject sctJsonData = jsonData.getJSONObject("SCT");
                        parseHWConfigTableJSONData(SHOW_SUPER, rctJsonData, sctJsonData);
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                loadDataView(SHOW_SUPER);
                            }
                        }, 1000);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
        return 0;
    }

    /**
     * taskId is a device task id and errorCode its final code. A match sets that slot's schedule
     * to 100 and stores errorCode, which ends the polling in MockSecheduleRunnable. An id
     * matching neither slot changes nothing.
     */
    @Override
    public int receiveEventStatusInfo(int taskId, int pro, int errorCode) {
        Log.e(TAG, "receiveEventStatusInfo:" + taskId + "--" + pro + "---" + errorCode);
        // The search stops at the first equal id, so an id stored in both slots completes only the
        // import slot; the progress value pro is logged but not used.
        for (int index = 0; index < mCurrentTaskId.length; index++) {
            if (taskId == mCurrentTaskId[index]) {
                mCurrentTaskSchedule[index] = COMPLETE_PROGRESS;
                mCurrentResult[index] = errorCode;
                break;
            }
        }
        return 0;
    }

    @Override
    public int receiveMediaTaskStop(String sessionId) {
        return 0;
    }

    @Override
    public int receivePunchCardInfo(PunchCardInfo punchCardInfo) {
        return 0;
    }

    @Override
    public int receiveGPSInfo(SimpleGPSInfo gpsInfo) {
        return 0;
    }

    @Override
    public int receiveX6Info(X6Info x6Info) {
        return 0;
    }

    @Override
    public int receiveStateInfo(StateInfo stateInfo) {
        return 0;
    }

    @Override
    public int receiveAccelerateInfo(AccelInfo AccelInfo) {
        return 0;
    }

    @Override
    public int receiveSensorInfo(SensorInfo sensorInfo) {
        return 0;
    }

    @Override
    public int receiveOBDInfo(OBDInfo oBDInfo) {
        return 0;
    }

    /**
     * Device call for one slot, run by the FutureTask on an executor thread. It marks the slot
     * running with result EXECUTING, posts that text to the view, makes the blocking import or
     * export call, and stores the task id the device wrote so receiveEventStatusInfo can find the
     * slot. The returned code is what MockSecheduleRunnable reads from the future.
     */
    private class MyCallable implements Callable<Integer> {
        private int mType;

        public MyCallable(int type) {
            mType = type;
        }

        @Override
        public Integer call() throws Exception {
            int result = -1;
            if (mType == HWCONFIG_IMPORT) {
                // State and result are set before the call so the busy guard in onClick holds
                // while the device works.
                mCurrentTaskState[HWCONFIG_IMPORT] = BEING_STATE;
                mCurrentResult[HWCONFIG_IMPORT] = ErrorCode.EXECUTING.getCode();
                // Views may only be touched on the main thread, so the text is posted there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext != null) {
                            mImportErrorInfoTv.setText(mContext.getResources()
                                    .getString(ErrorCode.parseCode(ErrorCode.EXECUTING.getCode())));
                            if (ErrorCode.parseCodeColor(ErrorCode.EXECUTING.getCode())) {
                                mImportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_success));
                            } else {
                                mImportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
                            }
                        }
                    }
                });
                // One-element array used as an out parameter for the device task id.
                int[] taskId = new int[1];
                result = iprofilebiz.importHWConfigFile(taskId);
                mCurrentTaskId[HWCONFIG_IMPORT] = taskId[0];
            } else if (mType == HWCONFIG_EXPORT) {
                mCurrentTaskState[HWCONFIG_EXPORT] = BEING_STATE;
                mCurrentResult[HWCONFIG_EXPORT] = ErrorCode.EXECUTING.getCode();
                // Views may only be touched on the main thread, so the text is posted there.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext != null) {
                            mExportErrorInfoTv.setText(mContext.getResources()
                                    .getString(ErrorCode.parseCode(ErrorCode.EXECUTING.getCode())));
                            if (ErrorCode.parseCodeColor(ErrorCode.EXECUTING.getCode())) {
                                mExportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_success));
                            } else {
                                mExportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
                            }
                        }
                    }
                });
                int[] taskId = new int[1];
                result = iprofilebiz.exportHWConfigFile(taskId);
                mCurrentTaskId[HWCONFIG_EXPORT] = taskId[0];
            }
            return result;
        }
    }

    /**
     * Polls one slot for up to 60 passes. Until the future answers it waits up to 10 seconds per
     * pass; after that it sleeps 100 ms per pass, posts count*100/60 as progress, and ends when
     * receiveEventStatusInfo replaces EXECUTING in mCurrentResult, or at pass 60 with
     * OPERATE_OVERTIME. If the future answers on pass 0, the remaining 59 sleeps allow about 5.9
     * seconds.
     */
    private class MockSecheduleRunnable implements Runnable {
        private int mType;
        private FutureTask<Integer> mFutureTask;

        public MockSecheduleRunnable(int type, FutureTask<Integer> futureTask) {
            mType = type;
            mFutureTask = futureTask;
        }

        @Override
        public void run() {
            if (mType == HWCONFIG_IMPORT) {
                int count = 0;
                boolean isSuccess = false;
                int result = NO_RESULT, tempResult;
                while (true) {
                    if (isStartImport) {
                        // Progress is posted only once a future has answered in this or an earlier
                        // run: pass 30 gives 50 and pass 59 gives 98.
                        mHandler.post(new ShowScheduleRunnable(HWCONFIG_IMPORT, count * 100 / 60));
                    }

                    // At pass 60 the progress posted just above is 100, which marks the slot
                    // complete in ShowScheduleRunnable. This timeout then stores OPERATE_OVERTIME
                    // and posts a reset to 0%, which the handler runs after the 100% update, so
                    // the bar ends at 0.
                    if (count == 60) {
                        mCurrentResult[HWCONFIG_IMPORT] = ErrorCode.OPERATE_OVERTIME.getCode();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mContext != null) {
                                    mImportErrorInfoTv.setText(mContext.getResources().getString(ErrorCode.parseCode(mCurrentResult[HWCONFIG_IMPORT])));
                                    if (ErrorCode.parseCodeColor(mCurrentResult[HWCONFIG_IMPORT])) {
                                        mImportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_success));
                                    } else {
                                        mImportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
                                    }
                                    mImportPb.setProgress(NO_SCHEDULE);
                                    mImportScheduleTv.setText("0%");
                                }
                            }
                        });
                        mCurrentTaskState[HWCONFIG_IMPORT] = COMPLETE_STATE;
                        mCurrentTaskSchedule[HWCONFIG_IMPORT] = NO_SCHEDULE;
                        if (mFutureTask != null) {
                            mFutureTask.cancel(true);
                            mFutureTask = null;
                        }
                        break;
                    }

                    // TimeoutException and InterruptedException skip to the next pass and try
                    // again, each using one of the 60 passes. An ExecutionException repeats at
                    // once on every pass, so such a run reaches the timeout path quickly.
                    try {
                        if (!isSuccess) {
                            tempResult = mFutureTask.get(10, TimeUnit.SECONDS);
                            // A TASK_COMPLETE reply from the call is mapped to the SUCCESS code
                            // before the test below.
                            if (tempResult == ErrorCode.TASK_COMPLETE.getCode()) {
                                result = ErrorCode.SUCCESS.getCode();
                            } else {
                                result = tempResult;
                            }
                        } else {
                            TimeUnit.MILLISECONDS.sleep(100);
                        }

                        // Any code other than 0 ends the run here and shows that code, leaving the
                        // progress text as it was.
                        if (result != 0) {
                            mCurrentResult[HWCONFIG_IMPORT] = result;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext != null) {
                                        mImportErrorInfoTv.setText(mContext.getResources().getString(ErrorCode.parseCode(mCurrentResult[HWCONFIG_IMPORT])));
                                        if (ErrorCode.parseCodeColor(mCurrentResult[HWCONFIG_IMPORT])) {
                                            mImportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_success));
                                        } else {
                                            mImportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
                                        }
                                    }
                                }
                            });
                            mCurrentTaskState[HWCONFIG_IMPORT] = COMPLETE_STATE;
                            if (mFutureTask != null) {
                                mFutureTask.cancel(true);
                                mFutureTask = null;
                            }
                            break;
                        }
                        // From here the future is no longer read; later passes only sleep and
                        // watch the static result that receiveEventStatusInfo writes.
                        isSuccess = true;
                        isStartImport = true;
                        if (mCurrentResult[HWCONFIG_IMPORT] != ErrorCode.EXECUTING.getCode()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext == null) {
                                        return;
                                    }

                                    // TASK_COMPLETE fills the bar to 100%, and any other final
                                    // code returns it to 0%; both then show the code's text and
                                    // colour.
                                    if (mCurrentResult[HWCONFIG_IMPORT] == ErrorCode.TASK_COMPLETE.getCode()) {
                                        mCurrentTaskState[HWCONFIG_IMPORT] = COMPLETE_STATE;
                                        if (mImportPb != null && mImportScheduleTv != null) {
                                            mImportPb.setProgress(COMPLETE_PROGRESS);
                                            mImportScheduleTv.setText("100%");
                                            mCurrentTaskSchedule[HWCONFIG_IMPORT] = COMPLETE_PROGRESS;
                                        }
                                    } else if (mImportPb != null && mImportScheduleTv != null) {
                                        mImportPb.setProgress(NO_SCHEDULE);
                                        mImportScheduleTv.setText("0%");
                                        mCurrentTaskSchedule[HWCONFIG_IMPORT] = NO_SCHEDULE;
                                    }
                                    mImportErrorInfoTv.setText(mContext.getResources().getString(ErrorCode.parseCode(mCurrentResult[HWCONFIG_IMPORT])));
                                    if (ErrorCode.parseCodeColor(mCurrentResult[HWCONFIG_IMPORT])) {
                                        mImportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_success));
                                    } else {
                                        mImportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
                                    }
                                }
                            });
                            // Set on the worker thread as well as in the posted block, so the busy
                            // guard clears even when the posted block returns early on a null
                            // context.
                            mCurrentTaskState[HWCONFIG_IMPORT] = COMPLETE_STATE;
                            if (mFutureTask != null) {
                                mFutureTask.cancel(true);
                                mFutureTask = null;
                            }
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    }
                    count++;
                }
            }
            
            // Export repeats the import loop with the export slot and views.
            if (mType == HWCONFIG_EXPORT) {
                int count = 0;
                boolean isSuccess = false;
                int result = NO_RESULT, tempResult;
                while (true) {
                    if (isStartExport) {
                        mHandler.post(new ShowScheduleRunnable(HWCONFIG_EXPORT, count * 100 / 60));
                    }

                    if (count == 60) {
                        // The timeout here also clears the stored export task id, so a late event
                        // for it no longer matches this slot.
                        mCurrentTaskId[HWCONFIG_EXPORT] = NO_TASK;
                        mCurrentResult[HWCONFIG_EXPORT] = ErrorCode.OPERATE_OVERTIME.getCode();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mContext != null) {
                                    mExportErrorInfoTv.setText(mContext.getResources().getString(ErrorCode.parseCode(mCurrentResult[HWCONFIG_EXPORT])));
                                    if (ErrorCode.parseCodeColor(mCurrentResult[HWCONFIG_EXPORT])) {
                                        mExportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_success));
                                    } else {
                                        mExportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
                                    }
                                    mExportPb.setProgress(NO_SCHEDULE);
                                    mExportScheduleTv.setText("0%");
                                }
                            }
                        });
                        mCurrentTaskState[HWCONFIG_EXPORT] = COMPLETE_STATE;
                        mCurrentTaskSchedule[HWCONFIG_EXPORT] = NO_SCHEDULE;
                        if (mFutureTask != null) {
                            mFutureTask.cancel(true);
                            mFutureTask = null;
                        }
                        break;
                    }

                    try {
                        if (!isSuccess) {
                            tempResult = mFutureTask.get(10, TimeUnit.SECONDS);
                            if (tempResult == ErrorCode.TASK_COMPLETE.getCode()) {
                                result = ErrorCode.SUCCESS.getCode();
                            } else {
                                result = tempResult;
                            }
                        } else {
                            TimeUnit.MILLISECONDS.sleep(100);
                        }

                        if (result != 0) {
                            mCurrentResult[HWCONFIG_EXPORT] = result;
                            Log.e(TAG, mCurrentResult[HWCONFIG_EXPORT] + "result");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext != null) {
                                        mExportErrorInfoTv.setText(mContext.getResources().getString(ErrorCode.parseCode(mCurrentResult[HWCONFIG_EXPORT])));
                                        if (ErrorCode.parseCodeColor(mCurrentResult[HWCONFIG_EXPORT])) {
                                            mExportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_success));
                                        } else {
                                            mExportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
                                        }
                                    }
                                }
                            });
                            mCurrentTaskState[HWCONFIG_EXPORT] = COMPLETE_STATE;
                            if (mFutureTask != null) {
                                mFutureTask.cancel(true);
                                mFutureTask = null;
                            }
                            break;
                        }
                        isSuccess = true;
                        isStartExport = true;
                        if (mCurrentResult[HWCONFIG_EXPORT] != ErrorCode.EXECUTING.getCode()) {
                            Log.e(TAG, mCurrentResult[HWCONFIG_EXPORT] +  "isSuccess = true;");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext == null) {
                                        return;
                                    }

                                    if (mCurrentResult[HWCONFIG_EXPORT] == ErrorCode.TASK_COMPLETE.getCode()) {
                                        mCurrentTaskState[HWCONFIG_EXPORT] = COMPLETE_STATE;
                                        if (mExportPb != null && mExportScheduleTv != null) {
                                            mExportPb.setProgress(COMPLETE_PROGRESS);
                                            mExportScheduleTv.setText("100%");
                                            mCurrentTaskSchedule[HWCONFIG_EXPORT] = COMPLETE_PROGRESS;
                                        }
                                    } else if (mExportPb != null && mExportScheduleTv != null) {
                                        mExportPb.setProgress(NO_SCHEDULE);
                                        mExportScheduleTv.setText("0%");
                                        mCurrentTaskSchedule[HWCONFIG_EXPORT] = NO_SCHEDULE;
                                    }
                                    mExportErrorInfoTv.setText(mContext.getResources().getString(ErrorCode.parseCode(mCurrentResult[HWCONFIG_EXPORT])));
                                    if (ErrorCode.parseCodeColor(mCurrentResult[HWCONFIG_EXPORT])) {
                                        mExportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_success));
                                    } else {
                                        mExportErrorInfoTv.setTextColor(mContext.getResources().getColor(R.color.execute_failed));
                                    }
                                }
                            });
                            mCurrentTaskState[HWCONFIG_EXPORT] = COMPLETE_STATE;
                            if (mFutureTask != null) {
                                mFutureTask.cancel(true);
                                mFutureTask = null;
                            }
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    }
                    count++;
                }
            }
            
        }
    }

    /**
     * Carries one progress value to the views. The constructor runs on the polling thread, updates
     * the static schedule and marks the slot complete at 100 or more; run executes on mHandler and
     * skips the view update when the slot's views were never set up.
     */
    private class ShowScheduleRunnable implements Runnable {
        private int progress;
        private int type;

        private ShowScheduleRunnable(int type, int progress) {
            this.type = type;
            this.progress = progress;
            mCurrentTaskSchedule[type] = progress;
            if (type == HWCONFIG_IMPORT) {
                if (progress >= COMPLETE_PROGRESS) {
                    mCurrentTaskState[HWCONFIG_IMPORT] = COMPLETE_STATE;
                }
            } else if (type == HWCONFIG_EXPORT) {
                if (progress >= COMPLETE_PROGRESS) {
                    mCurrentTaskState[HWCONFIG_EXPORT] = COMPLETE_STATE;
                }
            }
        }

        @Override
        public void run() {
            if (type == HWCONFIG_IMPORT) {
                if (mImportPb == null || mImportScheduleTv == null) {
                    return;
                }
                mImportPb.setProgress(progress);
                mImportScheduleTv.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
            } else if (type == HWCONFIG_EXPORT) {
                if (mExportPb == null || mExportScheduleTv == null) {
                    return;
                }
                mExportPb.setProgress(progress);
                mExportScheduleTv.setText(new StringBuilder(String.valueOf(progress)).append("%").toString());
            }
        }
    }
}
