/*
 * Drives WifiListActivity through Robolectric, with shadowed Wi-Fi and location services standing
 * in for the phone's radios. setUp clears the preferences singleton, grabs the Wi-Fi shadow and
 * turns location on; tearDown puts the static signal level back and resets AppTestSupport. scan()
 * builds fake scan results, startAndWaitForList and waitForRows poll until the list fragment has
 * drawn rows, and pendingTask stores an upload task that makes joining a network show a warning
 * first. The tests then walk through startup, scanning and refreshing, joining and gateway
 * fill-in, and state saving.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.entity.TaskInfo;
import com.prirotor.mdvr.direct.fragment.FragmentCommonDialog;
import com.prirotor.mdvr.direct.fragment.FragmentLoginDevice;
import com.prirotor.mdvr.direct.fragment.FragmentWifiList;
import com.prirotor.mdvr.direct.fragment.FragmentWifiSearch;
import com.prirotor.mdvr.direct.util.CrashHandler;
import com.prirotor.mdvr.direct.util.SharedPreferencesUtil;
import com.ralvebex.mdvr.direct.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/** Jobs 1-3: start, find the recorder's Wi-Fi, join it; and the Wi-Fi list's saved state and icons. */
@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {

    /**
     * Shadow of this application's WifiManager, fetched again in every setUp; tests feed scan
     * results and DHCP info into it and read the enabled network back from it.
     */
    private ShadowWifiManager wifi;

    @Before
    public void setUp() throws Exception {
        // This has to run before anything calls SharedPreferencesUtil.getInstance, or the old
        // instance bound to a previous test's application would be reused.
        clearPreferencesSingleton();
        Context app = RuntimeEnvironment.getApplication();
        wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        // Location is on by default; the Job 2 test turns it off to get the GPS prompt.
        locationOn(true);
    }

    @After
    public void tearDown() {
        // The signal level is static on the shadow, so a test that lowers it would change the
        // icons in every later test unless it is set back to 100%.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        AppTestSupport.reset();
    }

    /** The preferences helper keeps one instance per process; each test has a new application. */
    static void clearPreferencesSingleton() throws Exception {
        // Clears the private static field "sInstance" by reflection; if that field is renamed,
        // every test fails in setUp with NoSuchFieldException.
        Field field = SharedPreferencesUtil.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Every fake network has the same BSSID, WPA2 capabilities and level; only the SSID differs
     * between them.
     */
    static ScanResult scan(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:55";
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = -50;
        return result;
    }

    private static void locationOn(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Starts the launcher and waits until the search screen hands over to the list. */
    static ListView startAndWaitForList(ActivityController<WifiListActivity> controller) {
        return waitForRows(controller.setup().get());
    }

    /**
     * The wait needs both conditions because the list fragment can be in place before its adapter
     * has produced any rows; the view is looked up again after the wait.
     */
    static ListView waitForRows(final WifiListActivity activity) {
        AppTestSupport.waitFor(() -> current(activity) instanceof FragmentWifiList
                && ((ListView) activity.findViewById(R.id.wifi_list_view)).getChildCount() > 0);
        return (ListView) activity.findViewById(R.id.wifi_list_view);
    }

    static Fragment current(WifiListActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String rowText(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.wifi_ssid_tv)).getText().toString();
    }

    /**
     * Returns the resource id the row's drawable was inflated from, or 0 when there is no
     * drawable, so callers can compare it with R.drawable ids.
     */
    private static int rowIcon(ListView list, int row) {
        ImageView icon = (ImageView) list.getChildAt(row).findViewById(R.id.wifi_signal_iv);
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Writes a maintenance record file and stores its pending upload task. */
    static TaskInfo pendingTask(String fileName) throws Exception {
        // mkdirs does nothing if the directory already exists; the 20000 bytes of 'x' only make
        // the file non-empty, and their content is never checked.
        File dir = new File(Constant.SAVE_LAST_FILES_PATH);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            byte[] data = new byte[20000];
            Arrays.fill(data, (byte) 'x');
            out.write(data);
        }
        TaskInfo task = new TaskInfo();
        task.setUserName("tech1");
        task.setMainTainTime("2026-12-15 10:00:00");
        task.setFilePath(fileName);
        // The task keeps just the bare file name, and this single-item list is stored as the whole
        // saved task list.
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication())
                .putTaskInfosList(Collections.singletonList(task));
        return task;
    }

    // Job 1
    @Test
    public void startShowsSearchScreenWithCrashHandlerAndX5Preload() {
        // The first service the application started must be PreLoadX5Service; the manifest query
        // proves the service is also declared, so a real start would resolve.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PreLoadX5Service.class.getName(), service.getComponent().getClassName());
        assertEquals(1, RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(service, 0).size());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        WifiListActivity activity = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        assertTrue(current(activity) instanceof FragmentWifiSearch);
        assertNotNull(activity.findViewById(R.id.wifi_search_iv));
    }

    // Job 2
    @Test
    public void findListsRecorderNetworksAndRefreshScansAgain() {
        // With location off, the app asks for GPS; the scan has one recorder network and one
        // ordinary network.
        locationOn(false);
        wifi.setScanResults(Arrays.asList(scan("ST-REC01"), scan("HOME-NET")));
        ActivityController<WifiListActivity> controller = Robolectric.buildActivity(WifiListActivity.class);
        ListView list = startAndWaitForList(controller);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wifi_get_gps_dialog_title),
                shadowOf(prompt).getTitle().toString());

        // Only the "ST-" network is listed, and its row drops the prefix: "ST-REC01" becomes
        // "REC01", while HOME-NET is left out. At the default 100% signal the row shows the
        // full-strength icon.
        assertEquals(1, list.getChildCount());
        assertEquals("REC01", rowText(list, 0));
        assertEquals(R.drawable.wifi_signal_selected_100_of_100, rowIcon(list, 0));

        locationOn(true);
        wifi.setScanResults(Arrays.asList(scan("ST-REC01"), scan("ST-REC02")));
        // The refresh button is outside the ListView, so it is found through the root view; a
        // refresh goes back to the search screen before the list appears again.
        list.getRootView().findViewById(R.id.wifi_list_refresh_btn).performClick();
        final WifiListActivity activity = controller.get();
        // Waiting for the search fragment first keeps waitForRows from returning at once with the
        // old list that still has rows.
        AppTestSupport.waitFor(() -> current(activity) instanceof FragmentWifiSearch);
        list = waitForRows(activity);
        assertEquals(2, list.getChildCount());
        assertEquals("REC02", rowText(list, 1));
    }

    // Job 3
    @Test
    public void joinWarnsAboutPendingUploadsThenJoinsAndFillsGateway() throws Exception {
        pendingTask("record1.xls");
        wifi.setScanResults(Collections.singletonList(scan("ST-REC01")));
        ActivityController<WifiListActivity> controller = Robolectric.buildActivity(WifiListActivity.class);
        ListView list = startAndWaitForList(controller);
        final WifiListActivity activity = controller.get();

        // Clicking the only row starts a join; because pendingTask stored an unsent task, the
        // warning dialog tagged "showDialog" comes up first.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("showDialog") != null);
        FragmentCommonDialog warning = (FragmentCommonDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("showDialog");
        // OK on the warning goes on with the join despite the pending upload.
        warning.getDialog().findViewById(R.id.common_ok_btn).performClick();
        final String connecting = activity.getString(R.string.wifi_connecting_to) + "REC01";
        AppTestSupport.waitFor(() -> current(activity) instanceof FragmentLoginDevice
                && connecting.equals(((TextView) activity.findViewById(R.id.wifi_connect_state)).getText().toString()));

        // getLastEnabledNetwork().first is the network id. The stored SSID and key are wrapped in
        // quotes, as WifiConfiguration needs, and the key is the app's fixed recorder password.
        WifiConfiguration joined = wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
        assertEquals("\"ST-REC01\"", joined.SSID);
        assertEquals("\"11111111\"", joined.preSharedKey);
        // Login stays disabled until a connected broadcast arrives.
        assertFalse(activity.findViewById(R.id.login_device_btn).isEnabled());

        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = (1 << 24) | (1 << 16) | (168 << 8) | 192;
        wifi.setDhcpInfo(dhcp);
        // After the connected broadcast, the login page fills device_ip from the gateway, enables
        // login and switches the status text to "connected".
        AppTestSupport.broadcastConnected(activity);
        assertEquals("192.168.1.1", ((EditText) activity.findViewById(R.id.device_ip)).getText().toString());
        assertTrue(activity.findViewById(R.id.login_device_btn).isEnabled());
        assertEquals(activity.getString(R.string.wifi_connected_to) + "REC01",
                ((TextView) activity.findViewById(R.id.wifi_connect_state)).getText().toString());
    }

    /** The list's state goes through a Parcel as the system saves it; a recycled row gets the weak icon. */
    @Test
    public void wifiListSavesItsStateAndRedrawsWeakSignal() {
        wifi.setScanResults(Collections.singletonList(scan("ST-REC01")));
        ActivityController<WifiListActivity> controller = Robolectric.buildActivity(WifiListActivity.class);
        ListView list = startAndWaitForList(controller);
        assertEquals(R.drawable.wifi_signal_selected_100_of_100, rowIcon(list, 0));

        // At 0% signal the same row must move to the weakest icon; the scan broadcast makes the
        // list draw its existing row again.
        ShadowWifiManager.setSignalLevelInPercent(0f);
        controller.get().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The condition is true at once, so this just gives AppTestSupport's waiting one turn to
        // handle the broadcast before the icon is read.
        AppTestSupport.waitFor(() -> true);
        // Even 0% maps to the 25-of-100 drawable, not to an empty icon.
        assertEquals(R.drawable.wifi_signal_selected_25_of_100, rowIcon(list, 0));

        Bundle state = new Bundle();
        // The lifecycle steps go in their real order (pause, save, stop), so the state is saved
        // the way the system saves it.
        controller.pause().saveInstanceState(state).stop();
        // Passing the Bundle through a Parcel keeps only what really parcels; setDataPosition(0)
        // rewinds so the read starts at the beginning.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without the app's class loader, the parceled ScanResult and fragment state could not be
        // read back out of the Bundle.
        restored.setClassLoader(WifiListActivity.class.getClassLoader());
        parcel.recycle();
        controller.destroy();

        // An empty scan means the restored row can only come from the saved state, not from a
        // fresh scan.
        wifi.setScanResults(Collections.<ScanResult>emptyList());
        WifiListActivity again = Robolectric.buildActivity(WifiListActivity.class).setup(restored).get();
        assertTrue(current(again) instanceof FragmentWifiList);
        ListView restoredList = (ListView) again.findViewById(R.id.wifi_list_view);
        assertEquals(1, restoredList.getAdapter().getCount());
        // The adapter item keeps the full SSID, although the row text drops the "ST-" prefix.
        assertEquals("ST-REC01", ((ScanResult) restoredList.getAdapter().getItem(0)).SSID);
    }
}
