/*
 * onCreate registers a receiver, and building the dialog starts QueryIPCTask, which collects the
 * rows in the background and hands them over on the main thread. OK starts one UpgradeIPCTask for
 * each checked camera not already tracked; a start the device accepts records its task id in
 * mRunningTasks, and the receiver matches each broadcast TaskEntity by that id to update the row
 * until an error or 100 percent ends tracking. Every change goes through refresh, which redraws
 * the list and enables the button only while some row is checked. onDestroy cancels the query and
 * unregisters the receiver.
 */
package com.prirotor.mdvr.direct.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvebex.mdvr.direct.R;
import com.garritix.video.view.BaseBiz;
import com.prirotor.mdvr.direct.adapter.IPCUpgradeAdapter;
import com.prirotor.mdvr.direct.biz.IProfilebiz;
import com.prirotor.mdvr.direct.biz.ProfileImpl;
import com.prirotor.mdvr.direct.common.ErrorCode;
import com.prirotor.mdvr.direct.entity.IPCUpgradeEntity;
import com.prirotor.mdvr.direct.entity.IPCVersionEntity;
import com.prirotor.mdvr.direct.entity.RedEVEntity;
import com.prirotor.mdvr.direct.entity.TaskEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the enabled IP cameras with their versions. The checked ones are upgraded one device
 * task each; progress and results come back through the "taskManager" broadcast.
 */
public class FragmentIPCUpgradeDialog extends DialogFragment implements View.OnClickListener {
	private static final String TAG = "FragmentIPCUpgradeDialog";
	private static final boolean DEBUG = true;

	private final IProfilebiz mProfilebiz = new ProfileImpl();
	/**
	 * IPCUpgradeAdapter is built on this same list, so it is cleared and refilled in place and
	 * never replaced.
	 */
	private final List<IPCUpgradeEntity> mIPCUpgradeList = new ArrayList<IPCUpgradeEntity>();
	/** Running device task id to the camera it upgrades. */
	private final Map<Integer, IPCUpgradeEntity> mRunningTasks = new HashMap<Integer, IPCUpgradeEntity>();
	private IPCUpgradeAdapter mAdapter;
	private ListView mListView;
	private TextView mEmptyTextView;
	private ProgressBar mLoadingProgressBar;
	private Button mUpgradeButton;
	private QueryIPCTask mQueryIPCTask;

