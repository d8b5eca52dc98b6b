/*
 * Keeps the maintenance app's settings in one private SharedPreferences file, reached through a
 * lazily created singleton. Every setter writes with apply, so the getters see the new value at
 * once while the disk write happens in the background. Strings read back as "" and the upload way
 * as 0 when never saved. The task list is the only value stored as Gson JSON, and its getter is
 * the only one that can return null.
 */
package com.prirotor.mdvr.direct.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirotor.mdvr.direct.entity.TaskInfo;

import java.util.List;

/**
 * Maintenance settings kept across runs: staff login, platform server address, maintenance start
 * time, upload way and the list of unsent maintenance files (stored as JSON).
 */
public class SharedPreferencesUtil {

    private static final String PREFS_NAME = "maintain";
    private static final String KEY_STAFF_NAME = "staffName";
    private static final String KEY_STAFF_PWD = "staffPwd";
    private static final String KEY_LOGIN = "isLogin";
    private static final String KEY_SERVER_IP = "serverIp";
    private static final String KEY_SERVER_PORT = "serverPort";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_START_FORMAT_TIME = "startFormatTime";
    private static final String KEY_UPLOAD_WAY = "upLoadWay";
    private static final String KEY_TASK_INFOS = "taskInfos";

    private static SharedPreferencesUtil sInstance;

    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    private SharedPreferencesUtil(Context context) {
        // Binding to the application context lets the singleton outlive whichever component first
        // asked for it, without holding that component.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads calling first at the same moment cannot each build an instance;
     * later calls ignore their context argument.
     */
    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesUtil(context);
        }
        return sInstance;
    }

    private void putString(String key, String value) {
        // Every string setter goes through here; a null value removes the key, as
        // SharedPreferences.Editor.putString does with null.
        mPrefs.edit().putString(key, value).apply();
    }

    public String getMainTainStaffName() {
        return mPrefs.getString(KEY_STAFF_NAME, "");
    }

    public void setMainTainStaffName(String name) {
        putString(KEY_STAFF_NAME, name);
    }

    public String getMainTainStaffPwd() {
        return mPrefs.getString(KEY_STAFF_PWD, "");
    }

    public void setMainTainStaffPwd(String pwd) {
        putString(KEY_STAFF_PWD, pwd);
    }

    public boolean isLogin() {
        return mPrefs.getBoolean(KEY_LOGIN, false);
    }

    public void setLogin(boolean isLogin) {
        mPrefs.edit().putBoolean(KEY_LOGIN, isLogin).apply();
    }

    public String getServerIP() {
        return mPrefs.getString(KEY_SERVER_IP, "");
    }

    public void setServerIP(String ip) {
        putString(KEY_SERVER_IP, ip);
    }

    public String getServerPort() {
        return mPrefs.getString(KEY_SERVER_PORT, "");
    }

    public void setServerPort(String port) {
        putString(KEY_SERVER_PORT, port);
    }

    /** Start of the maintenance session, "yyyyMMddHHmmss". */
    public String getStartTime() {
        return mPrefs.getString(KEY_START_TIME, "");
    }

    public void setStartTime(String time) {
        putString(KEY_START_TIME, time);
    }

    /** Start of the maintenance session, "yyyy-MM-dd HH:mm:ss". */
    public String getStartFormatTime() {
        return mPrefs.getString(KEY_START_FORMAT_TIME, "");
    }

    public void setStartFormatTime(String time) {
        putString(KEY_START_FORMAT_TIME, time);
    }

    /** 0 device, 1 platform, 2 export for easy check. */
    public int getUpLoadWay() {
        // A way that was never saved reads as 0, the device choice.
        return mPrefs.getInt(KEY_UPLOAD_WAY, 0);
    }

    public void setUpLoadWay(int way) {
        mPrefs.edit().putInt(KEY_UPLOAD_WAY, way).apply();
    }

    /** @return the saved list, or null when none was saved */
    public List<TaskInfo> getTaskInfosList() {
        String json = mPrefs.getString(KEY_TASK_INFOS, null);
        if (json == null) {
            return null;
        }
        // The anonymous TypeToken subclass carries the generic type List<TaskInfo>, so Gson builds
        // TaskInfo elements rather than maps.
        return mGson.fromJson(json, new TypeToken<List<TaskInfo>>() {
        }.getType());
    }

    public void putTaskInfosList(List<TaskInfo> taskInfos) {
        // Saving null removes the key, so a later getTaskInfosList returns null rather than an
        // empty list; an empty list is stored as "[]" and reads back empty.
        putString(KEY_TASK_INFOS, taskInfos == null ? null : mGson.toJson(taskInfos));
    }
}
