package com.prirotor.mdvr.direct.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dvr.net.Recorder;
import com.garritix.video.view.IBaseBiz;
import com.prirotor.mdvr.direct.AppTestSupport;
import com.prirotor.mdvr.direct.MyApp;
import com.prirotor.mdvr.direct.common.Constant;
import com.prirotor.mdvr.direct.util.CaptureUtils;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.fragment.FragmentProfile;
import com.prirotor.mdvr.direct.util.SharedPreferencesUtil;
import com.ralvebex.mdvr.direct.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceJobTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The app keeps these as process-wide singletons; each test is a fresh app start.
        setStatic(FragmentDeviceMaintenance.class, "fragmentDeviceMaintenance", null);
        setStatic(LoginDialogFragment.class, "mLoginDialogFragment", null);
        setStatic(SharedPreferencesUtil.class, "sInstance", null);
        setStatic(CaptureUtils.class, "mCaptureUtils", null);
        deleteAll(new File(Constant.SAVE_FILES_PATH));
        deleteAll(new File(Constant.SAVE_LAST_FILES_PATH));
    }

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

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
     * Logs in from the launcher, waits for the recorder's fault push that follows a login and opens
     * the status tab's maintenance row.
     */
    private FragmentDeviceMaintenance openMaintenance() {
        main = AppTestSupport.login("192.168.1.1", "admin", "admin");
        MyApp app = (MyApp) main.getApplication();
        AppTestSupport.waitFor(() -> app.getDevVerifyJsonString() != null);
        main.findViewById(R.id.profile_left_operations_relativeLayout).requestFocus();
        AppTestSupport.waitFor(() -> detail() instanceof FragmentDeviceMaintenance);
        return (FragmentDeviceMaintenance) detail();
    }

    private Fragment detail() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentProfile) {
                return f.getChildFragmentManager().findFragmentById(R.id.profile_detail);
            }
        }
        return null;
    }

    /** Staff login through the dialog. */
    private void staffLogin(View root) {
        root.findViewById(R.id.btn_operations_maintain_login).performClick();
        AppTestSupport.waitFor(() -> latest(R.id.et_operations_username) != null);
        Dialog dialog = latest(R.id.et_operations_username);
        ((EditText) dialog.findViewById(R.id.et_operations_username)).setText("tech1");
        ((EditText) dialog.findViewById(R.id.et_operations_pwd)).setText("pw1");
        ((EditText) dialog.findViewById(R.id.et_operations_port)).setText("8080");
        dialog.findViewById(R.id.btn_operations_login).performClick();
        AppTestSupport.waitFor(() -> !dialog.isShowing());
    }

    /** The latest shown dialog holding the view, or null. */
    static Dialog latest(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceCheckShowsFaultsRecordingAndStorage() {
        View root = openMaintenance().getView();
        // The check pushed at login is shown at once and asks for the recording's judgement.
        AppTestSupport.waitFor(() -> latest(R.id.btn_operations_record_later_verify) != null);
        latest(R.id.btn_operations_record_later_verify).findViewById(R.id.btn_operations_record_later_verify).performClick();
        staffLogin(root);
        Recorder.instance.faults.add(new Recorder.Fault(1, "20260101000000", 0, 0));
        root.findViewById(R.id.btn_operations_devices_verify).performClick();
        // After "Later" the user picks between the kept result and a new check.
        Dialog choice = latest(R.id.rg_dialog_verify);
        ((RadioButton) choice.findViewById(R.id.rb_dialog_revalidation)).setChecked(true);
        choice.findViewById(R.id.common_ok_btn).performClick();
        Dialog countdown = latest(R.id.tv_dialog_verify_time);
        AppTestSupport.waitFor(() -> latest(R.id.btn_operations_record_normal) != null);
        assertTrue(!countdown.isShowing());
        Dialog record = latest(R.id.btn_operations_record_normal);
        assertEquals(3, ((ListView) record.findViewById(R.id.record_listview)).getAdapter().getCount());
        record.findViewById(R.id.btn_operations_record_abnormal).performClick();
        assertEquals("Abnormal", text(root, R.id.tv_device_verify_video_status));
        ListView faults = (ListView) root.findViewById(R.id.listview_fault);
        assertEquals(View.VISIBLE, faults.getVisibility());
        assertEquals(2, faults.getAdapter().getCount());
        assertEquals(2, ((ListView) root.findViewById(R.id.lv_device_verify_memory_status)).getAdapter().getCount());
        // A fault push from the recorder refreshes the list.
        Recorder.instance.faults.clear();
        ((MyApp) main.getApplication()).setDevVerifyJsonString(null);
        IBaseBiz.mDvrNet.CloseDeviceHandle();
        IBaseBiz.mDvrNet.GetDeviceHandle("192.168.1.1", 6688, "admin", "admin", "");
        AppTestSupport.waitFor(() -> faults.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_standard_not_fault).getVisibility());
    }

    @Test
    public void staffLoginKeepsNameAndEnablesButtons() {
        FragmentDeviceMaintenance fragment = openMaintenance();
        View root = fragment.getView();
        assertTrue(!root.findViewById(R.id.btn_operations_devices_verify).isClickable());
        staffLogin(root);
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(main);
        assertEquals("tech1", prefs.getMainTainStaffName());
        assertEquals("pw1", prefs.getMainTainStaffPwd());
        assertEquals("8080", prefs.getServerPort());
        assertEquals("tech1", ((TextView) root.findViewById(R.id.btn_operations_maintain_login)).getText().toString());
        assertTrue(root.findViewById(R.id.btn_operations_devices_verify).isClickable());
        assertTrue(root.findViewById(R.id.btn_operations_maintain_complete).isClickable());
    }
}
