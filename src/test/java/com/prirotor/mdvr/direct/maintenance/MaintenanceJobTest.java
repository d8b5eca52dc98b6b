/*
 * Drives the maintenance page of the app end to end under Robolectric: each test signs in to the
 * simulated recorder (Recorder.instance, reached through IBaseBiz.mDvrNet), opens the status tab's
 * maintenance row and then works only through buttons, dialogs and toasts, while a PlatformServer
 * on loopback plays the maintenance platform. setUp resets the recorder's listeners, the app's
 * static singletons and the save folders so every test starts like a fresh app, and tearDown stops
 * the platform and resets AppTestSupport. The helpers chain in a fixed order: openMaintenance,
 * then judging the recording pushed at login, then staffLogin (readyMaintenance bundles the
 * three), with openCompletion and waitCleanedUp around each upload. Progress is awaited through
 * AppTestSupport.waitFor on visible state, except for the 5 s completion delay, which is idled on
 * the main looper.
 */
package com.prirotor.mdvr.direct.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dvr.net.DvrNet;
import com.dvr.net.Recorder;
import com.dvr.net.ServerState;
import com.garritix.video.view.IBaseBiz;
import com.prirotor.mdvr.direct.AppTestSupport;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.entity.TaskInfo;
import com.prirotor.mdvr.direct.util.CaptureUtils;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.util.SharedPreferencesUtil;
import com.ralvebex.mdvr.direct.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Robolectric runs the app's activities, dialogs and toasts inside the JVM, so ShadowDialog and
 * ShadowToast can report what was shown last.
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceJobTest {

    /**
     * Set only by openMaintenance; tests that read preferences or the application through it must
     * open maintenance first, directly or through readyMaintenance.
     */
    private MainActivity main;
    /** The maintenance platform the staff logs in to, at the recorder's server address. */
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        // A fresh platform for each test with the single account tech1/pw1, which staffLogin's
        // defaults match; tearDown stops it and deletes its FTP home.
        platform = new PlatformServer("tech1", "pw1");
        // Server row 1 of the simulated recorder; the app copies its IP into preferences
        // (openMaintenance waits for that), while the tests supply the platform's real port
        // through the login dialog or setServerPort.
        Recorder.instance.servers.set(1, new ServerState(1, 1, 3, 3, "127.0.0.1:9999"));
        // Runs before the singletons are reset so that screens left over from an earlier test no
        // longer receive this test's recorder pushes.
        forgetListeners();
        // The app keeps these as process-wide singletons; each test is a fresh app start.
        setStatic(FragmentDeviceMaintenance.class, "fragmentDeviceMaintenance", null);
        setStatic(LoginDialogFragment.class, "mLoginDialogFragment", null);
        // Recreated straight after the reset with the application context, before any screen asks
        // for it.
        setStatic(SharedPreferencesUtil.class, "sInstance", null);
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
        setStatic(CaptureUtils.class, "mCaptureUtils", null);
        // Leftover files would let openCompletion's record-length wait pass before the new export
        // and would break the empty-folder checks in waitCleanedUp.
        deleteAll(new File(Constant.SAVE_FILES_PATH));
        deleteAll(new File(Constant.SAVE_LAST_FILES_PATH));
    }

    @After
    public void tearDown() throws Exception {
        // Stops the HTTP and FTP servers and deletes the platform's temporary home.
        platform.stop();
        AppTestSupport.reset();
        // Cleared again after AppTestSupport.reset so nothing from this test hears the next test's
        // recorder traffic.
        forgetListeners();
    }

    /**
     * Drops the listeners that screens of earlier tests left registered with the recorder (an
     * activity a test never destroys stays registered; the recorder connection outlives tests).
     */
    static void forgetListeners() throws Exception {
        // Reflection reaches DvrNet's private listener list; clearing it in place rather than
        // replacing the field keeps the same list instance.
        Field field = DvrNet.class.getDeclaredField("listeners");
        field.setAccessible(true);
        ((List<?>) field.get(IBaseBiz.mDvrNet)).clear();
    }

    /**
     * Writes a static field by reflection; used with null to drop the app's singleton fields.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Deletes depth first, because File.delete fails on a non-empty directory; for a plain file or
     * a missing path listFiles returns null and only the final delete runs, and its failure is
     * ignored.
     */
    static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * Logs in from the launcher, waits for the recorder's fault push that follows a login and for
     * the first row's server address, and opens the status tab's maintenance row.
     */
    private FragmentDeviceMaintenance openMaintenance() {
        main = AppTestSupport.login("192.168.1.1", "admin", "admin");
        MyApp app = (MyApp) main.getApplication();
        // MyApp holds the fault check JSON once the recorder has pushed it; the maintenance page
        // shows that check at once, so tests can then wait for its recording dialog.
        AppTestSupport.waitFor(() -> app.getDevVerifyJsonString() != null);
        // The base information row shown first stores the platform address it reads.
        AppTestSupport.waitFor(() -> !SharedPreferencesUtil.getInstance(main).getServerIP().isEmpty());
        // Focusing the left menu's row switches the status page; the fragment appears
        // asynchronously, hence the wait before the cast.
        main.findViewById(R.id.profile_left_operations_relativeLayout).requestFocus();
        AppTestSupport.waitFor(() -> AppTestSupport.statusPage(main) instanceof FragmentDeviceMaintenance);
        return (FragmentDeviceMaintenance) AppTestSupport.statusPage(main);
    }


    private void staffLogin(View root) {
        staffLogin(root, "tech1");
    }

    /** Staff login through the dialog, checked by the platform. */
    private void staffLogin(View root, String name) {
        staffLogin(root, name, "pw1", String.valueOf(platform.httpPort()));
        // Success is taken as the dialog going away: latest returns null once the newest dialog is
        // dismissed or no longer holds the username field.
        AppTestSupport.waitFor(() -> latest(R.id.et_operations_username) == null);
    }

    /** Fills the login dialog and presses Login; returns the dialog. */
    private static Dialog staffLogin(View root, String name, String password, String port) {
        // The port typed here decides whom the app asks: the platform's HTTP port lets the
        // platform check the account, while a port nobody listens on, such as 1, leads to the
        // offline path.
        root.findViewById(R.id.btn_operations_maintain_login).performClick();
        AppTestSupport.waitFor(() -> latest(R.id.et_operations_username) != null);
        Dialog dialog = latest(R.id.et_operations_username);
        ((EditText) dialog.findViewById(R.id.et_operations_username)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_operations_pwd)).setText(password);
        ((EditText) dialog.findViewById(R.id.et_operations_port)).setText(port);
        dialog.findViewById(R.id.btn_operations_login).performClick();
        // Returned without waiting, so callers can check a refusal while the dialog is still open.
        return dialog;
    }

    /** The latest shown dialog holding the view, or null. */
    static Dialog latest(int viewId) {
        // Only the newest dialog is checked, so an older dialog still showing underneath is never
        // found and a wait on a view id succeeds only once that dialog is on top.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
    }

    private static String text(View root, int id) {
        // Works for buttons too, because Button extends TextView; any other view type throws
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceCheckShowsFaultsRecordingAndStorage() {
        View root = openMaintenance().getView();
        // The check pushed at login is shown at once and asks for the recording's judgement.
        AppTestSupport.waitFor(() -> latest(R.id.btn_operations_record_later_verify) != null);
        // Later leaves the recording unjudged, so the next press of device check offers the choice
        // between the kept result and a new check.
        latest(R.id.btn_operations_record_later_verify).findViewById(R.id.btn_operations_record_later_verify).performClick();
        staffLogin(root);
        // A recorder fault added before the new check so that check can report it.
        Recorder.instance.faults.add(new Recorder.Fault(1, "20260101000000", 0, 0));
        root.findViewById(R.id.btn_operations_devices_verify).performClick();
        // After "Later" the user picks between the kept result and a new check.
        Dialog choice = latest(R.id.rg_dialog_verify);
        ((RadioButton) choice.findViewById(R.id.rb_dialog_revalidation)).setChecked(true);
        choice.findViewById(R.id.common_ok_btn).performClick();
        // Kept to prove that the countdown dialog is closed once the recording dialog has replaced
        // it.
        Dialog countdown = latest(R.id.tv_dialog_verify_time);
        AppTestSupport.waitFor(() -> latest(R.id.btn_operations_record_normal) != null);
        assertTrue(!countdown.isShowing());
        Dialog record = latest(R.id.btn_operations_record_normal);
        assertEquals(3, ((ListView) record.findViewById(R.id.record_listview)).getAdapter().getCount());
        // Judging the recording abnormal is what fills the page's video status text.
        record.findViewById(R.id.btn_operations_record_abnormal).performClick();
        assertEquals("Abnormal", text(root, R.id.tv_device_verify_video_status));
        ListView faults = (ListView) root.findViewById(R.id.listview_fault);
        assertEquals(View.VISIBLE, faults.getVisibility());
        assertEquals(2, faults.getAdapter().getCount());
        assertEquals(2, ((ListView) root.findViewById(R.id.lv_device_verify_memory_status)).getAdapter().getCount());
        // A fault push from the recorder refreshes the list.
        Recorder.instance.faults.clear();
        ((MyApp) main.getApplication()).setDevVerifyJsonString(null);
        // Closing and reopening the device handle repeats the push that follows a login; with the
        // faults and the stored JSON cleared first, the new check has no faults and the page hides
        // its fault list and shows the no-fault text.
        IBaseBiz.mDvrNet.CloseDeviceHandle();
        IBaseBiz.mDvrNet.GetDeviceHandle("192.168.1.1", 6688, "admin", "admin", "");
        AppTestSupport.waitFor(() -> faults.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_standard_not_fault).getVisibility());
    }

    /**
     * The child fragment currently in the page's container, or null; thumbnails, the large picture
     * and the camera view replace one another there.
     */
    private Fragment shown(FragmentDeviceMaintenance fragment) {
        return fragment.getChildFragmentManager().findFragmentById(R.id.operations_container);
    }

    /** The grid of the thumbnails on screen once it holds the given number of pictures. */
    private GridView thumbnails(FragmentDeviceMaintenance fragment, int count) {
        // The adapter is filled after the view exists, so the wait checks type, view, adapter and
        // count together; channel snapshots, for example, wait for 4 items, one per channel.
        AppTestSupport.waitFor(() -> shown(fragment) instanceof FragmentMainTainThumbnails
                && shown(fragment).getView() != null
                && ((GridView) shown(fragment).getView().findViewById(R.id.gv_thumbnails)).getAdapter() != null
                && ((GridView) shown(fragment).getView().findViewById(R.id.gv_thumbnails)).getAdapter().getCount() == count);
        return (GridView) shown(fragment).getView().findViewById(R.id.gv_thumbnails);
    }

    /** Taps a thumbnail and returns the large picture's view once it shows that picture. */
    private View openLarge(FragmentDeviceMaintenance fragment, GridView grid, int position, int count) {
        // performItemClick accepts a null view; the position doubles as the item id.
        grid.performItemClick(null, position, position);
        // The large view shows a one-based index: position 1 of 4 reads "2/4".
        String index = (position + 1) + "/" + count;
        AppTestSupport.waitFor(() -> shown(fragment) instanceof FragmentSlipPicture && shown(fragment).getView() != null
                && index.equals(text(shown(fragment).getView(), R.id.slip_picture_index_textview)));
        return shown(fragment).getView();
    }

    @Test
    public void photosAndSnapshotsShowAsThumbnailsOpenLargeAndDelete() throws Exception {
        // A provider under MediaStore's authority answers the app's photo query; the test later
        // checks that the app closed the cursor it was given.
        FakeMediaStore media = Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        FragmentDeviceMaintenance fragment = openMaintenance();
        View root = fragment.getView();
        AppTestSupport.waitFor(() -> latest(R.id.btn_operations_record_normal) != null);
        // Judging the recording pushed at login as normal removes the dialog covering the page.
        latest(R.id.btn_operations_record_normal).findViewById(R.id.btn_operations_record_normal).performClick();
        staffLogin(root);

        // Channel snapshots: one picture per channel, the second opens large.
        root.findViewById(R.id.btn_operations_camera_snot).performClick();
        GridView grid = thumbnails(fragment, 4);
        View large = openLarge(fragment, grid, 1, 4);
        // Snapshots cannot be deleted: the delete button stays hidden on their large view.
        assertEquals(View.GONE, root.findViewById(R.id.btn_operations_delete).getVisibility());
        // Opening the second thumbnail, position 1, selects channel 2, as channels count from 1.
        assertEquals(2, Constant.CURRENT_CHANNEL);
        // The first Return goes back to the grid, the second back to the page's main layout.
        root.findViewById(R.id.btn_operations_return).performClick();
        thumbnails(fragment, 4);
        root.findViewById(R.id.btn_operations_return).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_main).getVisibility());

        // A phone photo through the camera app.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With a camera feature and one app resolving ACTION_IMAGE_CAPTURE, the capture intent has
        // a target.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(capture, cameraApp());
        root.findViewById(R.id.btn_operates_maintain_take_picture).performClick();
        AppTestSupport.waitFor(() -> shown(fragment) instanceof FragmentCamera);
        root.findViewById(R.id.btn_camera_takepic).performClick();
        // The app starts the capture for a result with EXTRA_OUTPUT set to a Uri of its choosing;
        // the bytes "photo" are served for that Uri before the result arrives, so the app's copy
        // reads "photo".
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app's photo, as the media store hands it out.
        shadowOf(main.getContentResolver()).registerInputStream(output, new ByteArrayInputStream("photo".getBytes()));
        // RESULT_OK with no data intent makes the app read the photo from the Uri it chose.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        File photoDir = new File(Constant.SAVE_PICTURE_FILES_PATH);
        // The copy in the picture folder together with the re-enabled screenshot button marks the
        // save as finished.
        AppTestSupport.waitFor(() -> photoDir.list() != null && photoDir.list().length == 1
                && root.findViewById(R.id.btn_camera_screenshot).isEnabled());
        File photo = photoDir.listFiles()[0];
        assertEquals("photo", new String(Files.readAllBytes(photo.toPath())));
        assertEquals(photo.getAbsolutePath(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // The fake store learns of the file only through this call, so the next photo query
        // returns it.
        media.scan(photo);

        root.findViewById(R.id.btn_operations_picture).performClick();
        GridView photos = thumbnails(fragment, 1);
        assertTrue(media.lastQuery.isClosed());
        openLarge(fragment, photos, 0, 1);
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_operations_delete).getVisibility());
        // Unlike snapshots, a phone photo can be deleted from its large view; this removes the
        // file itself.
        root.findViewById(R.id.btn_operations_delete).performClick();
        assertTrue(!photo.exists());
        assertEquals(View.GONE, root.findViewById(R.id.btn_operations_delete).getVisibility());
        // Back on the grid, the list is read again without the deleted photo, so the no-pictures
        // text shows.
        root.findViewById(R.id.btn_operations_return).performClick();
        AppTestSupport.waitFor(() -> shown(fragment) instanceof FragmentMainTainThumbnails && shown(fragment).getView() != null
                && shown(fragment).getView().findViewById(R.id.tv_operations_no_pictures).getVisibility() == View.VISIBLE);
    }

    /** Opens maintenance, judges the recording pushed at login as normal and logs the staff in. */
    private View readyMaintenance() {
        View root = openMaintenance().getView();
        AppTestSupport.waitFor(() -> latest(R.id.btn_operations_record_normal) != null);
        latest(R.id.btn_operations_record_normal).findViewById(R.id.btn_operations_record_normal).performClick();
        staffLogin(root);
        return root;
    }

    @Test
    public void exportRecordShowsProgressAndEnds() throws Exception {
        View root = readyMaintenance();
        root.findViewById(R.id.btn_operations_export_maintain_record).performClick();
        Dialog progress = latest(R.id.export_record_progressbar);
        // While the export runs its button is unclickable, so a second press cannot start another
        // export.
        assertTrue(!root.findViewById(R.id.btn_operations_export_maintain_record).isClickable());
        // The export is finished once the progress dialog closes; its schedule text then reads
        // 100%.
        AppTestSupport.waitFor(() -> !progress.isShowing());
        assertEquals("100%", text(progress.findViewById(android.R.id.content), R.id.export_record_schedule_textview));
        assertEquals("Export succeeded", ShadowToast.getTextOfLatestToast());
        assertTrue(root.findViewById(R.id.btn_operations_export_maintain_record).isClickable());
        File record = new File(Constant.SAVE_FILES_PATH, "Operate_Record.txt");
        assertTrue(new String(Files.readAllBytes(record.toPath())).contains("\"SNO\":2"));
    }

    /**
     * Presses "maintenance complete": the operation record is exported first and the completion
     * dialog opens 5 s later. Returns that dialog.
     */
    private Dialog openCompletion(View root) {
        root.findViewById(R.id.btn_operations_maintain_complete).performClick();
        File record = new File(Constant.SAVE_FILES_PATH, "Operate_Record.txt");
        // A non-empty record file shows the export is done; idling the main looper 5 s then fires
        // the delayed opening of the completion dialog, which would otherwise not appear in test
        // time.
        AppTestSupport.waitFor(() -> record.length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog dialog = latest(R.id.maintain_dialog_desc);
        ((EditText) dialog.findViewById(R.id.maintain_dialog_desc)).setText("replaced camera 2");
        return dialog;
    }

    /** After a sent maintenance: the zip and the collected files are deleted in the background. */
    private static void waitCleanedUp() {
        // The next openCompletion relies on an empty SAVE_FILES_PATH so that its record-length
        // wait sees the new export.
        AppTestSupport.waitFor(() -> new File(Constant.SAVE_LAST_FILES_PATH).list().length == 0
                && new File(Constant.SAVE_FILES_PATH).list().length == 0);
    }

    /** The entries of a zip and the text of Maintain_Record.txt in it. */
    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Only Maintain_Record.txt keeps content, Base64-decoded from the entry's bytes; every
            // other entry maps to an empty string, so callers test those with containsKey; names
            // carry a leading slash, as in "/Operate_Record.txt".
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String content = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                entries.put(e.getName(), e.getName().endsWith("Maintain_Record.txt")
                        ? new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8) : "");
            }
        }
        return entries;
    }

    @Test
    public void completionSendsZipToRecorderAndToPlatform() throws Exception {
        // A second platform, separate from the one setUp made; its HTTP port goes into preferences
        // so the completion flow talks to it.
        PlatformServer platform = new PlatformServer("tech1", "pw1");
        try {
            Recorder.instance.servers.set(1, new ServerState(1, 1, 3, 3, "127.0.0.1:9999"));
            View root = readyMaintenance();
            SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(main);
            // The IP comes from the recorder's server row; only the port is replaced with this
            // platform's port.
            AppTestSupport.waitFor(() -> "127.0.0.1".equals(prefs.getServerIP()));
            prefs.setServerPort(String.valueOf(platform.httpPort()));

            // Through the recorder (the way first offered), with progress.
            Dialog dialog = openCompletion(root);
            // OK with the preselected way sends the zip through the recorder.
            dialog.findViewById(R.id.btn_operations_ok).performClick();
            AppTestSupport.waitFor(() -> "File sent to the device".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, Recorder.instance.platformFiles.size());
            // platformFiles is keyed by file name; its single entry is the .ML file carrying the
            // zip.
            String name = Recorder.instance.platformFiles.keySet().iterator().next();
            assertTrue(name.endsWith(".ML"));
            Map<String, String> zip = unzip(Recorder.instance.platformFiles.get(name));
            assertTrue(zip.containsKey("/Operate_Record.txt"));
            // Both the typed description and the logged-in staff name end up in the maintenance
            // record.
            assertTrue(zip.get("/Maintain_Record.txt").contains("\"DESCRIBE\":\"replaced camera 2\""));
            assertTrue(zip.get("/Maintain_Record.txt").contains("\"USERNAME\":\"tech1\""));
            waitCleanedUp();

            // To the platform: asked over HTTP, sent by FTP, reported over HTTP.
            ShadowToast.reset();
            // Platform way: RepairRecord.do is first asked with an empty Path and answers with
            // FtpIp and FtpPort, the zip is stored by FTP under RepairRecord in one subfolder, and
            // a second request reports its Path with Action=Inform, which is requests.get(1).
            dialog = openCompletion(root);
            ((RadioButton) dialog.findViewById(R.id.rb_choice_platform)).setChecked(true);
            dialog.findViewById(R.id.btn_operations_ok).performClick();
            AppTestSupport.waitFor(() -> "File sent to the device".equals(ShadowToast.getTextOfLatestToast()));
            File[] days = new File(platform.home, "RepairRecord").listFiles();
            File[] sent = days[0].listFiles();
            assertEquals(1, sent.length);
            assertTrue(unzip(Files.readAllBytes(sent[0].toPath())).containsKey("/Maintain_Record.txt"));
            assertEquals("Path=/RepairRecord/" + days[0].getName() + "/" + sent[0].getName() + "&Action=Inform",
                    platform.requests.get(1));
            // The chosen way is remembered in preferences as upload way 1.
            assertEquals(1, prefs.getUpLoadWay());
            waitCleanedUp();

            // To the recorder's SD card, chosen through the advanced settings.
            ShadowToast.reset();
            dialog = openCompletion(root);
            // The advanced settings reveal the SD card choice; its .ML lands in the recorder's usb
            // map, while platformFiles still holds only the first round's file.
            dialog.findViewById(R.id.btn_operations_advanced_settings).performClick();
            ((RadioButton) dialog.findViewById(R.id.rb_choice_other)).setChecked(true);
            dialog.findViewById(R.id.btn_operations_ok).performClick();
            AppTestSupport.waitFor(() -> "File sent to the device".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, Recorder.instance.platformFiles.size());
            assertTrue(Recorder.instance.usb.keySet().stream().anyMatch(n -> n.endsWith(".ML")));
        } finally {
            // Stops only this local platform; the field one is stopped by tearDown.
            platform.stop();
        }
    }

    @Test
    public void staffLoginAfterRevisitNamesTheShownLabel() {
        View first = readyMaintenance();
        // Switching to base info and back builds a new maintenance page; waiting for a view other
        // than first makes sure the checks run on the rebuilt page.
        main.findViewById(R.id.profile_left_base_info_relativeLayout).requestFocus();
        AppTestSupport.waitFor(() -> !(AppTestSupport.statusPage(main) instanceof FragmentDeviceMaintenance));
        main.findViewById(R.id.profile_left_operations_relativeLayout).requestFocus();
        AppTestSupport.waitFor(() -> AppTestSupport.statusPage(main) instanceof FragmentDeviceMaintenance && AppTestSupport.statusPage(main).getView() != null
                && AppTestSupport.statusPage(main).getView() != first);
        View root = AppTestSupport.statusPage(main).getView();
        // The rebuilt page still labels its login button with the name from the earlier login.
        assertEquals("tech1", text(root, R.id.btn_operations_maintain_login));
        // tech2 is known only to RegisterLogin.do; the FTP account stays tech1, which this test
        // does not need.
        platform.staff.put("tech2", "pw1");
        staffLogin(root, "tech2");
        assertEquals("tech2", text(root, R.id.btn_operations_maintain_login));
    }

    @Test
    public void staffLoginIsCheckedByThePlatformWhenItCanBeReached() {
        View root = openMaintenance().getView();
        AppTestSupport.waitFor(() -> latest(R.id.btn_operations_record_normal) != null);
        latest(R.id.btn_operations_record_normal).findViewById(R.id.btn_operations_record_normal).performClick();
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(main);

        // A password the platform does not know: refused, the page stays locked.
        Dialog dialog = staffLogin(root, "tech1", "guess", String.valueOf(platform.httpPort()));
        AppTestSupport.waitFor(() -> main.getString(R.string.tv_operations_login_verify_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertTrue(!prefs.isLogin());
        assertTrue(!root.findViewById(R.id.btn_operations_devices_verify).isClickable());
        // Cancel closes the refused dialog so the next login opens a new one.
        dialog.findViewById(R.id.btn_operations_cancel).performClick();

        // No platform to ask (offline): maintenance goes on, the account is checked at upload.
        staffLogin(root, "tech1", "pw1", "1");
        AppTestSupport.waitFor(() -> main.getString(R.string.tv_operations_login_notnet_toast).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(prefs.isLogin());
        assertTrue(root.findViewById(R.id.btn_operations_devices_verify).isClickable());
    }

    @Test
    public void laterThenReuseShowsKeptResultEvenAfterAnEarlierNewCheck() {
        View root = openMaintenance().getView();
        AppTestSupport.waitFor(() -> latest(R.id.btn_operations_record_later_verify) != null);
        latest(R.id.btn_operations_record_later_verify).findViewById(R.id.btn_operations_record_later_verify).performClick();
        staffLogin(root);
        // "Check again": a new check with its countdown.
        root.findViewById(R.id.btn_operations_devices_verify).performClick();
        Dialog choice = latest(R.id.rg_dialog_verify);
        ((RadioButton) choice.findViewById(R.id.rb_dialog_revalidation)).setChecked(true);
        choice.findViewById(R.id.common_ok_btn).performClick();
        // Choosing a new check shows the countdown dialog at once.
        assertTrue(latest(R.id.tv_dialog_verify_time) != null);
        AppTestSupport.waitFor(() -> latest(R.id.btn_operations_record_later_verify) != null);
        // Later again keeps this newer check's result unjudged.
        latest(R.id.btn_operations_record_later_verify).findViewById(R.id.btn_operations_record_later_verify).performClick();
        // The next dialog offers the kept result first; taking it starts no check.
        root.findViewById(R.id.btn_operations_devices_verify).performClick();
        choice = latest(R.id.rg_dialog_verify);
        // The second time, reusing the kept result is preselected.
        assertTrue(((RadioButton) choice.findViewById(R.id.rb_dialog_later_verification)).isChecked());
        choice.findViewById(R.id.common_ok_btn).performClick();
        // The recording dialog is on top right after OK, with no countdown, because taking the
        // kept result starts no check.
        assertTrue(latest(R.id.btn_operations_record_normal) != null);
    }

    @Test
    public void failedPlatformUploadKeepsPendingTask() {
        Recorder.instance.servers.set(1, new ServerState(1, 1, 3, 3, "127.0.0.1:9999"));
        View root = readyMaintenance();
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(main);
        AppTestSupport.waitFor(() -> "127.0.0.1".equals(prefs.getServerIP()));
        // The app still sends its first RepairRecord.do request, which cannot connect here.
        prefs.setServerPort("1"); // nothing listens there
        Dialog dialog = openCompletion(root);
        ((RadioButton) dialog.findViewById(R.id.rb_choice_platform)).setChecked(true);
        dialog.findViewById(R.id.btn_operations_ok).performClick();
        // A failed upload opens a question dialog; confirming it keeps the job as a pending task
        // with the staff name and the zip's name under SAVE_LAST_FILES_PATH, where the zip stays.
        AppTestSupport.waitFor(() -> latest(R.id.common_content) != null);
        Dialog keep = latest(R.id.common_content);
        assertEquals(main.getString(R.string.send_file_todevice_failed), ShadowToast.getTextOfLatestToast());
        keep.findViewById(R.id.common_ok_btn).performClick();
        List<TaskInfo> tasks = prefs.getTaskInfosList();
        assertEquals(1, tasks.size());
        assertEquals("tech1", tasks.get(0).getUserName());
        assertTrue(new File(Constant.SAVE_LAST_FILES_PATH, tasks.get(0).getFilePath()).isFile());
    }

    @Test
    public void platformUploadWhoseFolderCannotBeEnteredFails() throws Exception {
        View root = readyMaintenance();
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(main);
        // The platform's FTP server has no RepairRecord folder and none can be made there.
        deleteAll(new File(platform.home, "RepairRecord"));
        new File(platform.home, "RepairRecord").createNewFile();
        Dialog dialog = openCompletion(root);
        ((RadioButton) dialog.findViewById(R.id.rb_choice_platform)).setChecked(true);
        dialog.findViewById(R.id.btn_operations_ok).performClick();
        AppTestSupport.waitFor(() -> latest(R.id.common_content) != null);
        assertEquals(main.getString(R.string.send_file_todevice_failed), ShadowToast.getTextOfLatestToast());
        // Only the first request, with an empty Path, reached the platform: after the failed
        // upload no Inform request follows.
        assertEquals(1, platform.requests.size());
        // No .ML file was stored in the FTP home either.
        assertEquals(0, platform.home.list((dir, name) -> name.endsWith(".ML")).length);
    }

    /**
     * A bare ResolveInfo with only package and activity name, enough for the capture intent to
     * resolve.
     */
    private static ResolveInfo cameraApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        return info;
    }

    @Test
    public void staffLoginKeepsNameAndEnablesButtons() {
        FragmentDeviceMaintenance fragment = openMaintenance();
        View root = fragment.getView();
        // Before a staff login the page keeps device check unclickable.
        assertTrue(!root.findViewById(R.id.btn_operations_devices_verify).isClickable());
        staffLogin(root);
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(main);
        // The login stores name, password and the typed port in preferences and puts the name on
        // the login button.
        assertEquals("tech1", prefs.getMainTainStaffName());
        assertEquals("pw1", prefs.getMainTainStaffPwd());
        assertEquals(String.valueOf(platform.httpPort()), prefs.getServerPort());
        assertEquals("tech1", ((TextView) root.findViewById(R.id.btn_operations_maintain_login)).getText().toString());
        assertTrue(root.findViewById(R.id.btn_operations_devices_verify).isClickable());
        assertTrue(root.findViewById(R.id.btn_operations_maintain_complete).isClickable());
    }
}
