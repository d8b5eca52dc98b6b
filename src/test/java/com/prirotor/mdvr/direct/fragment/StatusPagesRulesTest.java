/*
 * Drives the device status tab through the shared base to pin down the rules its pages keep. These
 * rules cover the base-info page's upload mask bits, module filler rows, storage queries re-run
 * after being left or rebuilt, a status push without numbers, admin-only formatting, and the
 * firmware, MCU and CP4 upgrade checks. Each test logs in with openStatusTab, moves between pages
 * with pick and reads the detail fragment's view. The fake Recorder.instance both seeds what the
 * device reports and records what the app wrote to it, so the assertions check the screen and the
 * device state together.
 */
package com.prirotor.mdvr.direct.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dvr.net.Recorder;
import com.prirotor.mdvr.direct.AppTestSupport;
import com.prirotor.mdvr.direct.common.Constant;
import com.ralvebex.mdvr.direct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Rules, branches and error paths the device status jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StatusPagesRulesTest extends StatusTabTestBase {

    @Test
    public void leavingRealtimeSwitchesOilAndTemperatureUploadsOff() {
        FragmentProfile profile = openStatusTab("admin", "admin");
        View page = detail(profile).getView();
        // Waiting for the fourth channel label makes sure the base-info page has finished its
        // first load before the mask is read.
        waitForText(page, main.getString(R.string.channel) + "4");
        // Masking with 128|256 looks at only these two bits, so other bits the page sets cannot
        // change the outcome; both must be on while the page is shown.
        assertEquals(128 | 256, Recorder.instance.uploadMask & (128 | 256));
        page.findViewById(R.id.base_info_server_hyperlink).performClick();
        waitForText(page, "10.10.10.2");
        // After leaving, both bits must be cleared.
        assertEquals(0, Recorder.instance.uploadMask & (128 | 256));
    }

    @Test
    public void moduleInfoWithoutCellularModulesShowsFillersAndUps() {
        // With the 4G entry gone no cellular module is reported, and the UPS entry's V of 1234
        // must be shown as 12.34V.
        Recorder.instance.modules.remove("4G");
        Recorder.instance.modules.put("UPS", Recorder.map("S", 1, "V", 1234));
        FragmentProfile profile = openStatusTab("admin", "admin");
        pick(R.id.profile_left_device_module_relativeLayout);
        View page = detail(profile).getView();
        waitForText(page, "12.34V");
        assertEquals(View.GONE, page.findViewById(R.id.four_g_module_type_tablerow).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.three_g_module_type_tablerow).getVisibility());
        // With both cellular rows hidden, the first filler row is shown in their place.
        assertEquals(View.VISIBLE, page.findViewById(R.id.fill_item_1_tablerow).getVisibility());
    }

    @Test
    public void storageQueriesAgainAfterACancelledQuery() {
        FragmentProfile profile = openStatusTab("admin", "admin");
        pick(R.id.profile_left_storage_device_relativeLayout);
        waitForText(detail(profile).getView(), main.getString(R.string.hard_disk));
        pick(R.id.profile_left_version_info_relativeLayout);
        // a query just ran, so the next one waits 1.2 s: leave the page before it answers
        Constant.GETCURRENTLONGTIME = System.currentTimeMillis();
        // Entering storage, leaving and coming back inside the delay leaves a query unanswered, so
        // the final visit must start a new query, which the hard-disk row proves.
        pick(R.id.profile_left_storage_device_relativeLayout);
        pick(R.id.profile_left_version_info_relativeLayout);
        pick(R.id.profile_left_storage_device_relativeLayout);
        waitForText(detail(profile).getView(), main.getString(R.string.hard_disk));
        // Leaving for a page that loads nothing while the query runs hides its loading indicator.
        pick(R.id.profile_left_other_info_relativeLayout);
        // Resetting the timestamp delays the next query again, so it is still pending when the
        // page is left below.
        Constant.GETCURRENTLONGTIME = System.currentTimeMillis();
        pick(R.id.profile_left_storage_device_relativeLayout);
        // The progress bar is up while the delayed query waits.
        assertEquals(View.VISIBLE, main.findViewById(R.id.profile_progressBar).getVisibility());
        pick(R.id.profile_left_other_info_relativeLayout);
        assertEquals(View.GONE, main.findViewById(R.id.profile_progressBar).getVisibility());
    }

    @Test
    public void storageTableBuiltAgainOnTheSameFragmentHoldsEachDeviceOnce() {
        FragmentProfile profile = openStatusTab("admin", "admin");
        pick(R.id.profile_left_storage_device_relativeLayout);
        Fragment storage = detail(profile);
        waitForText(storage.getView(), main.getString(R.string.hard_disk));
        // Detaching and attaching the same instance rebuilds its view while its fields survive;
        // commitNow runs each step at once, in order.
        profile.getChildFragmentManager().beginTransaction().detach(storage).commitNow();
        profile.getChildFragmentManager().beginTransaction().attach(storage).commitNow();
        // the view shows the kept list at once, then the new query's answer
        AppTestSupport.waitFor(() -> main.findViewById(R.id.profile_progressBar).getVisibility() == View.GONE);
        View page = storage.getView();
        // Exactly one hard-disk row shows that the kept list and the new answer were not appended
        // together.
        assertEquals(1, count(page, main.getString(R.string.hard_disk)));
        // The table's total child count is pinned as well, so no rows of any kind are left from
        // the first build.
        assertEquals(7, ((ViewGroup) page.findViewById(R.id.storage_device_tablelayout)).getChildCount());
    }

    @Test
    public void baseInfoKeepsRunningAfterAStatusPushWithoutNumbers() {
        FragmentProfile profile = openStatusTab("admin", "admin");
        FragmentDeviceBaseInfo base = (FragmentDeviceBaseInfo) detail(profile);
        // The pushed V is the text n/a rather than a number; the page must return 0 instead of
        // throwing.
        assertEquals(0, base.receiveUploadInfo("{\"S\":{\"V\":\"n/a\",\"S\":\"0\"}}"));
    }

    @Test
    public void nonAdminCannotFormat() {
        FragmentProfile profile = openStatusTab("guest", "guest");
        pick(R.id.profile_left_storage_device_relativeLayout);
        Fragment storage = detail(profile);
        waitForText(storage.getView(), main.getString(R.string.hard_disk));
        View icon = storageRow(storage.getView(), main.getString(R.string.hard_disk))
                .findViewById(R.id.storage_device_formatting_imageview);
        // For a guest the format icon is not shown, but it is still clicked below to reach its
        // handler.
        assertFalse(icon.getVisibility() == View.VISIBLE);
        icon.performClick();
        // A single idle lets the click's toast be posted before it is read.
        AppTestSupport.waitFor(() -> true);
        assertEquals(main.getString(R.string.permission_denied_admin), ShadowToast.getTextOfLatestToast());
        // No confirmation dialog was added under the page's tag.
        assertNull(storage.getChildFragmentManager().findFragmentByTag("FragmentDeviceStorageInfo"));
        // The second storage entry still has 640 free, so nothing was formatted.
        assertEquals(640, Recorder.instance.storages.get(1).free, 0);
    }

    @Test
    public void upgradesRefuseTheSameVersionAndAMissingFile() {
        // The USB file holds the same text that the recorder's firmware is asserted to keep at the
        // end, so the upgrade is refused as the same version.
        Recorder.instance.usb.put("firmware.bin", "V19010101".getBytes());
        FragmentProfile profile = openStatusTab("admin", "admin");
        pick(R.id.profile_left_version_info_relativeLayout);
        View page = detail(profile).getView();
        waitForText(page, "IPC2.0.0");
        page.findViewById(R.id.firmware_version_upgrade_imageview).performClick();
        waitForText(page, main.getString(R.string.error_version_same));
        // Without the file the same button reports that no legal upgrade file exists.
        Recorder.instance.usb.remove("firmware.bin");
        page.findViewById(R.id.firmware_version_upgrade_imageview).performClick();
        waitForText(page, main.getString(R.string.no_legal_upgrade_files));
        // Both refusals left the recorder's firmware untouched.
        assertEquals("V19010101", Recorder.instance.firmware);
        Recorder.instance.usb.remove("cp4.bin");
        page.findViewById(R.id.cp4_version_upgrade_imageview).performClick();
        // The CP4 refusal appears in its own error text view, not as free page text, so the wait
        // reads that view directly.
        AppTestSupport.waitFor(() -> main.getString(R.string.no_legal_upgrade_files)
                .equals(text(page, R.id.cp4_version_upgrade_error_info_textview)));
    }

    @Test
    public void mcuUpgradeComparesTheFileWithTheMcuVersion() {
        // The file's version and the MCU version differ, so the MCU button must compare the file
        // against the MCU, not against the firmware.
        Recorder.instance.usb.put("firmware.bin", "V19010101".getBytes());
        Recorder.instance.mcu = "M18120101";
        FragmentProfile profile = openStatusTab("admin", "admin");
        pick(R.id.profile_left_version_info_relativeLayout);
        Fragment version = detail(profile);
        View page = version.getView();
        waitForText(page, "M18120101");
        page.findViewById(R.id.mcu_version_upgrade_imageview).performClick();
        // With this file the plain upgrade prompt appears; confirmation reads it and cancels.
        assertEquals(main.getString(R.string.upgrade_message), confirmation(version));
        Recorder.instance.usb.put("firmware.bin", "V18010101".getBytes());
        page.findViewById(R.id.mcu_version_upgrade_imageview).performClick();
        // An older file text switches the prompt to the low-version warning.
        assertEquals(main.getString(R.string.upgrade_low_message), confirmation(version));
    }

    @Test
    public void cp4UpgradeShowsTheResultOfItsTask() {
        FragmentProfile profile = openStatusTab("admin", "admin");
        pick(R.id.profile_left_version_info_relativeLayout);
        Fragment version = detail(profile);
        View page = version.getView();
        waitForText(page, "IPC2.0.0");
        page.findViewById(R.id.cp4_version_upgrade_imageview).performClick();
        // Pressing OK starts the CP4 task, which the fake recorder steps through until complete.
        confirm(version);
        waitForText(page, main.getString(R.string.error_task_complete));
        // The completed task wrote the new CP4 version into the recorder.
        assertEquals("C19060101", Recorder.instance.cp4);
    }
}
