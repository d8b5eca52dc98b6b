package com.prirotor.mdvr.direct.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.prirotor.mdvr.direct.AppTestSupport;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.fragment.FragmentProfile;
import com.prirotor.mdvr.direct.util.SharedPreferencesUtil;
import com.ralvebex.mdvr.direct.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceJobTest {

    private MainActivity main;

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    /** Logs in from the launcher, opens the status tab's maintenance row. */
    private FragmentDeviceMaintenance openMaintenance() {
        main = AppTestSupport.login("192.168.1.1", "admin", "admin");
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

    @Test
    public void staffLoginKeepsNameAndEnablesButtons() {
        FragmentDeviceMaintenance fragment = openMaintenance();
        android.view.View root = fragment.getView();
        assertTrue(!root.findViewById(R.id.btn_operations_devices_verify).isClickable());
        root.findViewById(R.id.btn_operations_maintain_login).performClick();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_operations_username)).setText("tech1");
        ((EditText) dialog.findViewById(R.id.et_operations_pwd)).setText("pw1");
        ((EditText) dialog.findViewById(R.id.et_operations_port)).setText("8080");
        dialog.findViewById(R.id.btn_operations_login).performClick();
        AppTestSupport.waitFor(() -> !dialog.isShowing());
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(main);
        assertEquals("tech1", prefs.getMainTainStaffName());
        assertEquals("pw1", prefs.getMainTainStaffPwd());
        assertEquals("8080", prefs.getServerPort());
        assertEquals("tech1", ((TextView) root.findViewById(R.id.btn_operations_maintain_login)).getText().toString());
        assertTrue(root.findViewById(R.id.btn_operations_devices_verify).isClickable());
        assertTrue(root.findViewById(R.id.btn_operations_maintain_complete).isClickable());
    }
}
