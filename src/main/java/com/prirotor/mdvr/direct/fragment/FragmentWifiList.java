/*
 * Lists scanned Wi-Fi networks and lets the user pick one, which replaces this fragment with
 * FragmentLoginDevice. While resumed, a timer asks WifiUitl to start a scan every second, and a
 * broadcast receiver rebuilds the list from each batch of scan results and pushes it into the
 * adapter. The list first comes from the arguments, is kept across recreation through saved state,
 * and is shared by the receiver, the adapter and onSaveInstanceState. When any upload task is
 * unfinished, picking a network first asks for confirmation.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralvebex.mdvr.direct.R;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.OnFragmentInteractionListener;
import com.prirotor.mdvr.direct.WifiListActivity;
import com.prirotor.mdvr.direct.adapter.WifiListAdapter;
import com.prirotor.mdvr.direct.entity.TaskInfo;
import com.prirotor.mdvr.direct.util.SharedPreferencesUtil;
import com.prirotor.mdvr.direct.util.WifiUitl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A fragment containing a simple view.
 */
public class FragmentWifiList extends Fragment {
    /**
     * Gates only the lifecycle and timer logs; the receiver's Log.v calls run regardless.
     */
    private static final boolean DEBUG = true;
    private OnFragmentInteractionListener mListener;

    private static final String TAG = FragmentWifiList.class.getSimpleName();
    /**
     * Argument key for the task list; FragmentWifiSearch uses the same literal when it builds its
     * own arguments.
     */
    private static final String UPLOAD_TASK_INFO = "uploadtasklod";
    private static final String WIFI_LIST_RESULT = "wifiListResult";
    /**
     * Replaced by a new filtered list on each scan broadcast, and written to saved state from
     * here.
     */
    private List<ScanResult> mWifiList;//传递过来的wifi目标列表
    private List<TaskInfo> mTaskInfos;//传递过来的任务列表

    private WifiListAdapter mWifiListAdapter;

    /**
     * Non-null only between onResume and onPause, so each resume starts exactly one fresh timer.
     */
    private Timer mTimer;

