package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.util.SharedPreferencesUtil;
import com.ralvebex.mdvr.direct.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 5: uploading a pending maintenance record from the Wi-Fi screen's task list. */
@RunWith(RobolectricTestRunner.class)
public class PendingUploadJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer http;
    private FtpServer ftp;
    private int ftpPort;
    private File ftpRoot;
    /** The Path field of each POST to RepairRecord.do, in order. */
    private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
    private volatile String replyCode = "200";

    @Before
    public void setUp() throws Exception {
        WifiJobsTest.clearPreferencesSingleton();
        ftpRoot = tmp.newFolder("ftp");
        new File(ftpRoot, "RepairRecord").mkdir();
        startFtp();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/Saffron", this::answer);
        http.start();
    }

    @After
    public void tearDown() {
        http.stop(0);
        ftp.stop();
        AppTestSupport.reset();
    }

    private void startFtp() throws Exception {
        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setFile(tmp.newFile("users.properties"));
        UserManager userManager = users.createUserManager();
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(ftpRoot.getAbsolutePath());
        anonymous.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        userManager.save(anonymous);

        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(userManager);
        ConnectionConfigFactory connections = new ConnectionConfigFactory();
        connections.setAnonymousLoginEnabled(true);
        factory.setConnectionConfig(connections.createConnectionConfig());
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        ftp = factory.createServer();
        ftp.start();
        ftpPort = factory.getListener("default").getPort();
    }

    /** GET answers the availability check; POST RepairRecord.do answers as the maintenance server. */
    private void answer(HttpExchange exchange) throws IOException {
        String reply = "ok";
        if ("POST".equals(exchange.getRequestMethod())
                && exchange.getRequestURI().getPath().equals("/Saffron/RepairRecord.do")) {
            String path = "";
            for (String field : read(exchange.getRequestBody()).split("&")) {
                if (field.startsWith("Path=")) {
                    path = URLDecoder.decode(field.substring(5), "UTF-8");
                }
            }
            posts.add(path);
            reply = "{\"Code\":" + replyCode + ",\"Result\":true"
                    + (path.isEmpty() ? ",\"FtpIp\":\"127.0.0.1\",\"FtpPort\":" + ftpPort : "") + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void pointServerAt(int port) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.setServerIP("127.0.0.1");
        prefs.setServerPort(String.valueOf(port));
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            File found = file.isDirectory() ? find(file, name) : name.equals(file.getName()) ? file : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View startAndPressUpload(WifiListActivity[] out) {
        final WifiListActivity activity = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        out[0] = activity;
        ListView tasks = (ListView) activity.findViewById(R.id.task_listview);
        AppTestSupport.waitFor(() -> tasks.getChildCount() == 1);
        View row = tasks.getChildAt(0);
        row.findViewById(R.id.fl_login_upload).performClick();
        return row;
    }

    @Test
    public void uploadSendsRecordByFtpReportsItAndMarksRowDone() throws Exception {
        WifiJobsTest.pendingTask("record1.xls");
        pointServerAt(http.getAddress().getPort());
        final View row = startAndPressUpload(new WifiListActivity[1]);
        final String done = RuntimeEnvironment.getApplication().getString(R.string.send_file_todevice_success);
        AppTestSupport.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(2, posts.size());
        assertEquals("", posts.get(0));
        File uploaded = find(new File(ftpRoot, "RepairRecord"), "record1.xls");
        assertEquals(20000, uploaded.length());
        assertEquals("/" + ftpRoot.toPath().relativize(uploaded.toPath()).toString().replace('\\', '/'),
                posts.get(1));
        assertFalse(new File(Constant.SAVE_LAST_FILES_PATH, "record1.xls").exists());
        assertEquals("100%", ((TextView) row.findViewById(R.id.tv_login_task_sch)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_login_task_state).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.fl_login_upload).getVisibility());
    }

    /** A server that does not answer, or answers with another code, ends the upload with the failure toasts. */
    @Test
    public void uploadFailsWhenServerIsUnreachableOrRefuses() throws Exception {
        WifiJobsTest.pendingTask("record1.xls");
        final String failed = RuntimeEnvironment.getApplication().getString(R.string.send_file_upload_toast);
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        pointServerAt(closedPort);
        WifiListActivity[] activity = new WifiListActivity[1];
        startAndPressUpload(activity);
        AppTestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(posts.isEmpty());

        ShadowToast.reset();
        replyCode = "500";
        pointServerAt(http.getAddress().getPort());
        ((ListView) activity[0].findViewById(R.id.task_listview)).getChildAt(0)
                .findViewById(R.id.fl_login_upload).performClick();
        AppTestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, posts.size());
        assertTrue(new File(Constant.SAVE_LAST_FILES_PATH, "record1.xls").exists());
    }
}
