/*
 * Connects to a recorder device. It normalizes the IP, reads the phone's MAC address and calls
 * mDvrNet.GetDeviceHandle, then hands mDvrNet to MyApp for use elsewhere in the app. logout closes
 * that device handle.
 */
package com.prirotor.mdvr.direct.biz;

import android.util.Log;

import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.util.WifiUitl;

import java.util.Arrays;
import java.util.Map;

/**
 * 用户登录接口的实现。
 */
public class LoginBizImpl implements ILoginBiz {

    private static final String TAG = "LoginBizImpl";

    private final static boolean DEBUG = true;

    private MyApp mMyApp;

    public LoginBizImpl() {
        mMyApp = MyApp.newInstance();
    }

    /**
     * 登录方法的实现，IP 各段去掉前导零后再连接。
     */
    @Override
    public Map<String, Object> login(String ip, int port, String userName, String password) {

        if (DEBUG) Log.d(TAG, "login(" + ip + "," + port + "," + userName + ",***)");

        // Needs a dotted address with at least four numeric parts. Fewer parts throw
        // ArrayIndexOutOfBoundsException, a non-numeric part throws NumberFormatException, and
        // parts after the fourth are dropped.
        String[] tempIpAddr = ip.split("\\.");

        if (DEBUG) Log.d(TAG, Arrays.asList(tempIpAddr).toString());

        StringBuilder sb = new StringBuilder();

        sb.append(Integer.valueOf(tempIpAddr[0])).append(".")
                .append(Integer.valueOf(tempIpAddr[1])).append(".")
                .append(Integer.valueOf(tempIpAddr[2])).append(".")
                .append(Integer.valueOf(tempIpAddr[3]));

        String macAddr = WifiUitl.getMac();

        // 初始化并连接设备
        Map<String, Object> result = mDvrNet.GetDeviceHandle(sb.toString(), port,
                 userName, password, macAddr);

        // The handle is stored whatever the result map holds, so a failed connect also reaches
        // MyApp.
        mMyApp.setmDvrNet(mDvrNet);

        if (DEBUG) Log.d(TAG, "result=" + result);

        return result;
    }

    /**
     * 注销方法的实现。
     */
    @Override
    public void logout() {

        if (DEBUG) Log.d(TAG, "logout()");

        // With no handle, logout does nothing.
        if (mDvrNet != null) {
            mDvrNet.CloseDeviceHandle();
        }

        if (DEBUG) Log.d(TAG, "logout(void)");
    }
}