	private final BroadcastReceiver mProgressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!"taskManager".equals(intent.getAction())) {
				return;
			}
			TaskEntity task = (TaskEntity) intent.getSerializableExtra("intentTask");
			IPCUpgradeEntity entity = mRunningTasks.get(task.getTaskId());
			// Broadcasts for tasks this dialog did not start, or has already finished, find no
			// entry here and are ignored.
			if (entity == null) {
				return;
			}
			if (DEBUG) Log.d(TAG, "task " + task.getTaskId() + " progress=" + task.getProgress() + " error=" + task.getErrorCode());
			// Any nonzero error code, or progress of 100 or more, ends tracking and shows the
			// final code; e.g. progress 40 with error 0 keeps the row executing and shows "40%".
			if (task.getErrorCode() != 0 || task.getProgress() >= 100) {
				mRunningTasks.remove(task.getTaskId());
				showResult(entity, task.getErrorCode());
			} else {
				entity.setErrorCode(ErrorCode.EXECUTING.getCode());
				entity.setDescription(task.getProgress() + "%");
			}
			refresh();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts from onCreate to onDestroy, one pair per fragment instance, so
		// progress is still received while the dialog is being rebuilt.
		IntentFilter filter = new IntentFilter("taskManager");
		// The app broadcasts the progress to itself only.
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(mProgressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mProgressReceiver, filter);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_ipc_upgrade_dialog, null);
		mListView = (ListView) v.findViewById(R.id.ipc_upgrade_listview);
		mEmptyTextView = (TextView) v.findViewById(R.id.ipc_upgrade_empty_textview);
		mLoadingProgressBar = (ProgressBar) v.findViewById(R.id.ipc_upgrade_progressbar);
		mUpgradeButton = (Button) v.findViewById(R.id.ok_btn);
		mUpgradeButton.setOnClickListener(this);
		v.findViewById(R.id.cancel_btn).setOnClickListener(this);
		mAdapter = new IPCUpgradeAdapter(getActivity(), mIPCUpgradeList, getActivity().getLayoutInflater(), this);
		mListView.setAdapter(mAdapter);
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		updateUpgradeButton();
		mQueryIPCTask = new QueryIPCTask();
		// The query runs each time the dialog is built; onPostExecute clears the list before
		// adding its result, so a repeated query does not duplicate rows.
		mQueryIPCTask.executeOnExecutor(BaseBiz.getMultiExe());
		return dialog;
	}

	@Override
	public void onDestroy() {
		if (mQueryIPCTask != null) {
			mQueryIPCTask.cancel(true);
			mQueryIPCTask = null;
		}
		getActivity().unregisterReceiver(mProgressReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			for (IPCUpgradeEntity entity : mIPCUpgradeList) {
				// containsValue skips a camera whose upgrade is already tracked, so pressing OK
				// again does not start a second task for it.
				if (entity.isChecked() && !mRunningTasks.containsValue(entity)) {
					// The row shows the executing state at once, before the device has answered
					// the start request.
					entity.setErrorCode(ErrorCode.EXECUTING.getCode());
					entity.setDescription(getString(ErrorCode.parseCode(ErrorCode.EXECUTING.getCode())));
					new UpgradeIPCTask(entity).executeOnExecutor(BaseBiz.getMultiExe());
				}
			}
			refresh();
			break;
		case R.id.cancel_btn:
			dismiss();
			break;
		case R.id.ipc_upgrade_cb:
			// A row's check box was toggled.
			updateUpgradeButton();
			break;
		default:
			break;
		}
	}

	private void showResult(IPCUpgradeEntity entity, int errorCode) {
		entity.setErrorCode(errorCode);
		if (isAdded()) {
			entity.setDescription(getString(ErrorCode.parseCode(errorCode)));
		}
	}

	private void refresh() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		updateUpgradeButton();
	}

	private void updateUpgradeButton() {
		boolean anyChecked = false;
		for (IPCUpgradeEntity entity : mIPCUpgradeList) {
			// Checks every row; with an empty list the button stays disabled.
			anyChecked |= entity.isChecked();
		}
		mUpgradeButton.setEnabled(anyChecked);
	}

	/**
	 * Reads the remote device list and, for each enabled and bound camera, its version.
	 */
	private class QueryIPCTask extends AsyncTask<Void, Void, List<IPCUpgradeEntity>> {
		@Override
		protected void onPreExecute() {
			mLoadingProgressBar.setVisibility(View.VISIBLE);
			mEmptyTextView.setVisibility(View.GONE);
		}

		@Override
		protected List<IPCUpgradeEntity> doInBackground(Void... params) {
			List<IPCUpgradeEntity> entityList = new ArrayList<IPCUpgradeEntity>();
			List<RedEVEntity> redEvList = mProfilebiz.queryIPCList();
			if (redEvList == null) {
				return entityList;
			}
			// The loop stops early once onDestroy cancels the task. Index i becomes the camera's
			// channel, so channels follow positions in the device's list, not in the shown list:
			// if only entries 0 and 2 qualify, the rows get channels 0 and 2.
			for (int i = 0; i < redEvList.size() && !isCancelled(); i++) {
				RedEVEntity redEv = redEvList.get(i);
				if (redEv.getEn() == 1 && redEv.getLock() != -1) {
					IPCUpgradeEntity entity = new IPCUpgradeEntity();
					entity.setChannel(i);
					List<IPCVersionEntity> versions = mProfilebiz.queryIPCVersion(i);
					// Only the first version entry is used; when there is none, the current
					// version is left unset.
					if (versions != null && versions.size() > 0) {
						entity.setCurrentVerison(versions.get(0).getVersion());
					}
					entityList.add(entity);
				}
			}
			return entityList;
		}

		@Override
		protected void onPostExecute(List<IPCUpgradeEntity> result) {
			// Cleared first so that onDestroy does not cancel a task that has already finished.
			mQueryIPCTask = null;
			mLoadingProgressBar.setVisibility(View.GONE);
			mIPCUpgradeList.clear();
			mIPCUpgradeList.addAll(result);
			mEmptyTextView.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
			refresh();
		}
	}

	/**
	 * Starts the device's upgrade of one camera. A refused start is shown at once; an accepted
	 * one is followed through its task id.
	 */
	private class UpgradeIPCTask extends AsyncTask<Void, Void, Integer> {
		private final IPCUpgradeEntity mEntity;
		/**
		 * A one-element array passed to upgradeIPC as an output slot; its first element is read as
		 * the task id after a zero result.
		 */
		private final int[] mTaskId = new int[1];

		UpgradeIPCTask(IPCUpgradeEntity entity) {
			mEntity = entity;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return mProfilebiz.upgradeIPC(mEntity.getChannel(), mTaskId);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (DEBUG) Log.d(TAG, "upgradeIPC(" + mEntity.getChannel() + ")=" + result + " taskId=" + mTaskId[0]);
			// Zero means the device accepted the start, and the camera is tracked under its task
			// id until the receiver sees the task end; any other value is shown right away as an
			// error code.
			if (result == 0) {
				mRunningTasks.put(mTaskId[0], mEntity);
			} else {
				showResult(mEntity, result);
			}
			refresh();
		}
	}
}
