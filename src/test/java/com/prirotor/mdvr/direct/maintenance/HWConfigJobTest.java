/*
 * Runs the hardware configuration page of the status tab against the fake recorder. It covers
 * exporting and importing the configuration through the USB store, the general check that compares
 * the detected table with the set one, and the super check kept behind a password. setUp resets
 * the page's process-wide static task arrays and forgets listeners, so no task state leaks from an
 * earlier test; openHWConfig then logs in and focuses the page's row. Dialogs are found under the
 * page's child fragment tag, and the result grid is read as a flat list of TextView texts in which
 * each label is followed by its value.
 */
package com.prirotor.mdvr.direct.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dvr.net.Recorder;
import com.prirotor.mdvr.direct.AppTestSupport;
import com.prirotor.mdvr.direct.MainActivity;
import com.ralvebex.mdvr.direct.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HWConfigJobTest {

    /**
     * Both fields are set by openHWConfig and read by the helpers, so every test opens the page
     * first.
     */
    private MainActivity main;
    private FragmentDeviceHWConfig fragment;

    @Before
    public void setUp() throws Exception {
        MaintenanceJobTest.forgetListeners();
        // The import and export slots are process-wide; each test is a fresh app start.
        MaintenanceJobTest.setStatic(FragmentDeviceHWConfig.class, "mCurrentTaskSchedule", new int[2]);
        MaintenanceJobTest.setStatic(FragmentDeviceHWConfig.class, "mCurrentTaskState", new int[2]);
        MaintenanceJobTest.setStatic(FragmentDeviceHWConfig.class, "mCurrentResult", new int[] {9999, 9999});
        MaintenanceJobTest.setStatic(FragmentDeviceHWConfig.class, "mCurrentTaskId", new int[] {-1, -1});
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.reset();
        MaintenanceJobTest.forgetListeners();
    }

    /** Logs in from the launcher and opens the status tab's hardware configuration row. */
    private View openHWConfig(String user) {
        main = AppTestSupport.login("192.168.1.1", user, user);
        main.findViewById(R.id.profile_left_hwconfig_table_relativeLayout).requestFocus();
        // Waits both for the page to be the hardware page and for its view to exist, since the
        // fragment is added before its view is built.
        AppTestSupport.waitFor(() -> AppTestSupport.statusPage(main) instanceof FragmentDeviceHWConfig && AppTestSupport.statusPage(main).getView() != null);
        fragment = (FragmentDeviceHWConfig) AppTestSupport.statusPage(main);
        return fragment.getView();
    }


    /** The dialog the page shows now. */
    private View dialog() {
        // The dialog must be showing, not merely added, before its views are searched.
        AppTestSupport.waitFor(() -> {
            Fragment f = fragment.getChildFragmentManager().findFragmentByTag("FragmentDeviceHWConfig");
            return f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing();
        });
        // Every call looks the dialog up again, so after one dialog replaces another this returns
        // the new one's decor view.
        return ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("FragmentDeviceHWConfig"))
                .getDialog().getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the result grid, row by row. */
    private List<String> grid(View root) {
        List<String> texts = new ArrayList<>();
        collect(root.findViewById(R.id.hwconfig_check_container_ll), texts);
        return texts;
    }

    /**
     * Depth first, collecting each TextView (buttons and edit fields included) and not descending
     * into it.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The number of items the super check lists, or null before it shows. */
    private String listed(View root) {
        List<String> texts = grid(root);
        int label = texts.indexOf(main.getString(R.string.hwconfig_stci_check_num));
        // The count is the text right after its label; null while the label is absent.
        return label < 0 ? null : texts.get(label + 1);
    }

    @Test
    public void exportThenImportTheConfigurationShowsTheirResults() {
        View root = openHWConfig("admin");
        String done = main.getString(R.string.error_task_complete);
        root.findViewById(R.id.hwconfig_export_btn).performClick();
        // OK on the confirmation starts the export task.
        dialog().findViewById(R.id.common_ok_btn).performClick();
        AppTestSupport.waitFor(() -> done.equals(text(root, R.id.hwconfig_export_error_info_textview)));
        assertEquals("100%", text(root, R.id.hwconfig_export_schedule_textview));
        // The exported file carries the recorder's set table, whose DC is 12.
        assertTrue(new String(Recorder.instance.usb.get("hwconfig.cfg")).contains("\"DC\":12"));

        // A new file with DC 5 is imported, and it must end up in the recorder's set table.
        Recorder.instance.usb.put("hwconfig.cfg", "{\"AC\":3,\"DC\":5,\"CTE\":1,\"VN\":4}".getBytes());
        root.findViewById(R.id.hwconfig_import_btn).performClick();
        dialog().findViewById(R.id.common_ok_btn).performClick();
        AppTestSupport.waitFor(() -> done.equals(text(root, R.id.hwconfig_import_error_info_textview)));
        assertEquals("100%", text(root, R.id.hwconfig_import_schedule_textview));
        assertEquals(5, ((Number) Recorder.instance.standardTable.get("DC")).intValue());
    }

    @Test
    public void generalCheckComparesReadAndSetTables() {
        // WR is detected but not set, giving one unneeded item.
        Recorder.instance.realTable.put("WR", 1);
        View root = openHWConfig("admin");
        root.findViewById(R.id.hwconfig_general_btn).performClick();
        AppTestSupport.waitFor(() -> !grid(root).isEmpty());
        assertEquals(main.getString(R.string.hwconfig_general_check), text(root, R.id.tv_hwconfig_check_title));
        List<String> texts = grid(root);
        String dc = main.getString(R.string.hwconfig_dc_check);
        String wr = main.getString(R.string.hwconfig_wr_check);
        // The DC channel 04 is set but not detected, so it reads NO: the one missing item counted
        // below.
        assertEquals("NO", texts.get(texts.indexOf(dc + "04") + 1));
        assertEquals("NOT NEED", texts.get(texts.indexOf(wr + "01") + 1));
        assertEquals("OK", texts.get(texts.indexOf("RS232-1 OBD") + 1));
        // The three counts: items the table asks for, missing ones, unneeded ones.
        View summary = root.findViewById(R.id.hwconfig_check_container_ll);
        // The summary of counts is the grid's last child row.
        ViewGroup last = (ViewGroup) ((ViewGroup) summary).getChildAt(((ViewGroup) summary).getChildCount() - 1);
        assertEquals("10", text(last, R.id.hwconfig_item1_check_tv));
        assertEquals("1", text(last, R.id.hwconfig_item2_check_tv));
        assertEquals("1", text(last, R.id.hwconfig_item3_check_tv));
    }

    @Test
    public void guestCannotImportOrExportAndWrongSuperPasswordIsRefused() {
        View root = openHWConfig("guest");
        // A guest sees neither import nor export.
        assertEquals(View.GONE, root.findViewById(R.id.hwconfig_import_btn).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.hwconfig_export_btn).getVisibility());
        root.findViewById(R.id.hwconfig_super_btn).performClick();
        View input = dialog();
        ((EditText) input.findViewById(R.id.hwconfig_super_input_password_et)).setText("111111");
        input.findViewById(R.id.hwconfig_super_input_ok_btn).performClick();
        AppTestSupport.waitFor(() -> main.getString(R.string.password_error).equals(ShadowToast.getTextOfLatestToast()));
        // The password is asked for again and nothing is shown.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.hwconfig_super_password_ll).getVisibility());
        assertTrue(dialog() != input);
        // The import and export panel stays up, so no check results replaced it.
        assertEquals(View.VISIBLE, root.findViewById(R.id.hwconfig_import_export_rl).getVisibility());
    }

    @Test
    public void generalCheckNamesTemperatureSensorChannelsOfBus485() {
        // The detected sensor differs from the set one only in SID, 3 against 1.
        Map<String, Object> sensor = Recorder.map("MID", 7, "SID", 3, "ST", "RS485-2", "SN", "485-1TS");
        Recorder.instance.realTable.put("STCI", Arrays.asList(sensor));
        Map<String, Object> set = new LinkedHashMap<>(sensor);
        set.put("SID", 1);
        // The set map itself goes into the recorder's table, so changing it later changes that
        // table directly.
        Recorder.instance.standardTable.put("STCI", Arrays.asList(set));
        View root = openHWConfig("admin");
        root.findViewById(R.id.hwconfig_general_btn).performClick();
        AppTestSupport.waitFor(() -> !grid(root).isEmpty());
        List<String> texts = grid(root);
        // Row labels join the bus name, the sensor text and a two-digit channel.
        String label = "485-1 " + main.getString(R.string.hwconfig_stci_485bus_temp_sensor) + "01";
        assertEquals("OK", texts.get(texts.indexOf(label) + 1));
        // Channel 2 is fitted but not set: not needed, and counted so.
        String second = "485-1 " + main.getString(R.string.hwconfig_stci_485bus_temp_sensor) + "02";
        assertEquals("NOT NEED", texts.get(texts.indexOf(second) + 1));
        // The last grid text is the unneeded count.
        assertEquals("1", texts.get(texts.size() - 1));

        // Set as fitted, the next check has no row left over from the last one.
        set.put("SID", 3);
        root.findViewById(R.id.hwconfig_general_btn).performClick();
        AppTestSupport.waitFor(() -> "OK".equals(grid(root).get(grid(root).indexOf(second) + 1)));
        // Channel 02 is listed once, so the grid was cleared before it was redrawn.
        assertEquals(1, grid(root).stream().filter(second::equals).count());
        assertEquals("0", grid(root).get(grid(root).size() - 1));
    }

    @Test
    public void superCheckForcesPasswordChangeThenCreatesTableAndHelps() {
        View root = openHWConfig("admin");
        root.findViewById(R.id.hwconfig_super_btn).performClick();
        View input = dialog();
        ((EditText) input.findViewById(R.id.hwconfig_super_input_password_et)).setText("000000");
        input.findViewById(R.id.hwconfig_super_input_ok_btn).performClick();
        // The recorder still has its initial password: a new one is asked for.
        AppTestSupport.waitFor(() -> dialog() != input);
        View edit = dialog();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.hwconfig_super_edit_password_ll).getVisibility());
        ((EditText) edit.findViewById(R.id.hwconfig_super_old_password_et)).setText("000000");
        ((EditText) edit.findViewById(R.id.hwconfig_super_new_password_et)).setText("246810");
        ((EditText) edit.findViewById(R.id.hwconfig_super_sure_password_et)).setText("246810");
        edit.findViewById(R.id.hwconfig_super_input_ok_btn).performClick();
        AppTestSupport.waitFor(() -> !grid(root).isEmpty());
        // The new password reached the recorder.
        assertEquals("246810", Recorder.instance.superPassword);
        assertEquals(main.getString(R.string.hwconfig_edit_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.hwconfig_super_check), text(root, R.id.tv_hwconfig_check_title));
        assertEquals(View.VISIBLE, root.findViewById(R.id.hwconfig_super_btn_list_ll).getVisibility());
        // Before creation the super check lists 9 items.
        assertEquals("9", listed(root));

        // Create the table from what the recorder detects; its push redraws the list.
        Recorder.instance.realTable.put("WR", 1);
        root.findViewById(R.id.hwconfig_super_create_btn).performClick();
        dialog().findViewById(R.id.common_ok_btn).performClick();
        AppTestSupport.waitFor(() -> main.getString(R.string.hwconfig_create_success).equals(ShadowToast.getTextOfLatestToast()));
        // The created table's VN comes from what the recorder detects.
        assertEquals(2, ((Number) Recorder.instance.standardTable.get("VN")).intValue());
        AppTestSupport.waitFor(() -> {
            // Each poll advances the main looper a second, letting the recorder's push arrive and
            // redraw the list with 10 items.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "10".equals(listed(root));
        });

        root.findViewById(R.id.hwconfig_super_help_btn).performClick();
        View help = dialog();
        assertEquals(main.getString(R.string.hwconfig_help_detail), text(help, R.id.common_content));
        help.findViewById(R.id.common_ok_btn).performClick();
        // OK on the help dialog removes it from the page.
        AppTestSupport.waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("FragmentDeviceHWConfig") == null);
    }
}
