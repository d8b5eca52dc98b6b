/*
 * Routes the app's calls to the recorder's web address to a local HttpServer, which logs each
 * request's method, path with query, and form body, and always answers with a fixed page. The
 * PostingWebView shadow keeps what the web view was told to post instead of loading it; fetch
 * replays that post against the server, so the login request can be checked. Tests log in, tap the
 * preferences tab and then check the progress and permission panels, the error page, reloads after
 * failures, and the IP camera switch screen that the page opens through its "Android" script
 * object. mark clears the kept post, so a later reopen shows whether the page was posted again.
 */
package com.prirotor.mdvr.direct.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.GridView;
import android.widget.TextView;

import com.dvr.net.Recorder;
import com.prirotor.mdvr.direct.AppTestSupport;
import com.prirotor.mdvr.direct.IPCSwitchActivity;
import com.prirotor.mdvr.direct.MainActivity;
import com.ralvebex.mdvr.direct.R;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The device settings web page of the preferences tab, and IP camera reassignment from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FragmentPreferencesTest.PostingWebView.class)
public class FragmentPreferencesTest {

    /** The web view as Robolectric plays it, also keeping the last page it was told to post to. */
    @Implements(android.webkit.WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Set by each postUrl call and cleared by mark; null means nothing was posted since.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private static final String PAGE = "<html><body>settings</body></html>";
    /**
     * Four camera slots; the fourth is disabled with port 0 and no IP, and is the empty slot that
     * camera 1 is moved into.
     */
    private static final String REDEV = "[{\"EN\":1,\"LOCK\":0,\"IP\":\"192.168.1.11\",\"PORT\":554,\"NAME\":\"cam1\"},"
            + "{\"EN\":1,\"LOCK\":0,\"IP\":\"192.168.1.12\",\"PORT\":554,\"NAME\":\"cam2\"},"
            + "{\"EN\":1,\"LOCK\":0,\"IP\":\"192.168.1.13\",\"PORT\":554,\"NAME\":\"cam3\"},"
            + "{\"EN\":0,\"LOCK\":0,\"PORT\":0}]";
    /**
     * Channels 0 to 2 start on their own original channels.
     */
    private static final String IPC = "[{\"originalChannel\":0,\"currentChannel\":0},"
            + "{\"originalChannel\":1,\"currentChannel\":1},{\"originalChannel\":2,\"currentChannel\":2}]";

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Through the proxy the request line holds the whole URL; the path and query are kept.
            String uri = exchange.getRequestURI().toString();
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + uri.substring(uri.indexOf("/", uri.indexOf("//") + 2)) + " " + form);
            byte[] body = PAGE.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The server must be running and routed before any test logs in and opens the page.
        AppTestSupport.routeRecorderWeb(server.getAddress());
    }

    @After
    public void tearDown() {
        server.stop(0);
        AppTestSupport.restoreRecorderWeb();
        AppTestSupport.reset();
    }

    /** Taps the preferences tab and returns the page's web view. */
    private static WebView openPreferences(MainActivity main) {
        main.findViewById(R.id.params_linearLayout).performClick();
        // Idling runs the tab switch so the preferences fragment and its web view exist.
        shadowOf(Looper.getMainLooper()).idle();
        return (WebView) main.findViewById(R.id.device_preference_webview);
    }

    /** Goes to the playback tab and back to the preferences tab. */
    private static void reopen(MainActivity main) {
        main.findViewById(R.id.playback_linearLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        openPreferences(main);
    }

    private static PostingWebView shadowWeb(WebView webView) {
        // getView returns the platform web view; shadowOf gives its ShadowWebView, which is the
        // PostingWebView registered in @Config.
        return (PostingWebView) (ShadowWebView) shadowOf((android.webkit.WebView) webView.getView());
    }

    /** Posts what the web view was told to post, as the web view does. */
    private static String fetch(PostingWebView web) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the kept body, through the same
        // route to the test server.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(web.postedData);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Loads a blank page, so a later load of the settings page shows as a new post. */
    private static void mark(WebView webView) {
        ((android.webkit.WebView) webView.getView()).loadUrl("about:blank");
        // The shadow now reports about:blank as its last loaded URL, which lets
        // cancelSendsNothingBackToThePage detect that no script was loaded afterwards.
        shadowWeb(webView).postedUrl = null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void adminSeesDeviceSettingsPageWithProgress() throws Exception {
        MainActivity main = AppTestSupport.login("127.0.0.1", "admin", "admin");
        WebView webView = openPreferences(main);
        PostingWebView web = shadowWeb(webView);

        // The login goes in the body of a POST: no password in the address.
        assertEquals(PAGE, fetch(web));
        // The first logged request is the login: a POST with the credentials, the target page and
        // the app's web language in the form body.
        assertEquals("POST /logincheck.rsp username=admin&userpwd=admin&url=/WAP/mobileTelephone_left.rsp&language="
                + main.getString(R.string.web_language), requests.get(0));

        android.webkit.WebView system = (android.webkit.WebView) webView.getView();
        // Progress below 100 shows the panel with the percentage; 100 hides it again.
        web.getWebChromeClient().onProgressChanged(system, 40);
        assertEquals(View.VISIBLE, main.findViewById(R.id.preferences_linearlayout).getVisibility());
        assertEquals("40%", ((TextView) main.findViewById(R.id.preferences_percentage_textview)).getText().toString());
        web.getWebChromeClient().onProgressChanged(system, 100);
        assertEquals(View.GONE, main.findViewById(R.id.preferences_linearlayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.permission_denied_framelayout).getVisibility());
    }

    @Test
    public void guestSeesPermissionPanelAndNoPage() {
        MainActivity main = AppTestSupport.login("127.0.0.1", "guest", "guest");
        WebView webView = openPreferences(main);

        assertEquals(View.VISIBLE, main.findViewById(R.id.permission_denied_framelayout).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // For a guest, no page is loaded and nothing is posted.
        assertNull(shadowWeb(webView).getLastLoadedUrl());
        assertNull(shadowWeb(webView).postedUrl);
    }

    @Test
    public void reservedCharactersOfTheLoginReachThePageWhole() throws Exception {
        // Level-2 user whose name and password hold characters that are reserved in form data.
        Recorder.instance.users.add(new Recorder.User("fleet&co", "p&w #1", 2));
        MainActivity main = AppTestSupport.login("127.0.0.1", "fleet&co", "p&w #1");
        fetch(shadowWeb(openPreferences(main)));
        // Each reserved character is percent-encoded: & becomes %26, space %20 and # %23, so "p&w
        // #1" arrives as "p%26w%20%231".
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /logincheck.rsp username=fleet%26co&userpwd=p%26w%20%231&"));
    }

    @Test
    public void errorPageMasksPasswordAndPageReloadsOnReturn() {
        MainActivity main = AppTestSupport.login("127.0.0.1", "admin", "admin");
        WebView webView = openPreferences(main);
        PostingWebView web = shadowWeb(webView);
        // The posted address is kept before the server stops, for comparison with later reposts.
        String url = web.postedUrl;
        server.stop(0);

        // The recorder's page does not answer: the error page shows the address, which holds no password.
        web.getWebViewClient().onReceivedError((android.webkit.WebView) webView.getView(), -6, "refused", url);
        // The error page is loaded as data; it must name the page and ERROR_CONNECT but not
        // "admin", which is both the user name and the password here.
        String error = web.getLastLoadDataWithBaseURL().data;
        assertTrue(error, error.contains("/logincheck.rsp") && error.contains("ERROR_CONNECT"));
        assertFalse(error.contains("admin"));

        // Back on the tab after the failure, the page loads again.
        mark(webView);
        reopen(main);
        // After the failure, returning to the tab posts the same address again.
        assertEquals(url, web.postedUrl);

        // The Wi-Fi drops (e.g. the recorder restarts after a settings change): the page loads
        // again when the user comes back, once.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        mark(webView);
        reopen(main);
        // The first return after the network loss reposts the page.
        assertEquals(url, web.postedUrl);
        mark(webView);
        reopen(main);
        // The second return does not post again: the reload after a network loss happens only
        // once.
        assertNull(web.postedUrl);
    }

    /** Calls a method of the page's "Android" object as the page's script does. */
    private static void callFromPage(WebView webView, String method, String... args) throws Exception {
        Object script = shadowWeb(webView).getJavascriptInterface("Android");
        Class<?>[] types = new Class<?>[args.length];
        // All parameters are String, so the lookup finds the method taking exactly args.length
        // strings.
        Arrays.fill(types, String.class);
        Method m = script.getClass().getMethod(method, types);
        // The web view hands the page only the methods marked for it.
        assertTrue(method, m.isAnnotationPresent(JavascriptInterface.class));
        // The cast passes the array as the argument list rather than as a single argument.
        m.invoke(script, (Object[]) args);
    }

    /** The page asks to reassign the IP cameras; returns the switch screen it opens. */
    private static IPCSwitchActivity openSwitch(MainActivity main, WebView webView) throws Exception {
        // setResult runs first, then setIPCData with the camera list and channel map; the switch
        // screen is expected to start after setIPCData.
        callFromPage(webView, "setResult", "ok");
        callFromPage(webView, "setIPCData", REDEV, IPC);
        // peek leaves the start request queued, so finishWith can take it and deliver the result.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(IPCSwitchActivity.class.getName(), intent.getComponent().getClassName());
        // The switch screen is built from the same intent the app started, so it receives the
        // camera data.
        return Robolectric.buildActivity(IPCSwitchActivity.class, intent).setup().get();
    }

    /** Taps a channel tile of the switch screen and returns what the tile then shows. */
    private static String tap(IPCSwitchActivity activity, int channel) {
        ((GridView) activity.findViewById(R.id.ipc_video_gridview)).performItemClick(null, channel, channel);
        return tile(activity, channel);
    }

    private static String tile(IPCSwitchActivity activity, int channel) {
        GridView grid = (GridView) activity.findViewById(R.id.ipc_video_gridview);
        // A view built fresh for the position, with no recycled view, shows the tile's current
        // state.
        return text(grid.getAdapter().getView(channel, null, grid), R.id.ipc_video_item_ipc_textview);
    }

    /** Finishes the switch screen with the button and hands its result to the settings page. */
    private static void finishWith(MainActivity main, IPCSwitchActivity activity, int button) {
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        ShadowActivity switchShadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Delivers the switch screen's result code and intent to the main activity as the answer
        // to its request.
        shadowOf(main).receiveResult(request.intent, switchShadow.getResultCode(), switchShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reassignedCamerasGoBackToThePage() throws Exception {
        MainActivity main = AppTestSupport.login("127.0.0.1", "admin", "admin");
        WebView webView = openPreferences(main);
        IPCSwitchActivity activity = openSwitch(main, webView);

        // Tapping tile 0 picks the camera that came from channel 1, the first channel counting
        // from 1.
        assertEquals(main.getString(R.string.ipc_switch_ipc_from, 1), tap(activity, 0));
        // Tapping the empty tile 3 moves that camera there, so tile 3 now shows it and tile 0
        // shows none.
        assertEquals(main.getString(R.string.ipc_switch_ipc_from, 1), tap(activity, 3));
        assertEquals(main.getString(R.string.ipc_switch_no_ipc), tile(activity, 0));
        finishWith(main, activity, R.id.ipc_bind_ok_btn);

        // The page gets the slots in their new order: slot 0 takes the empty entry and slot 3
        // takes cam1; cam2 and cam3 stay in place.
        assertEquals("javascript:receiveDataFromPad(0,[{\"EN\":0,\"LOCK\":0,\"PORT\":0},"
                + "{\"EN\":1,\"LOCK\":0,\"IP\":\"192.168.1.12\",\"PORT\":554,\"NAME\":\"cam2\"},"
                + "{\"EN\":1,\"LOCK\":0,\"IP\":\"192.168.1.13\",\"PORT\":554,\"NAME\":\"cam3\"},"
                + "{\"EN\":1,\"LOCK\":0,\"IP\":\"192.168.1.11\",\"PORT\":554,\"NAME\":\"cam1\"}])",
                shadowWeb(webView).getLastLoadedUrl());
    }

    @Test
    public void cancelSendsNothingBackToThePage() throws Exception {
        MainActivity main = AppTestSupport.login("127.0.0.1", "admin", "admin");
        WebView webView = openPreferences(main);
        IPCSwitchActivity activity = openSwitch(main, webView);
        tap(activity, 0);
        tap(activity, 3);
        // Marking after the taps means any later script load would replace about:blank.
        mark(webView);

        finishWith(main, activity, R.id.ipc_bind_cancel_btn);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The last loaded URL is still about:blank, so a cancel hands no camera data back to the
        // page.
        assertEquals("about:blank", shadowWeb(webView).getLastLoadedUrl());
    }
}
