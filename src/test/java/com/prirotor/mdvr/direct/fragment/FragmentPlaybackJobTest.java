/*
 * Runs the playback tab against the in-process Recorder.instance: tests add or lock recordings,
 * log in, wait for the profile tab's refresh, then use the date picker, search, file list and task
 * buttons. Results are read from the status text, the file list and the recorder's usb map.
 * taskStepMillis sets how quickly recorder tasks progress: 20 ms by default so tasks end fast,
 * 1000 ms where a test must act while a task is still running. tearDown restores
 * FragmentPlayback's static state and resets the app, so no selection or task leaks into the next
 * test.
 */
package com.prirotor.mdvr.direct.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The playback tab as a user runs it: month days, a day's files, backup, cancel, unlock, black box export. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPlaybackJobTest {

    /**
     * One shared recorder instance: recordings and locks set here persist until
     * AppTestSupport.reset.
     */
    private final Recorder rec = Recorder.instance;
    /**
     * Recordings the tests do not add are dated today, as the expected USB file names show, so
     * names are built from today's date.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private MainActivity main;

    @Before
    public void setUp() {
        rec.taskStepMillis = 20;
    }

    @After
    public void tearDown() {
        FragmentPlayback.restoreInitState();
        AppTestSupport.reset();
    }

    private void openTab() {
        main = openPlaybackTab();
    }

    /**
     * Logs in and opens the playback tab, once the profile tab's first refresh is over (a refresh
     * still queued when the tab goes away fails in FragmentDeviceBaseInfo, not in playback).
     */
    public static MainActivity openPlaybackTab() {
        MainActivity main = AppTestSupport.login("127.0.0.1", "admin", "admin");
        // The sleep gives the profile refresh time to start; without it the wait below could pass
        // before the progress bar is even shown.
        SystemClock.sleep(500);
        AppTestSupport.waitFor(() -> main.findViewById(R.id.profile_progressBar).getVisibility() != View.VISIBLE);
        main.findViewById(R.id.playback_linearLayout).performClick();
        // The playback layout is ready once its search button can be found.
        AppTestSupport.waitFor(() -> main.findViewById(R.id.playback_search_button) != null);
        return main;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private ListView files() {
        return (ListView) main.findViewById(R.id.playback_file_listview);
    }

    private void search(int rows) {
        main.findViewById(R.id.playback_search_button).performClick();
        // Waits for exactly the expected row count, not just any rows, so an earlier list cannot
        // satisfy the wait.
        AppTestSupport.waitFor(() -> files().getAdapter().getCount() == rows);
    }

    private void choose(int row) {
        // The item click passes no view, with position and id both equal to row.
        files().performItemClick(null, row, row);
    }

    private String status() {
        return text(R.id.playback_task_status_textview);
    }

    @Test
    public void findsDaysOfMonthAndFilesOfDayPerChannelAndStream() {
        // Only the first three recordings match the channel and stream chosen below; the other two
        // differ in their first or second argument, so the 10th and the 20th stay out of the day
        // list.
        rec.recordings.add(new Recorder.Recording(1, 1, 1, 0, "20240305080000", "20240305083000", 1024000));
        rec.recordings.add(new Recorder.Recording(1, 1, 2, 0, "20240305120000", "20240305121000", 512000));
        rec.recordings.add(new Recorder.Recording(1, 1, 1, 0, "20240317230000", "20240318010000", 1024000));
        rec.recordings.add(new Recorder.Recording(0, 1, 1, 0, "20240310080000", "20240310090000", 1024000));
        rec.recordings.add(new Recorder.Recording(1, 0, 1, 0, "20240320080000", "20240320090000", 1024000));
        openTab();
        ((Spinner) main.findViewById(R.id.playback_channel_spinner)).setSelection(1);
        // The channel spinner has just been moved to position 1, before the date is picked.
        main.findViewById(R.id.playback_date_button).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 is March: 2024-03-05.
        dialog.updateDate(2024, 2, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> text(R.id.playback_month_days_textview).startsWith("Days"));
        // The recording from the 17th into the 18th is listed only under its start day.
        assertEquals("Days with recordings: 5, 17", text(R.id.playback_month_days_textview));
        assertEquals("2024-03-05", text(R.id.playback_date_button));

        search(2);
        // Sizes are shown in KB: 1024000 / 1024 = 1000 and 512000 / 1024 = 500.
        assertEquals("08:00:00 - 08:30:00  1000 KB", files().getAdapter().getItem(0));
        assertEquals("12:00:00 - 12:10:00  500 KB", files().getAdapter().getItem(1));
    }

    @Test
    public void backsUpChosenFileThenCancelsAnother() {
        openTab();
        search(2);
        choose(0);
        main.findViewById(R.id.playback_backup_button).performClick();
        AppTestSupport.waitFor(() -> status().endsWith(main.getString(R.string.EXECUTION_SUCCESS)));
        // The expected size is 3600 * 250000 / 1024 = 878906 KB, with the remainder dropped by the
        // division.
        assertEquals("Backup, " + 3600L * 250000 / 1024 + " KB: " + main.getString(R.string.EXECUTION_SUCCESS),
                status());
        assertTrue(rec.usb.containsKey("CH01_" + today + "080000_" + today + "090000.264"));

        // Slow steps keep the second backup running long enough to cancel it midway.
        rec.taskStepMillis = 1000;
        choose(1);
        main.findViewById(R.id.playback_backup_button).performClick();
        // Matches a reported percentage from 10% to 90%, so the task is known to be running when
        // cancel is tapped.
        AppTestSupport.waitFor(() -> status().matches(".*: [1-9]0%")); // the device's report came in
        main.findViewById(R.id.playback_cancel_button).performClick();
        // The cancel text shows at once, and again after the task thread ends, so no late progress
        // report overwrites it.
        assertTrue(status().endsWith(main.getString(R.string.error_export_cancel)));
        AppTestSupport.waitFor(() -> !FragmentPlaybackJobTest.taskThreadAlive());
        assertTrue(status().endsWith(main.getString(R.string.error_export_cancel)));
        // A cancelled backup leaves no file on the USB side.
        assertFalse(rec.usb.containsKey("CH01_" + today + "120000_" + today + "121000.264"));
    }

    @Test
    public void unlocksChosenFileAndExportsBlackBox() {
        Recorder.Recording morning = find(0, 1, today + "080000");
        morning.locked = true;
        openTab();
        search(2);
        // A locked file's row ends with "[locked]"; after unlocking, a new search must list it
        // without the mark.
        assertTrue(((String) files().getAdapter().getItem(0)).endsWith("[locked]"));
        choose(0);
        main.findViewById(R.id.playback_unlock_button).performClick();
        AppTestSupport.waitFor(() -> !morning.locked);
        search(2);
        assertFalse(((String) files().getAdapter().getItem(0)).endsWith("[locked]"));

        choose(0);
        main.findViewById(R.id.playback_export_button).performClick();
        AppTestSupport.waitFor(() -> status().endsWith(main.getString(R.string.EXECUTION_SUCCESS)));
        // The expected export size is 3600 * 64 / 1024 = 225 KB.
        assertEquals("Black box export, " + 3600 * 64 / 1024 + " KB: " + main.getString(R.string.EXECUTION_SUCCESS),
                status());
        assertTrue(rec.usb.containsKey("BLACKBOX_30_" + today + "080000_" + today + "090000.txt"));
    }

    @Test
    public void refusesASecondTaskAndShowsTheRecordersRefusal() {
        openTab();
        ((Spinner) main.findViewById(R.id.playback_channel_spinner)).setSelection(3); // nothing recorded
        // Channel 3 has no recordings, so the backup ends with the recorder's file-not-found error
        // in the status.
        main.findViewById(R.id.playback_backup_button).performClick();
        AppTestSupport.waitFor(() -> status().endsWith(main.getString(R.string.error_file_not_exist)));
        assertEquals("Backup: " + main.getString(R.string.error_file_not_exist), status());

        rec.taskStepMillis = 1000;
        ((Spinner) main.findViewById(R.id.playback_channel_spinner)).setSelection(0);
        main.findViewById(R.id.playback_backup_button).performClick();
        AppTestSupport.waitFor(() -> status().matches(".*: [1-9]0%"));
        // A second task while the backup runs is refused with a toast; the status still shows the
        // backup.
        main.findViewById(R.id.playback_export_button).performClick();
        assertEquals(main.getString(R.string.task_running), ShadowToast.getTextOfLatestToast());
        assertTrue(status(), status().startsWith("Backup, "));
        // Cancels the slow backup so its thread does not outlive the test.
        main.findViewById(R.id.playback_cancel_button).performClick();
    }

    private Recorder.Recording find(int channel, int stream, String start) {
        for (Recorder.Recording r : rec.recordings)
            if (r.channel == channel && r.stream == stream && r.start.equals(start))
                return r;
        // The AssertionError names the start time that had no match.
        throw new AssertionError(start);
    }

    /** true while a recorder task thread still runs. */
    static boolean taskThreadAlive() {
        // Recorder task threads are found by their "recorder-task-" name prefix.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("recorder-task-") && t.isAlive())
                return true;
        return false;
    }
}
