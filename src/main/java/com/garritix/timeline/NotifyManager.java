/*
 * Posts task progress through the system notification service. The task id is used as the
 * notification id, so each report replaces that task's previous notification. On API 26 and later,
 * a low-importance channel is created once and then reused. Every posted id goes into a static set
 * so removeNotify can cancel them all. Both methods are synchronized on the class, so two threads
 * never change the set at once.
 */
package com.garritix.timeline;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.prirotor.mdvr.direct.MyApp;

import java.util.HashSet;
import java.util.Set;

/**
 * One status-bar notification per device task (export, download, upgrade), keyed by task id and
 * updated with each progress report. A running task shows an ongoing progress bar; a finished one
 * (error code not 0, or progress 100) shows its result and can be swiped away.
 */
public class NotifyManager {

    private static final String CHANNEL_ID = "task_progress";

    /** Ids with a notification posted, so removeNotify can take them all down. */
    private static final Set<Integer> sTaskIds = new HashSet<Integer>();

    /**
     * Posts or updates the notification of taskId. message is the readable state of errorCode.
     * Does nothing before the application has been created.
     */
    public static synchronized void setProgress(int taskId, int progress, String message, int errorCode) {
        Context context = MyApp.newInstance();
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Example: errorCode 0 with progress 40 is still running. errorCode 3 at progress 40, or
        // errorCode 0 at progress 100, both count as finished.
        boolean finished = errorCode != 0 || progress >= 100;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getApplicationInfo().loadLabel(context.getPackageManager()),
                        NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // A finished notification is not ongoing and closes when tapped. setOnlyAlertOnce keeps
        // repeated updates of the same id from alerting again.
        builder.setSmallIcon(finished ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message + " " + progress + "%")
                .setOngoing(!finished)
                .setAutoCancel(finished)
                .setOnlyAlertOnce(true);
        // No bar is shown for a finished task, so the result text stands alone.
        if (!finished) {
            builder.setProgress(100, progress, false);
        }
        manager.notify(taskId, builder.build());
        sTaskIds.add(taskId);
    }

    /**
     * Removes every task notification posted by setProgress.
     */
    public static synchronized void removeNotify() {
        Context context = MyApp.newInstance();
        if (context != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                for (Integer taskId : sTaskIds) {
                    manager.cancel(taskId);
                }
            }
        }
        // The ids are forgotten even when no context or manager was available to cancel them.
        sTaskIds.clear();
    }
}
