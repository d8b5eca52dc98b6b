/*
 * Helpers for Robolectric tests that drive the app through its real login path and then inspect
 * what it shows. login builds the launcher, opens the login fragment for SSID, sends a Wi-Fi
 * connected broadcast, submits the form, waits until the launcher finishes and builds MainActivity
 * from the intent it started. Every controller it builds goes into STARTED, and reset destroys
 * them, closes the device handle and resets Recorder.instance. routeRecorderWeb swaps the JVM-wide
 * proxy selector and must be paired with restoreRecorderWeb.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dvr.net.Recorder;
import com.garritix.video.view.IBaseBiz;
import com.prirotor.mdvr.direct.fragment.FragmentLoginDevice;
import com.prirotor.mdvr.direct.fragment.FragmentProfile;
import com.ralvebex.mdvr.direct.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: log in from the launcher to the recorder stand-in, wait for background work. */
public final class AppTestSupport {

    public static final String SSID = "ST-REC01";

    /** The activities login started; reset destroys them so nothing of a test runs on. */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        // Wall-clock limit of 15 seconds; each round idles the main looper, then sleeps 20 ms so
        // background threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the wait.
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle runs whatever the background work posted in the round that made the
        // condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reports the recorder's Wi-Fi as joined to the login screen, as the system does. */
    public static void broadcastConnected(WifiListActivity activity) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        // Idling delivers the broadcast, so receivers registered on the main thread have run when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the login screen (already shown in the launcher) and presses Login. */
    public static void submitLogin(WifiListActivity activity, String ip, String user, String password) {
        ((EditText) activity.findViewById(R.id.device_ip)).setText(ip);
        ((EditText) activity.findViewById(R.id.device_port)).setText("6688");
        ((EditText) activity.findViewById(R.id.device_username_edit)).setText(user);
        ((EditText) activity.findViewById(R.id.device_pwd_edit)).setText(password);
        activity.findViewById(R.id.login_device_btn).performClick();
    }

    /**
     * Starts the launcher, opens the login screen of the recorder's network, logs in and returns
     * the MainActivity that the login opens.
     */
    public static MainActivity login(String ip, String user, String password) {
        ActivityController<WifiListActivity> launcherController = Robolectric.buildActivity(WifiListActivity.class).setup();
        // Added at the front so reset destroys the newest activity first.
        STARTED.add(0, launcherController);
        final WifiListActivity launcher = launcherController.get();
        // commitNow shows the login fragment synchronously, so its views exist before the
        // broadcast and the form filling.
        launcher.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FragmentLoginDevice.newInstance(SSID, "[WPA2-PSK-CCMP][ESS]"))
                .commitNow();
        broadcastConnected(launcher);
        submitLogin(launcher, ip, user, password);
        // Login ends with the launcher finishing itself; if that never happens, the test fails on
        // waitFor's timeout.
        waitFor(() -> launcher.isFinishing());
        // Robolectric records the started intent instead of launching it, so MainActivity is built
        // from that intent to receive its extras.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        STARTED.add(0, mainController);
        opened = mainController;
        return mainController.get();
    }

    /** The MainActivity that login() opened last. */
    static ActivityController<MainActivity> opened;

    /**
     * Destroys the activities login started, logs out of the stand-in and puts it back to its
     * default state.
     */
    public static void reset() {
        for (ActivityController<?> controller : STARTED) {
            // An activity the test already destroyed is skipped rather than destroyed twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        STARTED.clear();
        // Idling runs callbacks posted during teardown before the device handle is closed and
        // Recorder is reset.
        shadowOf(Looper.getMainLooper()).idle();
        IBaseBiz.mDvrNet.CloseDeviceHandle();
        Recorder.instance.reset();
    }

    private static ProxySelector sOldSelector;

    /**
     * Plays the recorder's web server (plain HTTP on the default port at the login address
     * 127.0.0.1): the JVM's proxy selector hands those calls to the test server at address.
     */
    public static void routeRecorderWeb(final SocketAddress address) {
        sOldSelector = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only loopback requests on the default HTTP port are proxied, where a port of -1
                // means the URL gave none; everything else connects directly.
                boolean recorderWeb = "127.0.0.1".equals(uri.getHost()) && (uri.getPort() == -1 || uri.getPort() == 80);
                // An HTTP proxy receives the full request URL, so the server at address answers
                // the requests meant for the recorder's web server.
                return Collections.singletonList(recorderWeb ? new Proxy(Proxy.Type.HTTP, address) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    public static void restoreRecorderWeb() {
        // Puts back the selector saved by the last routeRecorderWeb call.
        ProxySelector.setDefault(sOldSelector);
    }

    /** The page the status tab shows beside its menu, or null while there is none. */
    public static Fragment statusPage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentProfile) {
                // Only the first FragmentProfile among the activity's top-level fragments is
                // checked; its child fragment in the detail container is returned.
                return f.getChildFragmentManager().findFragmentById(R.id.profile_detail);
            }
        }
        return null;
    }

    /** The non-empty texts a view shows, depth first. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditTexts and Buttons are TextViews, so their non-empty texts are collected too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
