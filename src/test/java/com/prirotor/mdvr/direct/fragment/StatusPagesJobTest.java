/*
 * Runs each page of the device status tab as a user would and checks what it shows against the
 * Recorder.instance set up for the test. Each test opens the tab through openStatusTab, moves with
 * pick to a row of the left menu, and waits for text, because values arrive from the recorder
 * asynchronously. Some tests then change Recorder.instance, or press a button on the page, and
 * check both the screen and the recorder's fields, so the page and the recorder must agree in both
 * directions. Helpers such as detail, waitForText and texts come from StatusTabTestBase.
 */
package com.prirotor.mdvr.direct.fragment;

import static com.prirotor.mdvr.direct.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dvr.net.Recorder;
import com.prirotor.mdvr.direct.AppTestSupport;
import com.prirotor.mdvr.direct.maintenance.FragmentDeviceHWConfig;
import com.prirotor.mdvr.direct.maintenance.FragmentDeviceMaintenance;
import com.ralvebex.mdvr.direct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The jobs of the device status tab, each as a user runs it from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StatusPagesJobTest extends StatusTabTestBase {

    @Test
    public void statusMenuRowsOpenTheirPages() {
        FragmentProfile profile = openStatusTab("admin", "admin");
        // Base info is the detail page shown right after opening the tab, before any row is
        // picked.
        assertEquals(FragmentDeviceBaseInfo.class, detail(profile).getClass());
        pick(R.id.profile_left_device_module_relativeLayout);
        assertEquals(FragmentDeviceModuleInfo.class, detail(profile).getClass());
        pick(R.id.profile_left_storage_device_relativeLayout);
        assertEquals(FragmentDeviceStorageInfo.class, detail(profile).getClass());
        pick(R.id.profile_left_version_info_relativeLayout);
        assertEquals(FragmentDeviceVersionInfo.class, detail(profile).getClass());
        pick(R.id.profile_left_operations_relativeLayout);
        assertEquals(FragmentDeviceMaintenance.class, detail(profile).getClass());
        pick(R.id.profile_left_other_info_relativeLayout);
        assertEquals(FragmentDeviceOtherInfo.class, detail(profile).getClass());
        pick(R.id.profile_left_hwconfig_table_relativeLayout);
        assertEquals(FragmentDeviceHWConfig.class, detail(profile).getClass());
        // Picking base info last shows that the menu switches back to a page it has already shown.
        pick(R.id.profile_left_base_info_relativeLayout);
        assertEquals(FragmentDeviceBaseInfo.class, detail(profile).getClass());
    }

    @Test
    public void baseInfoRealtimeShowsFaultsDeviceStatusAndSensors() {
        FragmentProfile profile = openStatusTab("admin", "admin");
        View page = detail(profile).getView();
        // The channel 4 text is waited for first because it is the sign that realtime data has
        // arrived; the fault text after it is checked directly.
        waitForText(page, main.getString(R.string.channel) + "4");
        assertTrue(texts(page).contains(main.getString(R.string.fault_8)));
        // Voltage, temperature and speed are each shown with two decimals and their unit, so the
        // exact text is matched.
        waitForText(page, "24.10 " + main.getString(R.string.device_status_voltage_unit));
        waitForText(page, "35.50 " + main.getString(R.string.device_status_temperature_unit));
        waitForText(page, "45.00 " + main.getString(R.string.device_status_speed_unit_km));
        // the sensor rows are redrawn on every push: read them in one go
        AppTestSupport.waitFor(() -> texts(page).contains(main.getString(R.string.realtime_oilstatus))
                && texts(page).contains(main.getString(R.string.realtime_tempstatus))
                && joined(page).contains("50.0")
                && joined(page).contains("21.5 " + main.getString(R.string.device_status_temperature_unit)));
    }

    @Test
    public void baseInfoLinksShowServersIoAndObdAndCalibrate() {
        FragmentProfile profile = openStatusTab("admin", "admin");
        View page = detail(profile).getView();
        // The links are clicked only after realtime data has loaded the page.
        waitForText(page, main.getString(R.string.channel) + "4");

        page.findViewById(R.id.base_info_server_hyperlink).performClick();
        waitForText(page, "10.10.10.2");
        assertTrue(texts(page).contains("10.10.10.1"));
        assertTrue(texts(page).contains("9999"));
        assertTrue(texts(page).contains(main.getString(R.string.server_connected)));

        page.findViewById(R.id.base_info_io_hyperlink).performClick();
        waitForText(page, main.getString(R.string.io) + " 3");
        // Exactly one IO reads high at the start; once the recorder's first IO status is set to 1,
        // the open page must update to two without being reopened.
        assertEquals(1, count(page, main.getString(R.string.io_status_status_hight)));
        Recorder.instance.ios.get(0).status = 1;
        AppTestSupport.waitFor(() -> count(page, main.getString(R.string.io_status_status_hight)) == 2);

        page.findViewById(R.id.base_info_obd_hyperlink).performClick();
        waitForText(page, "45.0 " + main.getString(R.string.obd_unit_speed));
        waitForText(page, "0.98 " + main.getString(R.string.zhou_unit_g));
        assertTrue(texts(page).contains("-0.03 " + main.getString(R.string.zhou_unit_g)));
        // visible() returns the calibrate button; after the press the page shows 1.0 g and the
        // recorder's x6.Y is 0.
        visible(page, R.id.base_info_btn).performClick();
        waitForText(page, "1.0 " + main.getString(R.string.zhou_unit_g));
        assertEquals(0, Recorder.instance.x6.Y);
    }

    @Test
    public void moduleInfoShowsTheModulesOfTheRecorder() {
        FragmentProfile profile = openStatusTab("admin", "admin");
        pick(R.id.profile_left_device_module_relativeLayout);
        View page = detail(profile).getView();
        waitForText(page, "EC20CE");
        List<String> t = texts(page);
        // The full text list is the failure message, to show what the page did show.
        assertTrue(t.toString(), t.contains("WCDMA"));
        assertTrue(t.contains("860000000000001"));
        assertTrue(t.contains(main.getString(R.string.dialing)));
        assertTrue(t.contains(main.getString(R.string.signal_normal)));
        assertTrue(t.contains("9"));
        assertTrue(t.contains("BT-00A1B2C3"));
        assertTrue(t.contains(main.getString(R.string.bluetooth_not_connect)));
        assertTrue(t.contains("RS232-1"));
        assertTrue(t.contains("RS485-1"));
        assertTrue(t.contains(main.getString(R.string.serialport_connect_success)));
        // The module is 4G, so only the 4G type row is visible and the 3G row is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.three_g_module_type_tablerow).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.four_g_module_type_tablerow).getVisibility());
    }

    @Test
    public void storageShowsEachStorageAndAdminFormatsThem() {
        FragmentProfile profile = openStatusTab("admin", "admin");
        pick(R.id.profile_left_storage_device_relativeLayout);
        Fragment storage = detail(profile);
        View page = storage.getView();
        // Waiting for the hard disk text makes sure both storage rows have loaded.
        waitForText(page, main.getString(R.string.hard_disk));
        String[] status = main.getResources().getStringArray(R.array.storage_status);
        View sd = storageRow(page, main.getString(R.string.external_sd_card));
        View disk = storageRow(page, main.getString(R.string.hard_disk));
        // Each row's texts are name, status and the used and total sizes, in that order; status is
        // looked up in the app's own array rather than hard-coded.
        assertEquals(Arrays.asList(main.getString(R.string.external_sd_card), status[6], "80.5GB/128.0GB"), texts(sd));
        assertEquals(Arrays.asList(main.getString(R.string.hard_disk), status[5], "640.0GB/1000.0GB"), texts(disk));

        disk.findViewById(R.id.storage_device_formatting_imageview).performClick();
        AppTestSupport.waitFor(() -> true);
        // The confirm dialog is kept in the storage page's child fragment manager under the page's
        // class name as tag.
        FragmentCommonDialog confirm = (FragmentCommonDialog) storage.getChildFragmentManager()
                .findFragmentByTag("FragmentDeviceStorageInfo");
        confirm.getDialog().findViewById(R.id.common_ok_btn).performClick();
        TextView diskResult = (TextView) disk.findViewById(R.id.storage_device_formatting_error_info_textview);
        AppTestSupport.waitFor(() -> main.getString(R.string.EXECUTION_SUCCESS).equals(diskResult.getText().toString()));
        // After formatting, the hard disk, the recorder's storage at index 1, has free space equal
        // to its full 1000 GB.
        assertEquals(1000, Recorder.instance.storages.get(1).free, 0);

        sd.findViewById(R.id.storage_device_formatting_imageview).performClick();
        // The SD card opens the USB format dialog under the same tag instead of the plain confirm,
        // so the wait is on its type.
        AppTestSupport.waitFor(() -> storage.getChildFragmentManager()
                .findFragmentByTag("FragmentDeviceStorageInfo") instanceof FragmentFormatUSBStorageDialog);
        FragmentFormatUSBStorageDialog usb = (FragmentFormatUSBStorageDialog) storage.getChildFragmentManager()
                .findFragmentByTag("FragmentDeviceStorageInfo");
        // exFAT is chosen before OK; afterwards the SD card, the recorder's storage at index 0,
        // has all of its 128 GB free.
        usb.getDialog().findViewById(R.id.format_usb_exfat_radiobutton).performClick();
        usb.getDialog().findViewById(R.id.ok_btn).performClick();
        TextView sdResult = (TextView) sd.findViewById(R.id.storage_device_formatting_error_info_textview);
        AppTestSupport.waitFor(() -> main.getString(R.string.EXECUTION_SUCCESS).equals(sdResult.getText().toString()));
        assertEquals(128, Recorder.instance.storages.get(0).free, 0);
    }

    @Test
    public void versionPageShowsTheVersions() {
        FragmentProfile profile = openStatusTab("admin", "admin");
        pick(R.id.profile_left_version_info_relativeLayout);
        View page = detail(profile).getView();
        // The camera version is waited for because it arrives last; the other version fields are
        // then read directly.
        waitForText(page, "IPC2.0.0");
        assertEquals("X7", text(page, R.id.device_model_textview));
        assertEquals("V19010101", text(page, R.id.firmware_version_textview));
        assertEquals("M19010101", text(page, R.id.mcu_version_textview));
        assertEquals("C19010101", text(page, R.id.cp4_version_textview));
        assertEquals("B1.0.2", text(page, R.id.bluetooth_version_textview));
    }

    @Test
    public void firmwareUpgradeReconnectsAndReadsTheVersionsAgain() {
        FragmentProfile profile = openStatusTab("admin", "admin");
        pick(R.id.profile_left_version_info_relativeLayout);
        Fragment version = detail(profile);
        View page = version.getView();
        waitForText(page, "IPC2.0.0");
        page.findViewById(R.id.firmware_version_upgrade_imageview).performClick();
        // confirm() accepts the confirm dialog shown by the version page.
        confirm(version);
        // The new firmware version only appears once the app has reconnected and read the versions
        // again, so waiting for it covers the whole upgrade.
        AppTestSupport.waitFor(() -> "V19060101".equals(text(page, R.id.firmware_version_textview)));
        assertEquals(main.getString(R.string.EXECUTION_SUCCESS), text(page, R.id.firmware_version_upgrade_error_info_textview));
        assertEquals(2, main.getmConnectStatus());
    }

    @Test
    public void ipcUpgradeDialogUpgradesTheCheckedCameras() {
        FragmentProfile profile = openStatusTab("admin", "admin");
        pick(R.id.profile_left_version_info_relativeLayout);
        View page = detail(profile).getView();
        waitForText(page, "IPC2.0.0");
        page.findViewById(R.id.ipc_version_upgrade_imageview).performClick();
        // Unlike the storage dialogs, this dialog sits in the activity's fragment manager, tagged
        // with the version page's class name.
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("FragmentDeviceVersionInfo") != null);
        FragmentIPCUpgradeDialog dialog = (FragmentIPCUpgradeDialog) main.getSupportFragmentManager()
                .findFragmentByTag("FragmentDeviceVersionInfo");
        View list = dialog.getDialog().findViewById(R.id.ipc_upgrade_listview);
        // texts(layout(list)) is used for waiting, and texts(list) for the exact check, which
        // allows exactly one camera row.
        AppTestSupport.waitFor(() -> texts(layout(list)).contains("IPC2.0.0"));
        assertEquals(Arrays.asList("3", "IPC2.0.0"), texts(list));
        View ok = dialog.getDialog().findViewById(R.id.ok_btn);
        // OK stays disabled until at least one camera is checked.
        assertFalse(ok.isEnabled());
        list.findViewById(R.id.ipc_upgrade_cb).performClick();
        assertTrue(ok.isEnabled());
        ok.performClick();
        AppTestSupport.waitFor(() -> texts(layout(list)).contains(main.getString(R.string.error_task_complete)));
        // The upgrade must reach the recorder: the camera at index 2 of its ipcs list now reports
        // the new version.
        assertEquals("IPC2.1.0", Recorder.instance.ipcs.get(2).version);
    }
}
