/*
 * Runs the X5 web core setup once per start on the IntentService worker thread; the service stops
 * itself after onHandleIntent returns, and the callbacks only log the outcome.
 */
package com.prirotor.mdvr.direct;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

/**
 * Started by MyApp.onCreate so that loading the X5 web core, which the preferences page's WebView
 * uses, runs on this service's worker thread instead of delaying the application start.
 */
public class PreLoadX5Service extends IntentService {

    private static final String TAG = "PreLoadX5Service";

    public PreLoadX5Service() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Shared by both calls below and does no work beyond logging, so neither call waits on it.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            // true: the X5 core loaded; false: it failed and WebViews fall back to the system core.
            @Override
            public void onViewInitFinished(boolean success) {
                Log.d(TAG, "onViewInitFinished is " + success);
            }

            @Override
            public void onCoreInitFinished() {
                Log.d(TAG, "onCoreInitFinished");
            }
        };
        // Both calls take the application context and the same callback, so their results appear
        // under one log tag.
        QbSdk.initX5Environment(getApplicationContext(), cb);
        QbSdk.preInit(getApplicationContext(), cb);
    }
}
