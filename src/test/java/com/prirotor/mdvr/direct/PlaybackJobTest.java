/*
 * Tests linked playback and full-screen playback, starting from the playback tab that
 * FragmentPlaybackJobTest.openPlaybackTab opens. openLinkage searches channel 2, picks the first
 * file and builds PlaybackLinkageActivity from the captured intent. openFullScreen then double
 * taps the linked video and builds PlaybackPreviewActivity from the intent that tap starts.
 * Helpers read page views, click and let posted updates land, seek with the time dialog, send
 * touches and collect the text a view draws. The recorder's timing fields are set in setUp, and
 * FragmentPlayback's static state is restored after every test.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.dvr.net.Recorder;
import com.garritix.seekbar.RXZSeekBar;
import com.garritix.video.view.VideoView;
import com.prirotor.mdvr.direct.fragment.FragmentPlayback;
import com.prirotor.mdvr.direct.fragment.FragmentPlaybackJobTest;
import com.ralvebex.mdvr.direct.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Linked playback from the playback tab, and full-screen playback from it by double tap. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobTest {

    /**
     * Shared Recorder instance whose timing fields these tests tune.
     */
    private final Recorder rec = Recorder.instance;
    /**
     * Today's date as yyyyMMdd; the start time passed to the linked screen is this followed by
     * 080000.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    /**
     * Kept so later steps can pause, resume or recreate the linked screen that full-screen
     * playback returns to.
     */
    private ActivityController<PlaybackLinkageActivity> linkageController;
    private PlaybackLinkageActivity linkage;
    /**
     * Intent captured by openFullScreen. Its per-channel start times are read later, and it is
     * handed back as the request when the result is delivered.
     */
    private Intent previewIntent;

    @Before
    public void setUp() {
        // Set before each test. fullScreenPlaybackControlsAndSeeks raises frameMillis to 1000
        // while paused and sets it back to 50 afterwards.
        rec.taskStepMillis = 20;
        rec.frameMillis = 50;
    }

    @After
    public void tearDown() {
        // Restores FragmentPlayback's static state so the next test's playback tab starts from its
        // initial state.
        FragmentPlayback.restoreInitState();
        AppTestSupport.reset();
    }

    /** From the launcher: playback tab, channel 2, today's 08:00 file, Play. */
    private void openLinkage() {
        MainActivity main = FragmentPlaybackJobTest.openPlaybackTab();
        ((Spinner) main.findViewById(R.id.playback_channel_spinner)).setSelection(1);
        // Selection index 1 picks channel 2. The search fills the file list asynchronously, so the
        // test then waits for its two entries.
        main.findViewById(R.id.playback_search_button).performClick();
        ListView files = (ListView) main.findViewById(R.id.playback_file_listview);
        AppTestSupport.waitFor(() -> files.getAdapter().getCount() == 2);
        // Position 0 is the day's 08:00 file, which the captured intent's startTime must carry.
        files.performItemClick(null, 0, 0);
        main.findViewById(R.id.playback_play_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlaybackLinkageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(today + "080000", intent.getStringExtra("startTime"));
        linkageController = Robolectric.buildActivity(PlaybackLinkageActivity.class, intent).setup();
        linkage = linkageController.get();
    }

    private static ViewPager pager(android.app.Activity activity, int id) {
        return (ViewPager) activity.findViewById(id);
    }

    /** The page fragment of the pager's current item. */
    private static Fragment page(ViewPager pager, int position) {
        // The tests read views from the fragment getItem returns, so they rely on it being the
        // page on screen.
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        AppTestSupport.waitFor(() -> true); // the views change on posts
    }

    /** Seeks with the page's time dialog. */
    private static void seekByDialog(Fragment page, int hour, int minute, int second) {
        click(page, R.id.playback_video_play_time_layout);
        String tag = page.getClass().getSimpleName(); // the tag each page shows its dialog under
        // The dialog fragment is added asynchronously, so the test waits for it under that tag
        // before reading its dialog.
        AppTestSupport.waitFor(() -> page.getChildFragmentManager().findFragmentByTag(tag) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) page.getChildFragmentManager().findFragmentByTag(tag))
                .getDialog();
        ((NumberPicker) dialog.findViewById(com.garritix.timeline.R.id.timeline_timestamp_hour_picker)).setValue(hour);
        ((NumberPicker) dialog.findViewById(com.garritix.timeline.R.id.timeline_timestamp_minute_picker)).setValue(minute);
        ((NumberPicker) dialog.findViewById(com.garritix.timeline.R.id.timeline_timestamp_second_picker)).setValue(second);
        // The positive button applies the hour, minute and second set on the three pickers as the
        // seek target.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void touch(View view, int action, long time, float x) {
        // Builds a single-pointer event at x with y set to 1, using the same down and event time.
        // It is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The text the view draws (the play speed of a video view). */
    private static String drawnText(View view) {
        // A small ARGB_8888 canvas is enough because only the shadow's record of drawn text is
        // read, not pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder sb = new StringBuilder();
        // Joins every drawText call the shadow recorded, each followed by a space, so callers test
        // the result with contains.
        for (int i = 0; i < shadow.getTextHistoryCount(); i++)
            sb.append(shadow.getDrawnTextEvent(i).text).append(' ');
        return sb.toString();
    }

    @Test
    public void linkedPlaybackShowsChannelPagesAndBlackBoxChartFollowingTheVideo() {
        openLinkage();
        ViewPager pager = pager(linkage, R.id.playback_linkage_pager);
        assertEquals(3, pager.getAdapter().getCount()); // the searched day has channels 1 to 3
        // The pager opens on item 1, which is channel 2 from the search.
        assertEquals(1, pager.getCurrentItem());
        Fragment page = page(pager, 1);
        TextView chart = (TextView) linkage.findViewById(R.id.playback_chart_value_textview);
        // Both the time past 08:00:00 and a speed in the chart appear only while the video plays,
        // so the test waits for both.
        AppTestSupport.waitFor(() -> text(page, R.id.playback_video_play_time_textview).matches("08:00:0[1-9]")
                && chart.getText().toString().contains("km/h"));
        // The chart line holds the time, a speed with one decimal, two decimals starting 22. and
        // 114., then the alarm and state flags, all separated by two spaces.
        assertTrue(chart.getText().toString(), chart.getText().toString().matches(
                "08:00:0\\d  \\d+\\.0 km/h  22\\.\\d+, 114\\.\\d+  alarm 0x0  state 0x1"));

        seekByDialog(page, 12, 5, 0); // into the alarm recording
        AppTestSupport.waitFor(() -> text(page, R.id.playback_video_play_time_textview).matches("12:05:0[1-9]"));
        assertTrue(chart.getText().toString(), chart.getText().toString().startsWith("12:05:0"));
        // After the seek the alarm flag reads 0x1 and the state flag is unchanged, which shows the
        // chart follows the video's position.
        assertTrue(chart.getText().toString(), chart.getText().toString().endsWith("alarm 0x1  state 0x1"));
    }

    /** Double taps the linked video (paused first if asked) and shows full-screen playback of its channel. */
    private PlaybackPreviewActivity openFullScreen(ActivityController<PlaybackPreviewActivity>[] controller,
            boolean pause) {
        openLinkage();
        Fragment linked = page(pager(linkage, R.id.playback_linkage_pager), 1);
        AppTestSupport.waitFor(() -> text(linked, R.id.playback_video_play_time_textview).matches("08:00:0[1-9]"));
        // Pausing is optional so one test can check that a paused linked video opens paused in
        // full screen.
        if (pause)
            click(linked, R.id.playback_video_play_relativelayout);
        View video = linked.getView().findViewById(R.id.playback_video_back_videview);
        // Two down-up pairs 100 ms apart at the same spot make the double tap. Times come from
        // uptimeMillis so the gap between taps is measured from real event times.
        long t = SystemClock.uptimeMillis();
        for (long at : new long[] { t, t + 100 }) {
            touch(video, MotionEvent.ACTION_DOWN, at, 10);
            touch(video, MotionEvent.ACTION_UP, at + 10, 10);
        }
        // The linked screen starts full-screen playback for a result, which later carries each
        // channel's state back.
        previewIntent = shadowOf(linkage).getNextStartedActivityForResult().intent;
        assertEquals(PlaybackPreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        // currentChannel is zero-based, so 1 is channel 2.
        assertEquals(1, previewIntent.getIntExtra("currentChannel", -1));
        // Pausing the linked screen matches it going to the background while full-screen playback
        // is on top.
        linkageController.pause();
        controller[0] = Robolectric.buildActivity(PlaybackPreviewActivity.class, previewIntent).setup();
        return controller[0].get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fullScreenPlaybackControlsAndSeeks() {
        PlaybackPreviewActivity preview = openFullScreen(new ActivityController[1], false);
        ViewPager pager = pager(preview, R.id.playback_perview_pager);
        assertEquals(1, pager.getCurrentItem());
        Fragment page = page(pager, 1);
        View video = page.getView().findViewById(R.id.playback_video_back_videview);
        AppTestSupport.waitFor(() -> ((VideoView) video).getLittleBitmap().getData() != null); // a frame shows

        // Speed doubles or halves per press: two fast presses go from 1X to 4X, three slow presses
        // then reach 1/2X, and one fast press returns to 1X.
        click(page, R.id.playback_video_fast_forward_relativelayout);
        click(page, R.id.playback_video_fast_forward_relativelayout);
        AppTestSupport.waitFor(() -> drawnText(video).contains("4X"));
        click(page, R.id.playback_video_slow_play_relativelayout);
        click(page, R.id.playback_video_slow_play_relativelayout);
        click(page, R.id.playback_video_slow_play_relativelayout);
        AppTestSupport.waitFor(() -> drawnText(video).contains("1/2X"));
        click(page, R.id.playback_video_fast_forward_relativelayout);
        AppTestSupport.waitFor(() -> drawnText(video).contains("1X"));

        // Pause: the time stands; next frame: it moves by one frame.
        click(page, R.id.playback_video_play_relativelayout);
        AppTestSupport.waitFor(() -> text(page, R.id.playback_video_play_textview).equals("Play"));
        // A one-second frame interval, checked across two 1.2 s sleeps, shows the paused time
        // standing still, so any change after the next-frame press comes from that press.
        rec.frameMillis = 1000;
        SystemClock.sleep(1200);
        AppTestSupport.waitFor(() -> true);
        String paused = text(page, R.id.playback_video_play_time_textview);
        SystemClock.sleep(1200);
        AppTestSupport.waitFor(() -> true);
        assertEquals(paused, text(page, R.id.playback_video_play_time_textview));
        click(page, R.id.playback_video_frame_relativelayout);
        // The next-frame press moves the time by one frame even while playback is paused.
        AppTestSupport.waitFor(() -> !text(page, R.id.playback_video_play_time_textview).equals(paused));
        rec.frameMillis = 50;
        click(page, R.id.playback_video_play_relativelayout);
        assertEquals("Pause", text(page, R.id.playback_video_play_textview));

        click(page, R.id.playback_video_sound_relativelayout);
        assertEquals("Sound off", text(page, R.id.playback_video_sound_textview));
        click(page, R.id.playback_video_sound_relativelayout);
        assertEquals("Sound on", text(page, R.id.playback_video_sound_textview));

        // The bar: drag to about 12:05 of the day (the bar runs over 00:00 to 23:59:59).
        RXZSeekBar bar = (RXZSeekBar) page.getView().findViewById(R.id.playback_video_seekbar);
        // The usable track is the bar's width minus an 8 dp thumb radius at each end.
        float radius = 8 * bar.getResources().getDisplayMetrics().density;
        // 43500 s is 12:05:00 and 86399 s is 23:59:59, so x lies that fraction along the track. On
        // a 400 px bar at density 1, x = 8 + 384 * 43500 / 86399, about 201.
        float x = radius + (bar.getWidth() - 2 * radius) * 43500f / 86399f;
        long t = SystemClock.uptimeMillis();
        touch(bar, MotionEvent.ACTION_DOWN, t, x);
        touch(bar, MotionEvent.ACTION_UP, t + 10, x);
        // Pixel rounding can land a minute either way, so anything from 12:04 to 12:06 is
        // accepted.
        AppTestSupport.waitFor(() -> text(page, R.id.playback_video_play_time_textview).matches("12:0[4-6]:\\d\\d"));

        // The dialog: Cancel leaves the video running; OK goes back to 08:30.
        click(page, R.id.playback_video_play_time_layout);
        // Here the tag is written out, whereas seekByDialog derives it from the page's class name.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) page.getChildFragmentManager()
                .findFragmentByTag("FragmentPlaybackPreview")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.waitFor(() -> true);
        String cancelled = text(page, R.id.playback_video_play_time_textview);
        // After Cancel the time must keep changing, which shows the video is still running.
        AppTestSupport.waitFor(() -> !text(page, R.id.playback_video_play_time_textview).equals(cancelled));
        seekByDialog(page, 8, 30, 0);
        AppTestSupport.waitFor(() -> text(page, R.id.playback_video_play_time_textview).matches("08:30:0[1-9]"));
    }

    @Test
    public void linkedPlaybackPlaysOnAfterRotation() {
        openLinkage();
        // recreate rebuilds the linked screen as a rotation would. The page at item 1 must be
        // added again and play on past 08:00.
        linkage = linkageController.recreate().get();
        Fragment page = page(pager(linkage, R.id.playback_linkage_pager), 1);
        assertTrue(page.isAdded());
        AppTestSupport.waitFor(() -> text(page, R.id.playback_video_play_time_textview).matches("08:00:0[1-9]"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fullScreenPlaybackPlaysOnAfterRotation() {
        ActivityController<PlaybackPreviewActivity>[] controller = new ActivityController[1];
        openFullScreen(controller, false);
        // The full-screen screen is rebuilt the same way, and a decoded frame must show again on
        // channel 2's page.
        PlaybackPreviewActivity preview = controller[0].recreate().get();
        Fragment page = page(pager(preview, R.id.playback_perview_pager), 1);
        assertTrue(page.isAdded());
        View video = page.getView().findViewById(R.id.playback_video_back_videview);
        AppTestSupport.waitFor(() -> ((VideoView) video).getLittleBitmap().getData() != null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fullScreenReturnsEachChannelsStateToLinkedScreen() {
        ActivityController<PlaybackPreviewActivity>[] controller = new ActivityController[1];
        PlaybackPreviewActivity preview = openFullScreen(controller, true);
        ViewPager pager = pager(preview, R.id.playback_perview_pager);
        Fragment page = page(pager, 1);
        // Paused: the bar stands at the paused second of the day (0..10000 over 00:00..23:59:59).
        assertEquals("Play", text(page, R.id.playback_video_play_textview));
        // startTimeArray holds one yyyyMMddHHmmss string per channel, with hours, minutes and
        // seconds at 8-10, 10-12 and 12-14. For 080003 that gives 28803 s, and 28803 * 10000 /
        // 86399 = 3333 in integer math; two units of rounding are allowed.
        String start = previewIntent.getStringArrayExtra("startTimeArray")[1];
        int second = Integer.parseInt(start.substring(8, 10)) * 3600 + Integer.parseInt(start.substring(10, 12)) * 60
                + Integer.parseInt(start.substring(12, 14));
        int progress = ((RXZSeekBar) page.getView().findViewById(R.id.playback_video_seekbar)).getProgress();
        assertTrue(progress + " at " + start, Math.abs(progress - second * 10000 / 86399) <= 2);
        click(page, R.id.playback_video_sound_relativelayout);
        // Sound is turned off and playback stopped on channel 2, and stopping resets its time
        // label to 00:00:00.
        click(page, R.id.playback_video_stop_relativelayout);
        assertEquals("00:00:00", text(page, R.id.playback_video_play_time_textview));
        pager.setCurrentItem(0); // swipe to channel 1, then back at once
        preview.onBackPressed();
        controller[0].pause().stop().destroy();
        Intent result = shadowOf(preview).getResultIntent();
        // The result reports channel index 0 as current, after the swipe, and marks only channel 2
        // as stopped.
        assertEquals(0, result.getIntExtra("currentChannel", -1));
        // copyOf to length 3 compares just the first three channels, one per pager page.
        assertArrayEquals(new boolean[] { false, true, false }, java.util.Arrays.copyOf(
                result.getBooleanArrayExtra("isStopArray"), 3));

        // Delivering the result and then resuming the linked screen replays what happens on return
        // from full screen.
        shadowOf(linkage).receiveResult(previewIntent, shadowOf(preview).getResultCode(), result);
        linkageController.resume();
        ViewPager linked = pager(linkage, R.id.playback_linkage_pager);
        // The linked pager follows the returned channel. Item 1 is then shown again to check that
        // channel 2 kept the paused, muted and stopped state set in full screen.
        assertEquals(0, linked.getCurrentItem());
        linked.setCurrentItem(1);
        AppTestSupport.waitFor(() -> true);
        Fragment channel2 = page(linked, 1);
        assertEquals("Play", text(channel2, R.id.playback_video_play_textview));
        assertEquals("Sound off", text(channel2, R.id.playback_video_sound_textview));
        assertEquals("00:00:00", text(channel2, R.id.playback_video_play_time_textview));
    }
}
