/*
 * Drives login through Robolectric in two ways. One test logs in through AppTestSupport and reads
 * the values kept on the application. The other puts FragmentLoginDevice into the launcher's
 * container and reports a connected network. It then feeds the form bad fields with press, reads
 * each field's error with error, and submits a wrong password through AppTestSupport.submitLogin.
 * AppTestSupport.reset runs after every test so one login leaves nothing behind for the next.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.prirotor.mdvr.direct.fragment.FragmentLoginDevice;
import com.ralvebex.mdvr.direct.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @After
    public void tearDown() {
        AppTestSupport.reset();
    }

    @Test
    public void loginFromLauncherFillsAppAndOpensMain() {
        MainActivity main = AppTestSupport.login("192.168.1.1", "admin", "admin");
        MyApp app = (MyApp) main.getApplication();
        assertEquals("192.168.1.1", app.getIp());
        // Once MainActivity is open, the application keeps the address typed at login and a
        // channel count of 4.
        assertEquals(4, app.getChannel());
    }

    private static String error(WifiListActivity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // getError is null when no error is set, which is how the test proves a field passed its
        // check.
        return error == null ? null : error.toString();
    }

    private static void press(WifiListActivity activity, String ip, String port, String user) {
        ((EditText) activity.findViewById(R.id.device_ip)).setText(ip);
        ((EditText) activity.findViewById(R.id.device_port)).setText(port);
        ((EditText) activity.findViewById(R.id.device_username_edit)).setText(user);
        // All three fields are filled before the click, so the handler sees the whole form at
        // once.
        activity.findViewById(R.id.login_device_btn).performClick();
    }

    /** The form's checks stop a login at the first bad field; a wrong password shows its toast and stays. */
    @Test
    public void loginChecksFieldsAndWrongPasswordStays() {
        final WifiListActivity launcher = Robolectric.buildActivity(WifiListActivity.class).setup().get();
        // commitNow adds the login fragment at once, so its fields and button are in the view tree
        // before the broadcast and the clicks.
        launcher.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FragmentLoginDevice.newInstance(AppTestSupport.SSID, "[WPA2-PSK-CCMP][ESS]"))
                .commitNow();
        AppTestSupport.broadcastConnected(launcher);
        Button login = (Button) launcher.findViewById(R.id.login_device_btn);

        // Each press has exactly one bad field, and the error must land on that field: a
        // three-part address, then a non-numeric port, then an empty user name.
        press(launcher, "192.168.1", "6688", "admin");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ip_format_error),
                error(launcher, R.id.device_ip));
        press(launcher, "192.168.1.1", "66a", "admin");
        // After a valid address is entered its earlier error is gone, so the checks run again on
        // every press.
        assertNull(error(launcher, R.id.device_ip));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nan), error(launcher, R.id.device_port));
        press(launcher, "192.168.1.1", "6688", "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.required),
                error(launcher, R.id.device_username_edit));
        // The form errors leave the login button enabled.
        assertTrue(login.isEnabled());

        AppTestSupport.submitLogin(launcher, "192.168.1.1", "admin", "wrong");
        final String wrong = RuntimeEnvironment.getApplication().getString(R.string.username_or_password_error);
        // The reply to a wrong password arrives asynchronously, so the test polls for its toast
        // instead of asserting at once.
        AppTestSupport.waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button is enabled again with its first label, and the launcher
        // stays open on the login fragment.
        assertTrue(login.isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login), login.getText().toString());
        assertFalse(launcher.isFinishing());
        assertTrue(launcher.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentLoginDevice);
    }
}
