/*
 * Tests the main screen after a full login, with Recorder.instance and IBaseBiz.mDvrNet as the
 * objects the tests set up and query. It covers pushes kept during login, tabs and menu rows,
 * logout, a backup task's progress, and the reaction to Wi-Fi changes. Each test starts from
 * cleared preferences, logs in through login and then clicks views directly. Because the app
 * updates its views from posted or background work, the tests flush the main looper or poll with
 * AppTestSupport.waitFor. Tear-down resets AppTestSupport so the next login starts fresh.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dvr.net.Recorder;
import com.garritix.video.view.IBaseBiz;
import com.garritix.video.view.RecordStatusEntity;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.fragment.FragmentAboutDialog;
import com.prirotor.mdvr.direct.fragment.FragmentCommonDialog;
import com.prirotor.mdvr.direct.fragment.FragmentExitLoadingDialog;
import com.prirotor.mdvr.direct.fragment.FragmentLivePreview;
import com.prirotor.mdvr.direct.fragment.FragmentPlayback;
import com.prirotor.mdvr.direct.fragment.FragmentPreferences;
import com.prirotor.mdvr.direct.fragment.FragmentProfile;
import com.prirotor.mdvr.direct.fragment.FragmentUpgradeLoadingDialog;
import com.prirotor.mdvr.direct.fragment.FragmentWifiSearch;
import com.ralvebex.mdvr.direct.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/**
 * Jobs 6-10: pushes during login, main screen, logout, task progress, keeping the link. Native
 * graphics: the live preview page copies RGB_565 bitmaps, which the legacy graphics cannot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainJobsTest {

    /**
     * Shadow of the system WifiManager; it seeds the connection info and reads back the networks
     * the app enables or adds.
     */
    private ShadowWifiManager wifi;

    @Before
    public void setUp() throws Exception {
        // Clears the preferences singleton so settings saved by an earlier test cannot change this
        // one.
        WifiJobsTest.clearPreferencesSingleton();
        wifi = shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE));
        // Set before any login, so every task started in this class uses this step value.
        Recorder.instance.taskStepMillis = 50;
    }

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    private static MainActivity login() {
        return AppTestSupport.login("192.168.1.1", "admin", "admin");
    }

    /**
     * Pending transactions are flushed first so fragments just committed by a click are counted.
     * The method returns the first added instance of type, or null when there is none.
     */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static Fragment container(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens the action bar's "more" menu and presses one of its rows. */
    private static void menu(MainActivity main, int row) {
        main.findViewById(R.id.ab_more_imageview).performClick();
        // The popup is found as the latest one the shadow application recorded, so the "more"
        // click must come first.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(row).performClick();
        // Idling runs the work posted by the row's click before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 6
    @Test
    public void recorderPushesDuringLoginAreKept() throws Exception {
        MainActivity main = login();
        final MyApp app = (MyApp) main.getApplication();
        // Both values arrive asynchronously after login, so the test waits until both are set
        // before reading either.
        AppTestSupport.waitFor(() -> app.getDevVerifyJsonString() != null && app.getRecordStatusEntity() != null);

        File fault = new File(Constant.SAVE_FAULT_FILES_PATH, "Previous_Fault.txt");
        // The fault file holds the verify JSON as MIME Base64; decoding it as UTF-8 must give
        // exactly the string the app kept.
        assertEquals(app.getDevVerifyJsonString(), new String(
                Base64.getMimeDecoder().decode(Files.readAllBytes(fault.toPath())), StandardCharsets.UTF_8));
        assertTrue(app.getDevVerifyJsonString().startsWith("{"));
        RecordStatusEntity status = app.getRecordStatusEntity();
        // The kept status mirrors the recorder's masks: rev comes from recordingMask and mt comes
        // from alarmMask.
        assertEquals(Recorder.instance.recordingMask, status.getRev());
        assertEquals(Recorder.instance.alarmMask, status.getMt());
    }

    // Job 7
    @Test
    public void mainScreenTabsEssidHelpAndAbout() {
        MainActivity main = login();
        assertTrue(container(main) instanceof FragmentProfile);
        main.findViewById(R.id.preview_linearLayout).performClick();
        // Reference equality checks that the tab's fragment is the one now in the container, not
        // merely one that is added somewhere.
        assertTrue(shown(main, FragmentLivePreview.class) == container(main));
        main.findViewById(R.id.playback_linearLayout).performClick();
        assertTrue(shown(main, FragmentPlayback.class) == container(main));
        main.findViewById(R.id.params_linearLayout).performClick();
        assertTrue(shown(main, FragmentPreferences.class) == container(main));
        main.findViewById(R.id.profile_linearLayout).performClick();
        assertTrue(shown(main, FragmentProfile.class) == container(main));

        // Advancing the looper by one second lets the delayed update of the ESSID label run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("REC01", ((TextView) main.findViewById(R.id.essid_textview)).getText().toString());

        menu(main, R.id.help_linearLayout);
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Building HelpActivity from the captured intent proves the intent can really start that
        // screen.
        assertNotNull(Robolectric.buildActivity(HelpActivity.class, help).setup().get().getWindow());

        menu(main, R.id.about_linearLayout);
        FragmentAboutDialog about = shown(main, FragmentAboutDialog.class);
        assertTrue(about.getDialog().isShowing());
    }

    // Job 8
    @Test
    public void logoutConfirmsClosesHandleAndReturnsToWifiScreen() {
        MainActivity main = login();
        final MyApp app = (MyApp) main.getApplication();
        AppTestSupport.waitFor(() -> app.getDevVerifyJsonString() != null);

        menu(main, R.id.logout_linearLayout);
        FragmentCommonDialog confirm = shown(main, FragmentCommonDialog.class);
        // OK on the confirm dialog starts the logout; idling lets the exit loading dialog appear
        // before the check.
        confirm.getDialog().findViewById(R.id.common_ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(main, FragmentExitLoadingDialog.class));
        // Logout finishes the main screen asynchronously, so the test polls isFinishing.
        AppTestSupport.waitFor(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WifiListActivity.class.getName(), next.getComponent().getClassName());

        // Destroys the activity AppTestSupport opened last. The test then polls until
        // SetTalkbackTesting answers -1, which it takes as the closed handle.
        AppTestSupport.opened.pause().stop().destroy();
        AppTestSupport.waitFor(() -> IBaseBiz.mDvrNet.SetTalkbackTesting(0) == -1);
        // Logout also clears the verify JSON kept on the application.
        assertNull(app.getDevVerifyJsonString());
        WifiListActivity wifiScreen = Robolectric.buildActivity(WifiListActivity.class, next).setup().get();
        assertTrue(wifiScreen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentWifiSearch);
    }

    // Job 9
    @Test
    public void taskProgressReachesPlaybackLabelAndNotification() {
        MainActivity main = login();
        main.findViewById(R.id.playback_linearLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.playback_backup_button).performClick();
        final ProgressBar bar = (ProgressBar) main.findViewById(R.id.playback_task_progressbar);
        // Progress moves in background steps, so the test polls until the bar reads 100.
        AppTestSupport.waitFor(() -> bar.getProgress() == 100);

        String done = main.getString(R.string.EXECUTION_SUCCESS);
        String label = ((TextView) main.findViewById(R.id.playback_task_status_textview)).getText().toString();
        // The label starts with the task name and ends with the success text; the label itself is
        // the failure message.
        assertTrue(label, label.startsWith("Backup") && label.endsWith(done));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The notification text is the success string, a space and the percentage.
        assertEquals(done + " 100%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * The phone joins ssid (null: hidden from an app without the location permission); since
     * Android 9 the broadcast carries no EXTRA_WIFI_INFO.
     */
    private void networkState(MainActivity main, NetworkInfo.DetailedState state, String ssid) {
        // The coarse state follows the detailed one: CONNECTED maps to CONNECTED, and any other
        // state maps to DISCONNECTED.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // With a null ssid the WifiInfo keeps its default SSID, as an app without location
        // permission would see.
        if (ssid != null) {
            shadowOf(wifiInfo).setSSID(ssid);
        }
        wifi.setConnectionInfo(wifiInfo);
        main.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Idling delivers the broadcast to the app's receivers before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Job 10
    @Test
    public void keepsTheLinkToTheRecorderAndItsHeartbeat() {
        MainActivity main = login();
        final WifiManager manager = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
        // Waits until the app has enabled a network, then removes it, so a later re-add shows up
        // as a fresh configuration.
        AppTestSupport.waitFor(() -> wifi.getLastEnabledNetwork() != null);
        manager.removeNetwork(wifi.getLastEnabledNetwork().first);

        networkState(main, NetworkInfo.DetailedState.CONNECTED, AppTestSupport.SSID);
        // Joining the recorder's own network, or one whose name is hidden, leaves nothing
        // configured.
        assertTrue(manager.getConfiguredNetworks().isEmpty());
        networkState(main, NetworkInfo.DetailedState.CONNECTED, null);
        assertTrue(manager.getConfiguredNetworks().isEmpty());

        // Joining another network makes the app add the recorder's network back with its quoted
        // SSID and key, and enable it.
        networkState(main, NetworkInfo.DetailedState.CONNECTED, "HOME-NET");
        int rejoined = wifi.getLastEnabledNetwork().first;
        assertEquals(1, manager.getConfiguredNetworks().size());
        assertEquals("\"" + AppTestSupport.SSID + "\"", wifi.getWifiConfiguration(rejoined).SSID);
        assertEquals("\"11111111\"", wifi.getWifiConfiguration(rejoined).preSharedKey);

        main.showUpgradeLoadingDialog();
        shadowOf(Looper.getMainLooper()).idle();
        final DialogFragment upgrade = shown(main, FragmentUpgradeLoadingDialog.class);
        assertNotNull(upgrade);
        IBaseBiz.mDvrNet.SetControlDevCmd(0);
        // Both the connect status reaching 2 and the removal of the upgrade dialog happen
        // asynchronously after the control command, so the test polls for the pair.
        AppTestSupport.waitFor(() -> main.getmConnectStatus() == 2 && !upgrade.isAdded());
    }
}
