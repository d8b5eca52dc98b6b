/*
 * Shows a search animation while one background scan runs, then replaces itself with
 * FragmentWifiList, passing on the filtered results and the upload task list. onResume starts the
 * animation and a fresh WorkAsyncTask on a shared executor. onPause stops only the animation, so a
 * running task still finishes. The task keeps only SSIDs starting with "ST-" when MyApp.isScanST
 * is set, waits one second, and swaps fragments on the main thread unless this fragment was
 * destroyed.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvebex.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.WifiListActivity;
import com.prirotor.mdvr.direct.entity.TaskInfo;
import com.prirotor.mdvr.direct.util.WifiUitl;
import com.prirotor.mdvr.direct.view.WifiSearchView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**正在搜索wifi设备列表
 *
 */
public class FragmentWifiSearch extends Fragment {
    private static final boolean DEBUG = true;

    private static final String TAG = FragmentWifiSearch.class.getSimpleName();
    private static final String UPLOAD_TASK_INFO = "uploadtasklod";
    /**
     * cancel(true) in onResume sends the old task's result to onCancelled instead of
     * onPostExecute, so only the newest task swaps fragments.
     */
    private WorkAsyncTask mWorkAsyncTask;
    private WifiSearchView mWifiSearchView;
    /**
     * Set in onDestroy and checked in onPostExecute, so a scan that ends after destruction does
     * not replace fragments.
     */
    private boolean isDestroy=false;
    private List<TaskInfo> mTaskInfos;


    public FragmentWifiSearch() {
    }

    /**
     * When the system recreates this fragment, it uses the no-argument constructor; mTaskInfos is
     * then read back from the arguments newInstance sets.
     */
    public FragmentWifiSearch(List<TaskInfo> mTaskInfos) {
        this.mTaskInfos = mTaskInfos;
    }


    /**
     * The task list must be a Serializable implementation such as ArrayList, or the cast throws
     * ClassCastException.
     */
    public static FragmentWifiSearch newInstance( List<TaskInfo> mTaskInfos) {
        FragmentWifiSearch fragment = new FragmentWifiSearch(mTaskInfos);
        Bundle args = new Bundle();
        args.putSerializable(UPLOAD_TASK_INFO, (Serializable) mTaskInfos);
        fragment.setArguments(args);
        return fragment;
    }
    public static FragmentWifiSearch newInstance() {
        return new FragmentWifiSearch();
    }

    @Override
    public void onAttach(Activity activity) {
        if (DEBUG) {
            Log.d(TAG, "onAttach()");
        }

        super.onAttach(activity);
        if (getArguments() != null) {
            // Arguments override the constructor value; the no-argument newInstance sets no
            // arguments, so mTaskInfos then stays null.
            mTaskInfos = (List<TaskInfo>) getArguments().getSerializable(UPLOAD_TASK_INFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (DEBUG) {
            Log.d(TAG, "onCreateView()");
        }
        View rootView = inflater.inflate(R.layout.wifi_search, container, false);

        mWifiSearchView = (WifiSearchView) rootView.findViewById(R.id.wifi_search_iv);

        return rootView;
    }

    @Override
    public void onResume() {
        if (DEBUG) {
            Log.d(TAG, "onResume()");
        }
        super.onResume();

        if (mWifiSearchView != null) {
            mWifiSearchView.startAnimation();
        }

        if (mWorkAsyncTask != null) {
            mWorkAsyncTask.cancel(true);
            mWorkAsyncTask = null;
        }

        /**
         * 执行wifi扫描任务
         */
        mWorkAsyncTask = new WorkAsyncTask();
        // Runs on the executor from BaseBiz.getMultiExe rather than AsyncTask's default serial
        // executor.
        mWorkAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
    }

    @Override
    public void onPause() {
        if (DEBUG) {
            Log.d(TAG, "onPause()");
        }
        super.onPause();
        if (mWifiSearchView != null) {
            mWifiSearchView.stopAnimation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy=true;
    }

    public class WorkAsyncTask extends AsyncTask<Void, Void, List<ScanResult>> {

        private List<ScanResult> mScanResultList;

        public WorkAsyncTask() {
            mScanResultList = new ArrayList<>();
        }

        @Override
        protected List<ScanResult> doInBackground(Void... voids) {
            if (DEBUG) {
                Log.d(TAG, "doInBackground()");
            }

            // When startStan returns false, the empty list from the constructor is kept, so the
            // result is an empty list, not null; a null from getScanResults is handled below.
            if (WifiUitl.startStan()) {
                mScanResultList = WifiUitl.getScanResults();
            }
            List<ScanResult> filterScanResultList = new ArrayList<>();

            if (mScanResultList != null) {
                for (ScanResult wifi : mScanResultList) {
                    if (MyApp.isScanST){
                        if (wifi.SSID.startsWith("ST-")) {
                            filterScanResultList.add(wifi);
                        }
                    }else{
                        filterScanResultList.add(wifi);
                    }
                }
            }

            try {
                // Makes every search take at least one extra second; cancel(true) interrupts this
                // sleep, the exception is caught, and the result then goes to onCancelled.
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (DEBUG) {
                Log.d(TAG, "doInBackground(void)");
            }
            return filterScanResultList;
        }

        @Override
        protected void onPostExecute(List<ScanResult> scanResults) {
            if (DEBUG) {
                Log.d(TAG, "onPostExecute()");
            }
            super.onPostExecute(scanResults);

            //更换到FragmentWifiList界面
            if (!isDestroy) {
                // getActivity() is null once detached, and instanceof is false for null, so no
                // swap happens then; commitAllowingStateLoss avoids the IllegalStateException a
                // plain commit throws after the activity has saved its state, as when the scan
                // ends while paused.
                if (getActivity() instanceof WifiListActivity) {
                    ((WifiListActivity) getActivity())
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, FragmentWifiList.newInstance(scanResults,mTaskInfos))
                            .commitAllowingStateLoss();
                }

                if (DEBUG) {
                    Log.d(TAG, "onPostExecute(void)");
                }
            }
        }
    }


}
