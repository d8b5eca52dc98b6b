package com.prirotor.mdvr.direct.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.dvr.net.Recorder;
import com.prirotor.mdvr.direct.AppTestSupport;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.util.TaskManager;
import com.ralvebex.mdvr.direct.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The "other info" page of the status tab, driven from the launcher against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FragmentDeviceOtherInfoJobTest {

    /**
     * The page shows its dialogs under this tag in its own child fragment manager, which is where
     * dialogView looks for them.
     */
    private static final String TAG = "FragmentDeviceOtherInfo";
    private final Recorder rec = Recorder.instance;
    private MainActivity main;
    private View page;

    @Before
    public void setUp() {
        // Each progress step of a recorder task takes this long; 20 ms keeps runs short, and the
        // cancel test raises it so a task is still running when cancel is clicked.
        rec.taskStepMillis = 20;
    }

    @After
    public void tearDown() {
        AppTestSupport.reset();
        // The page keeps its task state in static fields, as a logout would clear them.
        FragmentDeviceOtherInfo.restoreInitState();
        // isExecuted true means no task is running, and the page takes a new task only in that
        // state.
        FragmentDeviceOtherInfo.isExecuted = true;
        TaskManager.removeAll();
    }

    /** Logs in, opens the status tab and focuses the "other info" row. */
    private void open(String user, String password) {
        main = AppTestSupport.login("127.0.0.1", user, password);
        main.findViewById(R.id.profile_linearLayout).performClick();
        idle();
        FragmentProfile profile = (FragmentProfile) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The left rows react to focus, not clicks; focusing one swaps the detail fragment, and
        // idle() runs that transaction.
        profile.getView().findViewById(R.id.profile_left_other_info_relativeLayout).requestFocus();
        idle();
        // The page is the fragment in profile_detail inside FragmentProfile's child manager; the
        // reboot button confirms it is the other-info page.
        page = profile.getChildFragmentManager().findFragmentById(R.id.profile_detail).getView();
        assertNotNull(page.findViewById(R.id.system_reboot_imageview));
    }

    private static void idle() {
        // Runs every due message on the main looper, which is needed after clicks that post
        // fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog the page opened last, found by the page's tag. */
    private View dialogView() {
        // The idle commits the dialog's show transaction before the lookup, which then goes down
        // two child fragment managers.
        idle();
        FragmentProfile profile = (FragmentProfile) main.getSupportFragmentManager().findFragmentById(R.id.container);
        DialogFragment d = (DialogFragment) profile.getChildFragmentManager().findFragmentById(R.id.profile_detail)
                .getChildFragmentManager().findFragmentByTag(TAG);
        return d.getDialog().getWindow().getDecorView();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void waitText(int id, String expected) {
        AppTestSupport.waitFor(() -> expected.equals(text(id)));
    }

    private String string(int id) {
        return main.getString(id);
    }

    @Test
    public void alarmLogExportOfRangeRunsToSuccess() {
        open("admin", "admin");
        // Today's date in the same yyyyMMdd form the export file names use.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        page.findViewById(R.id.export_alarm_log_imageview).performClick();
        View dialog = dialogView();
        // Choosing the time range reveals the range fields; the expected name shows the range
        // starting at today's 000000 and ending today.
        dialog.findViewById(R.id.file_export_time_radiobutton).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.file_export_time_linearlayout).getVisibility());
        dialog.findViewById(R.id.ok_btn).performClick();

        waitText(R.id.export_alarm_log_schedule_textview, "100%");
        assertEquals(string(R.string.EXECUTION_SUCCESS), text(R.id.export_alarm_log_error_info_textview));
        assertEquals(View.GONE, page.findViewById(R.id.export_alarm_log_cancel_btn).getVisibility());
        // The usb map is keyed by file name; get() throws NoSuchElementException if no ALARMLOG_
        // file was written.
        String file = rec.usb.keySet().stream().filter(k -> k.startsWith("ALARMLOG_")).findFirst().get();
        assertTrue(file, file.startsWith("ALARMLOG_" + today + "000000_" + today));
    }

    @Test
    public void blackBoxDialogHidesRangeAndExportsAll() {
        open("admin", "admin");
        page.findViewById(R.id.export_black_box_file_imageview).performClick();
        View dialog = dialogView();
        // The black-box dialog has no range choice, so the export is always of everything, under
        // the exact name checked below.
        assertEquals(View.GONE, dialog.findViewById(R.id.file_export_range_radiogroup).getVisibility());
        dialog.findViewById(R.id.ok_btn).performClick();

        waitText(R.id.export_black_box_file_schedule_textview, "100%");
        assertEquals(string(R.string.EXECUTION_SUCCESS), text(R.id.export_black_box_file_error_info_textview));
        assertTrue(rec.usb.containsKey("BLACKBOX_35870_ALL.txt"));
    }

    @Test
    public void eachOtherExportRowLandsItsOwnFile() {
        open("admin", "admin");
        // Each pair is a row's start button and its progress text, and files[i] is the name that
        // row's export must write; one dialog is opened per row.
        int[][] rows = {
                {R.id.export_user_log_imageview, R.id.export_user_log_schedule_textview},
                {R.id.export_dial_log_file_imageview, R.id.export_dial_log_file_schedule_textview},
                {R.id.image_export_imageview, R.id.image_export_schedule_textview},
                {R.id.print_export_imageview, R.id.print_export_schedule_textview},
                {R.id.export_gps_source_imageview, R.id.export_gps_data_schedule_textview}};
        String[] files = {"USERLOG_ALL.txt", "DIALLOG_ALL.txt", "PICTURE_ALL.txt", "PRINT_ALL.txt", "GPS_ALL.txt"};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i][0]).performClick();
            View dialog = dialogView();
            // Choosing "all" is what gives the file names their _ALL suffix.
            dialog.findViewById(R.id.file_export_all_radiobutton).performClick();
            dialog.findViewById(R.id.ok_btn).performClick();
            waitText(rows[i][1], "100%");
            assertTrue(files[i], rec.usb.containsKey(files[i]));
        }
    }

    @Test
    public void importsWithoutFileReportFileNotExist() {
        open("admin", "admin");
        // Nothing has been exported yet, so both imports must be refused with "file does not
        // exist", and the progress stays at 0%.
        String notExist = string(R.string.error_file_not_exist);
        page.findViewById(R.id.import_prefefence_file_imageview).performClick();
        dialogView().findViewById(R.id.common_ok_btn).performClick();
        waitText(R.id.import_prefefence_file_error_info_textview, notExist);
        assertEquals("0%", text(R.id.import_prefefence_file_schedule_textview));
        // The next import is started only after the refused one has marked the page idle again.
        AppTestSupport.waitFor(() -> FragmentDeviceOtherInfo.isExecuted);

        page.findViewById(R.id.import_fence_imageview).performClick();
        dialogView().findViewById(R.id.common_ok_btn).performClick();
        waitText(R.id.import_fence_error_info_textview, notExist);
        assertEquals(View.GONE, page.findViewById(R.id.import_fence_cancel_btn).getVisibility());
        // The refused task has ended, so the page takes the next one.
        assertTrue(FragmentDeviceOtherInfo.isExecuted);
    }

    @Test
    public void fenceAndParameterExportThenImport() {
        open("admin", "admin");
        // The fence export writes the recorder's fences string as the bytes of fence.dat.
        rec.fences = "[{\"id\":1}]";
        page.findViewById(R.id.export_fence_imageview).performClick();
        dialogView().findViewById(R.id.common_ok_btn).performClick();
        waitText(R.id.export_fence_schedule_textview, "100%");
        assertEquals(string(R.string.EXECUTION_SUCCESS), text(R.id.export_fence_error_info_textview));
        assertEquals("[{\"id\":1}]", new String(rec.usb.get("fence.dat")));

        // The fences are cleared so that only an import from fence.dat can bring them back; this
        // import reports error_task_complete rather than EXECUTION_SUCCESS.
        rec.fences = "[]";
        page.findViewById(R.id.import_fence_imageview).performClick();
        dialogView().findViewById(R.id.common_ok_btn).performClick();
        waitText(R.id.import_fence_schedule_textview, "100%");
        assertEquals(string(R.string.error_task_complete), text(R.id.import_fence_error_info_textview));
        assertEquals("[{\"id\":1}]", rec.fences);

        page.findViewById(R.id.export_prefefence_file_imageview).performClick();
        dialogView().findViewById(R.id.common_ok_btn).performClick();
        waitText(R.id.export_prefefence_file_schedule_textview, "100%");
        // Progress can show 100% before config.cfg exists and the page is idle, so the test waits
        // for both.
        AppTestSupport.waitFor(() -> FragmentDeviceOtherInfo.isExecuted && rec.usb.containsKey("config.cfg"));
        assertEquals(string(R.string.EXECUTION_SUCCESS), text(R.id.export_prefefence_file_error_info_textview));

        // tempUnit is changed after the export, so going back to 0 proves the import applied the
        // saved file.
        rec.tempUnit = 1;
        page.findViewById(R.id.import_prefefence_file_imageview).performClick();
        dialogView().findViewById(R.id.common_ok_btn).performClick();
        waitText(R.id.import_prefefence_file_schedule_textview, "100%");
        AppTestSupport.waitFor(() -> rec.tempUnit == 0);
        assertEquals(string(R.string.EXECUTION_SUCCESS), text(R.id.import_prefefence_file_error_info_textview));
    }

    @Test
    public void restoreDefaultsOnlyWithLoginPassword() {
        open("admin", "admin");
        // Set to 1 so that a reset to defaults shows up as 0.
        rec.tempUnit = 1;
        page.findViewById(R.id.restore_default_set_imageview).performClick();
        View dialog = dialogView();
        EditText password = (EditText) dialog.findViewById(R.id.confirm_password_edittext);
        // The password must match the one used to log in; a wrong one sets an error on the field,
        // and the progress row stays hidden.
        password.setText("wrong");
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals(string(R.string.password_error), password.getError().toString());
        assertEquals(View.GONE, page.findViewById(R.id.restore_default_set_linearlayout).getVisibility());

        password.setText("admin");
        dialog.findViewById(R.id.ok_btn).performClick();
        waitText(R.id.restore_default_set_schedule_textview, "100%");
        AppTestSupport.waitFor(() -> FragmentDeviceOtherInfo.isExecuted);
        assertEquals(string(R.string.EXECUTION_SUCCESS), text(R.id.restore_default_set_error_info_textview));
        assertEquals(0, rec.tempUnit);
    }

    @Test
    public void cancelStopsRunningExport() {
        open("admin", "admin");
        // With 1000 ms steps, the task is still running when cancel is clicked.
        rec.taskStepMillis = 1000;
        page.findViewById(R.id.export_user_log_imageview).performClick();
        dialogView().findViewById(R.id.ok_btn).performClick();
        // The first step report shows the recorder has taken the task.
        AppTestSupport.waitFor(() -> text(R.id.export_user_log_schedule_textview).matches("[1-9][0-9]?%"));
        View cancel = page.findViewById(R.id.export_user_log_cancel_btn);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();

        // Cancel hides the button, shows the cancel text and marks the page idle at once, before
        // the recorder answers.
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals(string(R.string.error_export_cancel), text(R.id.export_user_log_error_info_textview));
        assertTrue(FragmentDeviceOtherInfo.isExecuted);
        // The recorder then reports the stopped task (code 13), which the row shows as a failure.
        TextView result = (TextView) page.findViewById(R.id.export_user_log_error_info_textview);
        // Once the recorder's stop report arrives, only the text colour changes to the failure
        // colour; the text stays the cancel message.
        int failed = main.getResources().getColor(R.color.execute_failed);
        AppTestSupport.waitFor(() -> result.getCurrentTextColor() == failed);
        assertEquals(string(R.string.error_export_cancel), result.getText().toString());
        // A cancelled export leaves no partial USERLOG_ file.
        assertFalse(rec.usb.keySet().stream().anyMatch(k -> k.startsWith("USERLOG_")));
    }

    @Test
    public void rebootShowsResultAndAudioSwitchReachesRecorder() {
        open("admin", "admin");
        page.findViewById(R.id.system_reboot_imageview).performClick();
        dialogView().findViewById(R.id.common_ok_btn).performClick();
        // The reboot result comes back as an AlertDialog whose message is the success text.
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.reboot_success), shadowOf(result).getMessage().toString());

        Switch audio = (Switch) page.findViewById(R.id.audio_test_switch);
        // The switch reaches the recorder before setChecked returns, since the flag is checked
        // with no wait.
        audio.setChecked(true);
        assertTrue(rec.audioTest);
        audio.setChecked(false);
        assertFalse(rec.audioTest);

        // Leaving the page before the recorder answers a reboot shows nothing, and nothing fails.
        ShadowAlertDialog.reset();
        page.findViewById(R.id.system_reboot_imageview).performClick();
        dialogView().findViewById(R.id.common_ok_btn).performClick();
        FragmentProfile profile = (FragmentProfile) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Focusing the version row replaces the detail page, and executePendingTransactions makes
        // the swap happen now, while the reboot is still pending.
        profile.getView().findViewById(R.id.profile_left_version_info_relativeLayout).requestFocus();
        profile.getChildFragmentManager().executePendingTransactions();
        // Waits a fixed 500 ms of wall time, during which a late reboot answer would show a dialog
        // if the page still acted on it.
        long answered = System.currentTimeMillis() + 500;
        AppTestSupport.waitFor(() -> System.currentTimeMillis() > answered);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void guestSeesNoExportOrImportRows() {
        open("guest", "guest");
        // A guest sees none of the export, import or restore rows; reboot stays visible.
        int[] hidden = {R.id.export_alarm_log_imageview, R.id.export_user_log_imageview,
                R.id.export_prefefence_file_imageview, R.id.import_prefefence_file_imageview,
                R.id.export_black_box_file_imageview, R.id.export_dial_log_file_imageview,
                R.id.restore_default_set_imageview, R.id.image_export_imageview, R.id.print_export_imageview,
                R.id.export_gps_source_imageview, R.id.export_fence_imageview, R.id.import_fence_imageview};
        for (int id : hidden) {
            assertEquals(View.GONE, page.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.system_reboot_imageview).getVisibility());
    }
}
