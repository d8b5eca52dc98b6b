/*
 * Records uncaught exceptions in a file with a time stamp and then passes them on. getInstance
 * returns the single handler. init must run with a context before any crash, because writeLog
 * reads mContext; it also keeps whatever default handler was there before. uncaughtException
 * writes the log and swallows any failure, so the kept handler always runs.
 */
package com.prirotor.mdvr.direct.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception to a log file under the app's files folder ("crash/"), then
 * hands it to the handler that was installed before, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * The single shared handler, created on the first call to getInstance.
     */
    private static CrashHandler sInstance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public void init(Context context) {
        // The application context is kept, so an activity passed in is not held for the life of
        // the process.
        mContext = context.getApplicationContext();
        // A second init does not store this handler as its own successor, which would make a crash
        // recurse forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            writeLog(thread, ex);
        } catch (Throwable t) {
            Log.e(TAG, "could not write the crash log", t);
        }
        // Null when no handler was installed before init; the crash then ends here after logging.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void writeLog(Thread thread, Throwable ex) throws Exception {
        // The external app folder is used when there is one, otherwise the internal files folder.
        File base = mContext.getExternalFilesDir(null);
        if (base == null) {
            base = mContext.getFilesDir();
        }
        File dir = new File(base, "crash");
        // If the folder cannot be made, the FileWriter below throws, and uncaughtException logs
        // that failure instead.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
        }
        Date now = new Date();
        // Names follow crash_yyyyMMdd_HHmmss.log; Locale.US keeps the digits ASCII whatever the
        // device language.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now);
        File file = new File(dir, "crash_" + stamp + ".log");
        PrintWriter pw = new PrintWriter(new FileWriter(file));
        try {
            pw.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            pw.println("thread: " + thread.getName());
            ex.printStackTrace(pw);
        } finally {
            pw.close();
        }
        Log.e(TAG, "crash written to " + file, ex);
    }
}
