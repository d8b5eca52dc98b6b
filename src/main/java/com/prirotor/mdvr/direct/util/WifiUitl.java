/*
 * Wraps one WifiManager held in a static field, set by the caller or else fetched from the
 * application on first use. It covers scanning, signal levels, joining a network and reading
 * addresses. Joining goes through createWifiConfiguration, addNetWork and connect, while
 * isConfiguration, disableNetwork and removeConfiguration deal with an entry already saved for the
 * same SSID. Both isNetworkAvailable methods make a real HTTP request and can block the calling
 * thread for several seconds.
 */
package com.prirotor.mdvr.direct.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.prirotor.mdvr.direct.MyApp;

import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/**
 * Wi-Fi helpers on one WifiManager: scanning, joining the recorder's network, and its gateway
 * (the recorder's address).
 */
public class WifiUitl {

    private static final String TAG = "WifiUitl";
    private static final int TIMEOUT_MS = 5000;

    private static WifiManager mWifiManager;

    public enum WifiCipherType {
        WIFICIPHER_NOPASS, WIFICIPHER_WEP, WIFICIPHER_WPA
    }

    public static void setmWifiManager(WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    /** The manager set by the caller, else the application's. */
    private static WifiManager manager() {
        // The application's manager is looked up once and cached in the same field that
        // setmWifiManager writes, so a later setmWifiManager call replaces it.
        if (mWifiManager == null && MyApp.newInstance() != null) {
            mWifiManager = (WifiManager) MyApp.newInstance().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
        }
        return mWifiManager;
    }

    public static void enableWifiNetwork() {
        if (!manager().isWifiEnabled()) {
            manager().setWifiEnabled(true);
        }
    }

    public static boolean startStan() {
        return manager().startScan();
    }

    public static List<ScanResult> getScanResults() {
        return manager().getScanResults();
    }

    /** Maps an RSSI onto 0 .. numLevels - 1. */
    public static int getSignalNumsLevel(int rssi, int numLevels) {
        // Example with numLevels 4: a strong RSSI such as -50 maps to 3, and a weak one such as
        // -100 maps to 0.
        return WifiManager.calculateSignalLevel(rssi, numLevels);
    }

    /** The gateway of the joined network as "a.b.c.d". */
    public static String getGateway() {
        DhcpInfo dhcpInfo = manager().getDhcpInfo();
        int ip = dhcpInfo == null ? 0 : dhcpInfo.gateway;
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /** The phone's Wi-Fi MAC address, "AA:BB:CC:DD:EE:FF". */
    public static String getMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                // Only the wlan0 interface that has a hardware address is formatted; every other
                // interface is skipped.
                if (!"wlan0".equalsIgnoreCase(nif.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X prints a negative byte as its unsigned value, so -1 becomes "FF" and
                    // every octet has two digits.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            Log.w(TAG, "getMac: " + e);
        }
        // Reached when no wlan0 address was found or listing the interfaces threw; the address
        // then comes from the connection info, or "" when there is none.
        WifiInfo info = manager() == null ? null : manager().getConnectionInfo();
        return info == null ? "" : info.getMacAddress();
    }

    public static void disconnect() {
        manager().disconnect();
    }

    public static void reconnect() {
        manager().reconnect();
    }

    /** @return the saved configuration for ssid, or null */
    public static WifiConfiguration isConfiguration(String ssid) {
        List<WifiConfiguration> configs = manager().getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                // Saved configurations keep the SSID in double quotes, the form
                // createWifiConfiguration writes, so the quotes are added before comparing.
                if (("\"" + ssid + "\"").equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    public static void disableNetwork(int netId) {
        manager().disableNetwork(netId);
    }

    public static void removeConfiguration(int netId) {
        manager().removeNetwork(netId);
    }

    public static WifiConfiguration createWifiConfiguration(String ssid, String password, WifiCipherType type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            // Quoting the key marks it as a text passphrase rather than a hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if (type == WifiCipherType.WIFICIPHER_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return config;
    }

    /** @return the new network id, -1 on failure */
    public static int addNetWork(WifiConfiguration config) {
        return manager().addNetwork(config);
    }

    public static boolean saveConfiguration() {
        return manager().saveConfiguration();
    }

    /** Joins netId, disabling the other networks. */
    public static boolean connect(int netId) {
        // The -1 that addNetWork returns on failure is rejected before it reaches the manager.
        return netId != -1 && manager().enableNetwork(netId, true);
    }

    /** True when url answers an HTTP GET with a status below 400. */
    public static boolean isNetworkAvailable(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // getResponseCode sends the default GET and returns -1 when the reply is not valid
            // HTTP, which the lower bound rejects; any status from 1 to 399 counts as available.
            return code > 0 && code < 400;
        } catch (Exception e) {
            Log.w(TAG, "isNetworkAvailable(" + url + "): " + e);
            return false;
        } finally {
            if (conn != null) {
                // Closes the connection whether the request succeeded, failed or threw.
                conn.disconnect();
            }
        }
    }

    /** As isNetworkAvailable(url), after checking that the phone has a connected network. */
    public static boolean isNetworkAvailable(Context context, String url) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Without an active, connected network the HTTP request is skipped and false is returned
        // at once.
        return info != null && info.isConnected() && isNetworkAvailable(url);
    }
}
