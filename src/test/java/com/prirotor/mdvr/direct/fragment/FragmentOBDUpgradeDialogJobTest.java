/*
 * Plays the recorder's device.rsp endpoint on a local HttpServer, writes two brand folders of car
 * workbooks and firmware under external storage, then drives the OBD upgrade dialog through the
 * login, the profile tab and its "other info" detail. The server handler picks a reply by the cmd
 * in the query, taken from volatile strings that a test may change before it opens the dialog. The
 * handler also records every raw query and the last upload body, so tests can assert what the
 * dialog sent. setUp must finish before openDialog, because the dialog lists brands from the
 * folders and calls the routed address at once; tearDown undoes the route before stopping the
 * server.
 */
package com.prirotor.mdvr.direct.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirotor.mdvr.direct.AppTestSupport;
import com.prirotor.mdvr.direct.MainActivity;
import com.prirotor.mdvr.direct.common.EngineType;
import com.ralvebex.mdvr.direct.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.test.platform.app.InstrumentationRegistry;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * The OBD upgrade dialog of the "other info" page. The recorder's web server is played on
 * 127.0.0.1: the dialog calls the login address on the default HTTP port, and the JVM's proxy
 * selector hands those calls to the test server.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentOBDUpgradeDialogJobTest {

    private HttpServer server;
    /**
     * Appended on the server's handler thread and read with contains on the test thread, hence the
     * copy-on-write list.
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * Body of the last upgrade request, written on the server thread; volatile so the waiting test
     * thread sees the new value.
     */
    private volatile String uploaded = "";
    /** What the recorder answers to the version query, the upload and the state poll. */
    private volatile String versionReply = "{\"result\":0,\"version\":\"OBD-2.3\",\"enginetype\":\"4\"}";
    /**
     * Default upload reply with result 0; uploadReplyWithoutResultIsReportedAsAFailure swaps in a
     * reply that has no result field at all.
     */
    private volatile String upgradeReply = "{\"result\":0,\"percent\":0}";
    /**
     * Default state-poll reply; after it the first test expects the success text and "100%".
     * upgradeReportedAtFullPercentEndsAndEngineTypeIsNamed replaces it with result 0 at percent
     * 100 and expects the same outcome.
     */
    private volatile String stateReply = "{\"result\":10,\"percent\":100}";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so runs never clash on a fixed port; the real
        // address is read back with getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/WAP/device.rsp", exchange -> {
            // The raw query is kept undecoded, so the assertions match it exactly as sent, for
            // example "opt=obd&cmd=getUpgradeState".
            String query = exchange.getRequestURI().getRawQuery();
            queries.add(query);
            // The body is read for every request, but only the upgrade branch keeps it.
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Any command not matched below is answered with result -1.
            String reply = "{\"result\":-1}";
            if (query.contains("cmd=getobdversion")) {
                reply = versionReply;
            } else if (query.contains("cmd=upgrade")) {
                uploaded = new String(body, StandardCharsets.UTF_8);
                reply = upgradeReply;
            } else if (query.contains("cmd=getUpgradeState")) {
                reply = stateReply;
            } else if (query.contains("cmd=demarcate")) {
                reply = "{\"result\":0}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length, so the client reads a
            // fixed-size body.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // From here on, calls the app makes to the recorder's web address reach this server.
        AppTestSupport.routeRecorderWeb(server.getAddress());
        File upgrade = new File(Environment.getExternalStorageDirectory(), "OBD_upgrade");
        // Toyota gets two Corolla years and one Camry, so the spinners offer 2 models, 2 Corolla
        // years and a single displacement for Corolla 2018.
        writeCars(new File(upgrade, "toyota"), "TOYOTA-BIN", new String[][] {{"Toyota", "Corolla", "2015", "1.6"},
                {"Toyota", "Corolla", "2018", "1.8"}, {"Toyota", "Camry", "2016", "2.5"}});
        // A note beyond the header columns is no part of the car.
        writeCars(new File(upgrade, "honda"), "HONDA-BIN", new String[][] {{"Honda", "Civic", "2017", "1.5", "hybrid too"}});
    }

    @After
    public void tearDown() {
        AppTestSupport.restoreRecorderWeb();
        server.stop(0);
        // Runs after the server is stopped, so no reply is still pending when the shared app state
        // is reset.
        AppTestSupport.reset();
    }

    /** A workbook with the header row and the given rows, and the .bin beside it. */
    private static void writeCars(File dir, String bin, String[][] rows) throws Exception {
        // The brand folder becomes one entry of the brand spinner, so two calls give two brands.
        dir.mkdirs();
        WritableWorkbook book = Workbook.createWorkbook(new File(dir, "cars.xls"));
        WritableSheet sheet = book.createSheet("cars", 0);
        String[] header = {"Car Make", "Model", "Year", "Displacement"};
        for (int c = 0; c < 4; c++) {
            sheet.addCell(new Label(c, 0, header[c]));
        }
        // Data rows start at sheet row 1, below the header in row 0.
        for (int r = 0; r < rows.length; r++) {
            // The inner loop uses each row's own length, so a fifth value lands in column 4, to
            // the right of the four headers.
            for (int c = 0; c < rows[r].length; c++) {
                sheet.addCell(new Label(c, r + 1, rows[r][c]));
            }
        }
        // jxl puts the sheet on disk only on write, and close releases the file; both are needed
        // before the dialog reads it.
        book.write();
        book.close();
        // The firmware holds a marker string, so the upload body can be checked for the brand it
        // came from.
        Files.write(new File(dir, "firmware.bin").toPath(), bin.getBytes(StandardCharsets.UTF_8));
    }

    private static void idle() {
        // Robolectric's main looper holds posted tasks until it is idled; this runs them, so
        // clicks and focus changes take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in to 127.0.0.1, opens status tab, "other info" row and the OBD upgrade dialog. */
    private View openDialog() {
        main = AppTestSupport.login("127.0.0.1", "admin", "admin");
        main.findViewById(R.id.profile_linearLayout).performClick();
        idle();
        FragmentProfile profile = (FragmentProfile) main.getSupportFragmentManager().findFragmentById(R.id.container);
        // Focusing the "other info" row fills the profile_detail child fragment that the next step
        // reads.
        profile.getView().findViewById(R.id.profile_left_other_info_relativeLayout).requestFocus();
        idle();
        profile.getChildFragmentManager().findFragmentById(R.id.profile_detail).getView()
                .findViewById(R.id.obd_upgrade_imageview).performClick();
        idle();
        // The upgrade dialog is shown under the tag "FragmentDeviceOtherInfo", as the cast in the
        // second test relies on.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FragmentDeviceOtherInfo");
        View v = dialog.getDialog().getWindow().getDecorView();
        Spinner brands = (Spinner) v.findViewById(R.id.obd_upgrade_brands_spinner);
        // The brand spinner may be filled after the dialog appears, so the wait blocks until at
        // least one brand is offered.
        AppTestSupport.waitFor(() -> brands.getCount() > 0);
        return v;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void select(View v, int spinnerId, String item) {
        Spinner spinner = (Spinner) v.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                // After setSelection, idling lets the dependent spinners refill before the caller
                // counts them; the assert checks that the pick held.
                spinner.setSelection(i);
                idle();
                assertEquals(item, spinner.getSelectedItem());
                return;
            }
        }
        // Reached only when no item equals the wanted text; the error message names it.
        throw new AssertionError(item + " not offered");
    }

    private static int count(View v, int spinnerId) {
        return ((Spinner) v.findViewById(spinnerId)).getCount();
    }

    @Test
    public void upgradeChosenCarThenDemarcate() {
        View v = openDialog();
        // The version query is answered asynchronously, so the test waits for its text before
        // checking the engine fields.
        AppTestSupport.waitFor(() -> "OBD-2.3".equals(text(v, R.id.obd_upgrade_version_textview)));
        // enginetype "4" from the version reply is shown in hex as "0x4", with its name resolved
        // through EngineType.parseCode.
        assertEquals("0x4", text(v, R.id.obd_upgrade_engine_model_id));
        assertEquals(main.getString(EngineType.parseCode(4)), text(v, R.id.obd_upgrade_engine_model_name));

        // One brand per folder under OBD_upgrade: Toyota and Honda.
        assertEquals(2, count(v, R.id.obd_upgrade_brands_spinner));
        select(v, R.id.obd_upgrade_brands_spinner, "Toyota");
        assertEquals(2, count(v, R.id.obd_upgrade_vehicle_type_spinner));
        select(v, R.id.obd_upgrade_vehicle_type_spinner, "Corolla");
        assertEquals(2, count(v, R.id.obd_upgrade_years_spinner));
        select(v, R.id.obd_upgrade_years_spinner, "2018");
        assertEquals(1, count(v, R.id.obd_upgrade_displacement_spinner));
        assertEquals("1.8", ((Spinner) v.findViewById(R.id.obd_upgrade_displacement_spinner)).getSelectedItem());

        v.findViewById(R.id.ok_btn).performClick();
        idle();
        // OK opens a confirmation dialog under its own tag; its OK button starts the upload.
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FragmentOBDUpgradeDialog");
        confirm.getDialog().findViewById(R.id.common_ok_btn).performClick();
        AppTestSupport.waitFor(() -> main.getString(R.string.obd_upgrade_success)
                .equals(text(v, R.id.obd_upgrade_upgrading_state_textview)));
        assertEquals("100%", text(v, R.id.obd_upgrade_upgrading_progress_textview));
        // The failure message is the upload body, and the TOYOTA-BIN marker proves the chosen
        // brand's firmware.bin was sent.
        assertTrue(uploaded, uploaded.contains("TOYOTA-BIN"));
        // The state poll happened after the upload, with this exact query string.
        assertTrue(queries.contains("opt=obd&cmd=getUpgradeState"));

        ((EditText) v.findViewById(R.id.obd_upgrade_engine_type_edittext)).setText("0x1A");
        View set = v.findViewById(R.id.obd_upgrade_set_button);
        set.performClick();
        // Waiting on isEnabled lets the demarcate round trip finish before the query and the toast
        // are checked.
        AppTestSupport.waitFor(set::isEnabled);
        assertTrue(queries.contains("opt=obd&cmd=demarcate&engineID=26"));
        assertEquals(main.getString(R.string.obd_upgrade_not_demarcate_success), ShadowToast.getTextOfLatestToast());
    }

    /** Chooses the first Toyota and confirms its upgrade. */
    private void upgradeToyota(View v) {
        select(v, R.id.obd_upgrade_brands_spinner, "Toyota");
        v.findViewById(R.id.ok_btn).performClick();
        idle();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("FragmentOBDUpgradeDialog");
        confirm.getDialog().findViewById(R.id.common_ok_btn).performClick();
    }

    @Test
    public void upgradeReportedAtFullPercentEndsAndEngineTypeIsNamed() {
        // enginetype "26" must come out as "0x1a", lowercase hex, since 26 = 1*16 + 10.
        versionReply = "{\"result\":0,\"version\":\"OBD-2.3\",\"enginetype\":\"26\"}";
        stateReply = "{\"result\":0,\"percent\":100}";
        View v = openDialog();
        AppTestSupport.waitFor(() -> "0x1a".equals(text(v, R.id.obd_upgrade_engine_model_id)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.obd_upgrade_engine_model_name).getVisibility());
        assertEquals(main.getString(R.string.engine_1A), text(v, R.id.obd_upgrade_engine_model_name));

        upgradeToyota(v);
        AppTestSupport.waitFor(() -> main.getString(R.string.obd_upgrade_success)
                .equals(text(v, R.id.obd_upgrade_upgrading_state_textview)));
        // Done: the back key closes the dialog again.
        FragmentOBDUpgradeDialog dialog = (FragmentOBDUpgradeDialog) main.getSupportFragmentManager().findFragmentByTag("FragmentDeviceOtherInfo");
        // With the upgrade done, onKey returns false for back, so the key is not consumed and the
        // dialog can close.
        assertEquals(false, dialog.onKey(dialog.getDialog(), KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void uploadReplyWithoutResultIsReportedAsAFailure() {
        // The reply parses but carries no result field; the dialog must show the acquisition
        // failure and offer its close button.
        upgradeReply = "{\"busy\":1}";
        View v = openDialog();
        upgradeToyota(v);
        AppTestSupport.waitFor(() -> main.getString(R.string.obd_upgrade_acquisition_fail)
                .equals(text(v, R.id.obd_upgrade_upgrading_state_textview)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.obd_upgrade_upgrading_colse_button).getVisibility());
    }

    @Test
    public void resumeListsEachBrandOnce() {
        View v = openDialog();
        select(v, R.id.obd_upgrade_brands_spinner, "Toyota");
        // Pausing and resuming the activity makes the dialog read the workbooks again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The resumed dialog reads the workbooks again and selects the first brand.
        Spinner brands = (Spinner) v.findViewById(R.id.obd_upgrade_brands_spinner);
        AppTestSupport.waitFor(() -> brands.getSelectedItemPosition() == 0);
        // Still two brands after the second read, not four: the earlier list is replaced, not
        // added to.
        assertEquals(2, count(v, R.id.obd_upgrade_brands_spinner));
    }
}
