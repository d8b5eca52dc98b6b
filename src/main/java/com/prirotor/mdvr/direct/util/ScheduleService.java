/*
 * The receiver and the periodic runnable share mRunningTaskIds: the receiver adds ids from
 * broadcasts, and the runnable polls TaskManager and sends each task again under the same action,
 * which this service's own receiver also hears. onCreate registers the receiver and schedules the
 * first poll. onDestroy removes both, so no poll runs once the service is gone.
 */
package com.prirotor.mdvr.direct.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.prirotor.mdvr.direct.entity.TaskEntity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Progress query service, run by MainActivity while a device is logged in. The device reports
 * task progress only when it changes, as "taskManager" broadcasts; this service remembers the
 * tasks that are still running, reads their latest state from TaskManager once a second and
 * broadcasts it again, so screens and notifications that came up after a report still catch up.
 * A task is dropped once it has finished (error code not 0, or progress 100) or has left
 * TaskManager.
 */
public class ScheduleService extends Service {

    private static final String TAG = "ScheduleService";
    private static final String ACTION_TASK = "taskManager";
    private static final String EXTRA_TASK = "intentTask";
    /**
     * The delay before the first poll and between later polls.
     */
    private static final long QUERY_PERIOD_MS = 1000;

    /** Touched only on the main thread: the receiver and the handler both run there. */
    private final Set<Integer> mRunningTaskIds = new HashSet<Integer>();
    private final Handler mHandler = new Handler();

    private final BroadcastReceiver mTaskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Tasks arrive as a serialized TaskEntity under EXTRA_TASK; anything else reads as
            // null and is ignored.
            TaskEntity task = (TaskEntity) intent.getSerializableExtra(EXTRA_TASK);
            if (task != null && !isFinished(task)) {
                // A set, so repeated reports of one task, this service's own re-sent broadcasts
                // included, keep a single entry.
                mRunningTaskIds.add(task.getTaskId());
            }
        }
    };

    private final Runnable mQueryRunnable = new Runnable() {
        @Override
        public void run() {
            // Removal through the iterator lets finished tasks leave the set during the walk. The
            // receiver cannot change the set meanwhile, because it runs on the same main thread
            // only after this runnable returns.
            Iterator<Integer> iterator = mRunningTaskIds.iterator();
            while (iterator.hasNext()) {
                TaskEntity task = TaskManager.queryProgressByTaskId(iterator.next());
                // A task that TaskManager no longer knows is dropped without a broadcast.
                if (task == null) {
                    iterator.remove();
                    continue;
                }
                // A finished task is removed, but its final state is still sent once below, so
                // listeners see the end; the receiver then skips it as finished.
                if (isFinished(task)) {
                    iterator.remove();
                }
                Intent intent = new Intent(ACTION_TASK);
                intent.putExtra(EXTRA_TASK, task);
                sendBroadcast(intent);
            }
            // Reposts itself, so polling continues, even with no tasks, until onDestroy removes
            // it.
            mHandler.postDelayed(this, QUERY_PERIOD_MS);
        }
    };

    private static boolean isFinished(TaskEntity task) {
        return task.getErrorCode() != 0 || task.getProgress() >= 100;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        IntentFilter filter = new IntentFilter(ACTION_TASK);
        // RECEIVER_NOT_EXPORTED exists from API 33; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            // The progress broadcasts come from this app only.
            registerReceiver(mTaskReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mTaskReceiver, filter);
        }
        mHandler.postDelayed(mQueryRunnable, QUERY_PERIOD_MS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not restarted by the system after being killed: MainActivity starts it again on login.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // The callbacks are removed first, so no poll sends a broadcast after teardown.
        mHandler.removeCallbacks(mQueryRunnable);
        unregisterReceiver(mTaskReceiver);
        mRunningTaskIds.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
