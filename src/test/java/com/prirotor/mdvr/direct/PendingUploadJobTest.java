/*
 * Tests uploading a pending maintenance record from the Wi-Fi screen's task list against a local
 * PlatformServer that takes HTTP posts and FTP uploads. Each test seeds one pending task with
 * WifiJobsTest.pendingTask. It points the saved server address at the local server or at a closed
 * port, then presses the upload control on the single row. Results are read from toasts, the
 * server's recorded request bodies and the files under its home directory. The staff name and
 * password saved in setUp are the FTP login, so changing the password makes that login fail.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.fragment.FragmentWifiList;
import com.prirotor.mdvr.direct.maintenance.PlatformServer;
import com.prirotor.mdvr.direct.util.SharedPreferencesUtil;
import com.ralvebex.mdvr.direct.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Job 5: uploading a pending maintenance record from the Wi-Fi screen's task list. */
@RunWith(RobolectricTestRunner.class)
public class PendingUploadJobTest {

    /**
     * Local server that records posted bodies in requests, answers with replyCode and stores
     * received files under home. It must be stopped after each test.
     */
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        WifiJobsTest.clearPreferencesSingleton();
        // The server accepts only this account, which matches the staff name and password saved
        // below.
        platform = new PlatformServer("tech1", "pw1");
        // The staff account the maintenance login keeps, which the FTP upload logs in with.
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.setMainTainStaffName("tech1");
        prefs.setMainTainStaffPwd("pw1");
    }

    @After
    public void tearDown() {
        // The server is stopped before the shared reset so its ports are free for the next test.
        platform.stop();
        AppTestSupport.reset();
    }

    /** The Path field of each POST to RepairRecord.do, in order. */
    private List<String> posts() {
        List<String> paths = new ArrayList<String>();
        // Each body is form-encoded. Splitting on & and taking the text after "Path=" gives the
        // path, or an empty string when there is none; for example "a=1&Path=/x" yields "/x".
        for (String body : platform.requests) {
            String path = "";
            for (String field : body.split("&")) {
                if (field.startsWith("Path=")) {
                    path = field.substring(5);
                }
            }
            paths.add(path);
        }
        return paths;
    }

    private static void pointServerAt(int port) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        prefs.setServerIP("127.0.0.1");
        prefs.setServerPort(String.valueOf(port));
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable directory, which is treated as an
        // empty one.
        for (File file : files == null ? new File[0] : files) {
            // Searches depth first and returns the first file with that name, or null when there
            // is none.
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
        // Rows are filled asynchronously, so the test waits for exactly one row before pressing
        // its upload control.
        AppTestSupport.waitFor(() -> tasks.getChildCount() == 1);
        View row = tasks.getChildAt(0);
        row.findViewById(R.id.fl_login_upload).performClick();
        return row;
    }

    @Test
    public void uploadSendsRecordByFtpReportsItAndMarksRowDone() throws Exception {
        WifiJobsTest.pendingTask("record1.xls");
        pointServerAt(platform.httpPort());
        final View row = startAndPressUpload(new WifiListActivity[1]);
        final String done = RuntimeEnvironment.getApplication().getString(R.string.send_file_todevice_success);
        AppTestSupport.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));

        List<String> posts = posts();
        // There are two posts: the first carries no path, and the second, sent after the FTP
        // upload, carries the path where the file landed.
        assertEquals(2, posts.size());
        assertEquals("", posts.get(0));
        // The uploaded file must be found somewhere under RepairRecord with its full 20000 bytes.
        File uploaded = find(new File(platform.home, "RepairRecord"), "record1.xls");
        assertEquals(20000, uploaded.length());
        // The expected path is the file's place relative to the server home, with a leading slash
        // and with backslashes turned into forward slashes so it matches on any platform.
        assertEquals("/" + platform.home.toPath().relativize(uploaded.toPath()).toString().replace('\\', '/'),
                posts.get(1));
        // A successful upload removes the local copy and marks the row done: 100%, state shown and
        // upload control hidden.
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
        // Binding port 0 takes a free port; closing the socket at once leaves a port with nothing
        // listening.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        pointServerAt(closedPort);
        WifiListActivity[] activity = new WifiListActivity[1];
        startAndPressUpload(activity);
        AppTestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // Nothing listened on that port, so no request reached the server.
        assertTrue(platform.requests.isEmpty());

        // Clearing the toast shadow makes the next wait see only the toast from the next attempt.
        ShadowToast.reset();
        platform.replyCode = 500;
        pointServerAt(platform.httpPort());
        ((ListView) activity[0].findViewById(R.id.task_listview)).getChildAt(0)
                .findViewById(R.id.fl_login_upload).performClick();
        AppTestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The refused post is recorded once, and the local file is kept for a later try.
        assertEquals(1, platform.requests.size());
        assertTrue(new File(Constant.SAVE_LAST_FILES_PATH, "record1.xls").exists());

        // The FTP server refuses the staff account.
        ShadowToast.reset();
        platform.replyCode = 200;
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setMainTainStaffPwd("old");
        ((ListView) activity[0].findViewById(R.id.task_listview)).getChildAt(0)
                .findViewById(R.id.fl_login_upload).performClick();
        AppTestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The post succeeds again, adding a second request, but the FTP login with the wrong
        // password fails.
        assertEquals(2, platform.requests.size());

        // The FTP server has no folder to take the file.
        ShadowToast.reset();
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setMainTainStaffPwd("pw1");
        // Replacing the RepairRecord folder with a plain file of the same name leaves the FTP
        // server nowhere to store the upload.
        new File(platform.home, "RepairRecord").delete();
        new File(platform.home, "RepairRecord").createNewFile();
        ((ListView) activity[0].findViewById(R.id.task_listview)).getChildAt(0)
                .findViewById(R.id.fl_login_upload).performClick();
        AppTestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, platform.requests.size());
        assertTrue(new File(Constant.SAVE_LAST_FILES_PATH, "record1.xls").exists());
    }

    @Test
    public void pendingTaskOutlivesARotationDuringTheSearch() throws Exception {
        WifiJobsTest.pendingTask("record1.xls");
        ActivityController<WifiListActivity> controller = Robolectric.buildActivity(WifiListActivity.class).setup();
        // recreate rebuilds the activity as a rotation would; once the list screen is back, the
        // pending task must still be saved in preferences.
        WifiListActivity activity = controller.recreate().get();
        AppTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentWifiList);
        assertEquals(1, SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getTaskInfosList().size());
        controller.pause().stop().destroy();
    }
}