    /**
     * The task list must be a Serializable implementation such as ArrayList, or the cast throws
     * ClassCastException. A null list is stored as null.
     */
    public static FragmentWifiList newInstance(List<ScanResult> wifiList, List<TaskInfo> mTaskInfos) {
        FragmentWifiList fragment = new FragmentWifiList();
        Bundle args = new Bundle();
        // putParcelableArrayList needs an ArrayList, so any other List is copied; a null list is
        // stored as null.
        args.putParcelableArrayList(WIFI_LIST_RESULT, wifiList == null ? null : new ArrayList<ScanResult>(wifiList));
        args.putSerializable(UPLOAD_TASK_INFO, (Serializable) mTaskInfos);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentWifiList() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) {
            Log.d(TAG, "onCreate(" + savedInstanceState + ")");
        }

        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mWifiList = getArguments().<ScanResult>getParcelableArrayList(WIFI_LIST_RESULT);
        }

        // Read after the arguments so saved state wins: after recreation the last filtered scan is
        // shown, not the list first passed in.
        if (savedInstanceState != null) {
            mWifiList = savedInstanceState.<ScanResult>getParcelableArrayList(WIFI_LIST_RESULT);
        }

        // The task list comes only from the arguments; it is not written to saved state.
        mTaskInfos = (List<TaskInfo>) getArguments().getSerializable(UPLOAD_TASK_INFO);
    }

    @Override
    public void onResume() {
        super.onResume();
        //注册wifi广播
        IntentFilter mWifiIntentFilter = new IntentFilter();
        mWifiIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mWifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mWifiIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // Paired with unregisterReceiver in onPause; the two must stay balanced, because
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(mWifiBroadcastReceiver, mWifiIntentFilter);
        /**
         *开始扫描wifi
         */
        mTimer = new Timer("scan_wifi");
        // TimerTask runs on the timer's own background thread, first after 1000 ms and then every
        // 1000 ms; scan results come back through the SCAN_RESULTS_AVAILABLE broadcast, not from
        // this call.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (DEBUG) {
                    Log.d(TAG, "time scan!");
                }

                WifiUitl.startStan();
            }
        }, 1000, 1000);
    }


    /**
     * Registered without a Handler, so onReceive runs on the main thread and may touch the adapter
     * directly; WIFI_STATE_CHANGED and RSSI_CHANGED only reach the log.
     */
    private BroadcastReceiver mWifiBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "action=" + action);
            if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                //扫描广播

                List<ScanResult> mScanResultList = WifiUitl.getScanResults();
                List<ScanResult> filterScanResultList = new ArrayList<>();
                if (mScanResultList != null) {
                    for (ScanResult wifi : mScanResultList) {
                        // With isScanST set, "ST-01" is kept and "HomeNet" dropped; otherwise
                        // every result is kept, and a null result list gives an empty list.
                        if (MyApp.isScanST) {
                            if (wifi.SSID.startsWith("ST-")) {
                                Log.v(TAG, "ssid=" + wifi.SSID);
                                filterScanResultList.add(wifi);
                            }
                        } else {
                            filterScanResultList.add(wifi);
                        }
                    }
                }
                //实时更新列表
                mWifiList = filterScanResultList;
                // The adapter is null before onCreateView; mWifiList is still updated, so a view
                // created later starts from the newest scan.
                if (mWifiListAdapter != null) {
                    mWifiListAdapter.setmWifiList(filterScanResultList);
                    mWifiListAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        //解注册wifiListener
        getActivity().unregisterReceiver(mWifiBroadcastReceiver);
        // Cancelling stops future runs; nulling lets onResume create a new Timer, since a
        // cancelled one cannot be scheduled again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement
        // OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (DEBUG) {
            Log.d(TAG, "onCreateView(" + savedInstanceState + ")");
        }

        View rootView = inflater.inflate(R.layout.wifi_list, container, false);
        Button refreshBtn = (Button) rootView.findViewById(R.id.wifi_list_refresh_btn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns Wi-Fi on, then passes the button id to the activity; mListener is null
                // only after onDetach.
                WifiUitl.enableWifiNetwork();
                if (mListener!=null){
                    mListener.onFragmentInteraction(v.getId());
                }
            }
        });

        ListView mListView = (ListView) rootView.findViewById(R.id.wifi_list_view);
        // Starts from mWifiList, which may be null if neither the arguments nor saved state held a
        // list.
        mWifiListAdapter = new WifiListAdapter(mWifiList, LayoutInflater.from(getActivity()), getActivity());
        mListView.setAdapter(mWifiListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null or empty task list, or one where every task is finished, goes straight to
                // login; otherwise the user must confirm in a dialog first.
                if (mTaskInfos != null && mTaskInfos.size() > 0) {//有列表
                    // 是否全部任务完成
                    if (isAllFinish(mTaskInfos)) {
                        changeWifi(view);
                    } else {
                        showDialog(view);
                    }
                } else {
                    changeWifi(view);
                }
            }
        });

        //处理上传任务
        mTaskInfos = WifiListActivity.getNewTaskInfosList(mTaskInfos);
        // Each time the view is created, the list returned by getNewTaskInfosList replaces
        // mTaskInfos and is written to SharedPreferences.
        SharedPreferencesUtil.getInstance(getActivity()).putTaskInfosList(mTaskInfos);
        return rootView;
    }

    /**
     * Returns false at the first unfinished task; an empty list gives true, though the click
     * handler checks size first.
     */
    private boolean isAllFinish(List<TaskInfo> mTaskInfos) {
        for (TaskInfo mInfo : mTaskInfos) {
            if (!mInfo.isFinish()) {
                return false;
            }
        }
        return true;
    }

    private void changeWifi(View mView) {
        //更换到FragmentLoginDevice
        if (getActivity() instanceof WifiListActivity) {
            // The clicked row's tag must be its ScanResult, or the cast throws; SSID and
            // capabilities go to the login fragment.
            ScanResult sr = (ScanResult) mView.getTag();
            ((WifiListActivity) getActivity())
                    .getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, FragmentLoginDevice.newInstance(sr.SSID, sr.capabilities))
                    .commit();
        }
    }

    private void showDialog(final View mView) {
        final FragmentCommonDialog mCommonDialog = new FragmentCommonDialog();
        mCommonDialog.setTitle(getActivity().getResources().getString(R.string.tv_login_wifi_tips));
        mCommonDialog.setContent(getActivity().getResources().getString(R.string.tv_login_wifi_change_network));
        // Shown through this fragment's manager under the tag "showDialog"; the listeners below
        // are attached right after.
        mCommonDialog.show(getFragmentManager(),"showDialog");

        // OK switches network and then closes the dialog; Cancel only closes it and leaves the
        // list as it is.
        mCommonDialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
            @Override
            public void okListener() {
                // 切换页面
                changeWifi(mView);
                mCommonDialog.dismiss();
            }
        });


        mCommonDialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
            @Override
            public void cancelListener() {
                mCommonDialog.dismiss();
            }
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (DEBUG) {
            Log.d(TAG, "onViewStateRestored(" + savedInstanceState + ")");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (DEBUG) {
            Log.d(TAG, "onSaveInstanceState(" + outState + ")");
        }

        if (outState == null) {
            outState = new Bundle();
        }

        // Stores the current filtered list; ScanResult is Parcelable only.
        outState.putParcelableArrayList(WIFI_LIST_RESULT, mWifiList == null ? null : new ArrayList<ScanResult>(mWifiList));
    }
}
