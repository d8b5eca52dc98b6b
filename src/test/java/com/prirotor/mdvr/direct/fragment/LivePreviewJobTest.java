/*
 * Drives the live tab end to end under Robolectric: each test logs in through AppTestSupport,
 * opens the preview tab and waits until the channel pictures from Recorder.instance reach the
 * tiles. Tests set Recorder fields before openLive, and some change them mid-test to trigger a
 * push or to stop new pictures. Checks read results back from the view tree: pixel reads a tile's
 * raw RGB565 bytes, while frameColor and markColor render the tile into a bitmap. Touch helpers
 * build MotionEvents by hand and end with settle or waitUntil, because results arrive through the
 * main looper and the stream executor.
 */
package com.prirotor.mdvr.direct.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dvr.net.Recorder;
import com.garritix.video.view.BaseBiz;
import com.garritix.video.view.FragmentVideoView;
import com.garritix.video.view.IBaseBiz;
import com.garritix.video.view.VideoFrameType;
import com.garritix.video.view.VideoLayout;
import com.garritix.video.view.VideoView;
import com.garritix.video.view.VideoViewPager;
import com.prirotor.mdvr.direct.AppTestSupport;
import com.prirotor.mdvr.direct.MainActivity;
import com.ralvebex.mdvr.direct.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Live tab: from the launcher's login to the tiles drawn from the recorder stand-in's streams. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePreviewJobTest {

    /** RGB565 colour of each channel's picture in the stand-in. */
    private static final int[] COLORS = {0xF800, 0x07E0, 0x001F, 0xFFE0, 0xF81F, 0x07FF, 0xFC00, 0x8410};
    /**
     * Orange expected on the focus frame of the tile that holds the focus; frameColor is compared
     * against it.
     */
    private static final int SELECTED = Color.rgb(0xFF, 0x8C, 0x00);

    /**
     * One shared Recorder object, so every field a test changes stays changed until
     * AppTestSupport.reset in tearDown.
     */
    private final Recorder rec = Recorder.instance;
    private MainActivity main;
    /**
     * Collects every AudioTrack that has been written to, which shows which channel is sounding;
     * it is a concurrent set because the listener may run off the test thread.
     */
    private final Set<AudioTrack> soundingTracks = ConcurrentHashMap.newKeySet();
    private final ShadowAudioTrack.OnAudioDataWrittenListener audioListener =
            (track, data, format) -> soundingTracks.add(track);

    /**
     * FragmentLivePreview keeps static state, so it is restored both here and in tearDown, keeping
     * one test's pages and focus out of the next.
     */
    @Before
    public void setUp() {
        FragmentLivePreview.restoreInitState();
        // Short frame and task steps keep the 20 ms polling of waitUntil from waiting long for
        // each new picture.
        rec.frameMillis = 20;
        rec.taskStepMillis = 20;
        // The listener is global to ShadowAudioTrack, so tearDown must remove it, or later tests
        // would keep adding tracks to this instance's set.
        ShadowAudioTrack.addAudioDataListener(audioListener);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(audioListener);
        AppTestSupport.reset();
        FragmentLivePreview.restoreInitState();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void openLiveShowsEachChannelInItsOwnTile() {
        // With the default recorder the group view fits on one page, so the page counter is
        // hidden.
        openLive();
        FragmentVideoView video = videoFragment();
        assertEquals(VideoFrameType.GROUP, video.getmVideoFrameType());
        assertEquals(1, groupPager().getAdapter().getCount());
        assertEquals(View.GONE, pageText().getVisibility());
        List<VideoView> tiles = tiles(0);
        assertEquals(4, tiles.size());
        // Only the first three tiles are checked for colour; the fourth is the channel with no
        // device, which gets a placeholder instead (see
        // singleViewKeepsPlaceholderAndChannelAcrossTabs).
        for (int ch = 0; ch < 3; ch++) {
            final VideoView tile = tiles.get(ch);
            final int color = COLORS[ch];
            waitUntil(() -> color == pixel(tile));
        }
    }

    @Test
    public void switchingViewsAndSwipingMovesTheStreams() throws Exception {
        // Eight channels at four tiles a page give two group pages, hence "1/2".
        rec.channels = 8;
        rec.cameraMask = 0xF7;
        openLive();
        assertEquals("1/2", pageText().getText().toString());
        final VideoView firstOfPage0 = tiles(0).get(0);
        waitUntil(() -> pixel(firstOfPage0) == COLORS[0]);

        // After the swipe the first tile of page 1 must show channel 4, the fifth channel.
        swipeToNext(groupPager());
        assertEquals("2/2", pageText().getText().toString());
        final VideoView firstOfPage1 = tiles(1).get(0);
        waitUntil(() -> pixel(firstOfPage1) == COLORS[4]);
        // Channel 0 (the page out of sight) is paused: it gets no more pictures while channel 4 does.
        assertPausedWhileOtherPlays(firstOfPage0, firstOfPage1);

        // Page 1's second tile is channel 5, so the double tap opens the single view at "6/8".
        doubleTap(tiles(1).get(1));
        assertEquals(VideoFrameType.SINGLE, videoFragment().getmVideoFrameType());
        assertEquals("6/8", pageText().getText().toString());
        waitUntil(() -> singleView(5) != null && pixel(singleView(5)) == COLORS[5]);

        swipeToNext(singlePager());
        assertEquals("7/8", pageText().getText().toString());
        waitUntil(() -> singleView(6) != null && pixel(singleView(6)) == COLORS[6]);
        assertPausedWhileOtherPlays(singleView(5), singleView(6));

        // Closing the single view returns to the group page that holds channel 6, in its third
        // tile.
        doubleTapSingle(singleView(6));
        assertEquals(VideoFrameType.GROUP, videoFragment().getmVideoFrameType());
        assertEquals("2/2", pageText().getText().toString());
        waitUntil(() -> tiles(1).size() == 4 && pixel(tiles(1).get(2)) == COLORS[6]);
    }

    @Test
    public void tapFocusesATileAndPinchOpensItAlone() {
        openLive();
        final List<VideoView> tiles = tiles(0);
        // Channels are running once tile 1 has its picture; only then can focus and sound be
        // checked.
        waitUntil(() -> pixel(tiles.get(1)) == COLORS[1]);
        // The first channel has the focus and the only sound at the start.
        waitUntil(() -> frameColor(tiles.get(0)) == SELECTED);
        tap(tiles.get(1));
        waitUntil(() -> frameColor(tiles.get(1)) == SELECTED);
        assertTrue(frameColor(tiles.get(0)) != SELECTED);
        // The set is cleared and then must fill again, which proves sound still flows after the
        // focus moved to tile 1.
        soundingTracks.clear();
        waitUntil(() -> !soundingTracks.isEmpty());
        // Once pending stream work is flushed, exactly one track has received data, so only the
        // focused channel sounds.
        flushStreams();
        assertEquals(1, soundingTracks.size());
        // Focus on the channel without a device: no sound at all.
        tap(tiles.get(3));
        // Flushing before clearing drops audio writes that were queued while tile 1 still had the
        // focus.
        flushStreams();
        soundingTracks.clear();
        final VideoView probe = tiles.get(1);
        // A new picture on tile 1 after recycle proves the streams are still running while nothing
        // is written to any AudioTrack.
        probe.recycle();
        waitUntil(() -> pixel(probe) == COLORS[1]);
        flushStreams();
        assertTrue(soundingTracks.isEmpty());

        // The pinch opens channel 0 alone in the single view.
        pinchOpen(layout(0));
        assertEquals(VideoFrameType.SINGLE, videoFragment().getmVideoFrameType());
        waitUntil(() -> singleView(0) != null && pixel(singleView(0)) == COLORS[0]);
    }

    @Test
    public void emptyAndMissingChannelsShowPlaceholdersAndRecordMarks() {
        rec.cameraMask = 0x5; // channel 1 has no camera, channel 3 is a remote camera that is unreachable
        openLive();
        final List<VideoView> tiles = tiles(0);
        // Tiles 1 and 3 hold no channel colour, so the wait is for any data in them, and then the
        // exact placeholder bytes are compared.
        waitUntil(() -> pixel(tiles.get(0)) == COLORS[0] && tiles.get(1).getLittleBitmap().getData() != null
                && tiles.get(3).getLittleBitmap().getData() != null);
        assertArrayEquals565(picture(R.drawable.preview_video_no_ch_icon), tiles.get(1));
        assertArrayEquals565(picture(R.drawable.no_device), tiles.get(3));

        // Channels 0 and 2 record, and channel 0 also has an alarm: channel 0 must show the yellow
        // ALARM dot and channel 2 the red REC dot.
        rec.recordingMask = 0x5;
        rec.alarmMask = 0x1;
        // The recorder restarts (as after a reboot from the settings) and pushes SENDRECORDSTATUS.
        IBaseBiz.mDvrNet.SetControlDevCmd(0);
        waitUntil(() -> markColor(tiles.get(0)) == Color.YELLOW && markColor(tiles.get(2)) == Color.RED);
    }

    @Test
    public void leavingAndComingBackKeepsTheLastPictures() {
        openLive();
        final List<VideoView> before = tiles(0);
        waitUntil(() -> pixel(before.get(0)) == COLORS[0] && pixel(before.get(1)) == COLORS[1]
                && pixel(before.get(2)) == COLORS[2]);

        // Leaving the tab for the parameters tab removes every VideoLayout from the window.
        main.findViewById(R.id.params_linearLayout).performClick();
        settle();
        assertTrue(layouts().isEmpty());
        rec.frameMillis = 600000; // no new picture comes after this
        main.findViewById(R.id.preview_linearLayout).performClick();
        settle();
        final List<VideoView> after = tiles(0);
        // The tab builds new tiles when it comes back, so the pictures in them must be the last
        // pictures kept from before, since frameMillis now holds back any new one.
        assertFalse(after.get(0) == before.get(0));
        waitUntil(() -> pixel(after.get(0)) == COLORS[0] && pixel(after.get(1)) == COLORS[1]
                && pixel(after.get(2)) == COLORS[2]);
    }

    // ------------------------------------------------------------------ rules the jobs rest on

    /** Six channels: the second page holds channels 4 and 5 in its first two tiles. */
    @Test
    public void secondPageTilesStandForTheirOwnChannels() {
        // Six channels fill page 0 and only the first two tiles of page 1; tiles 2 and 3 there
        // stay empty and have no picture (pixel -1).
        rec.channels = 6;
        rec.cameraMask = 0x3F;
        rec.ipcs = new CopyOnWriteArrayList<>();
        // Only channel 4 records with an alarm, so only the first tile of page 1 shows the yellow
        // dot, and neither tile 0 of page 0 nor channel 5 shows it.
        rec.recordingMask = 0x10;
        rec.alarmMask = 0x10;
        openLive();
        // The push is needed because the masks were changed after login.
        IBaseBiz.mDvrNet.SetControlDevCmd(0); // pushes SENDRECORDSTATUS: channel 4 records an alarm
        swipeToNext(groupPager());
        final List<VideoView> page1 = tiles(1);
        waitUntil(() -> pixel(page1.get(0)) == COLORS[4] && pixel(page1.get(1)) == COLORS[5]);
        waitUntil(() -> markColor(page1.get(0)) == Color.YELLOW);
        assertTrue(markColor(tiles(0).get(0)) != Color.YELLOW);
        assertTrue(markColor(page1.get(1)) != Color.YELLOW);
        assertEquals(-1, pixel(page1.get(2)));

        // The page's first channel has the focus; a tap on an empty tile leaves it there.
        waitUntil(() -> frameColor(page1.get(0)) == SELECTED);
        // Tile 3 of page 1 has no channel.
        tap(page1.get(3));
        assertEquals(SELECTED, frameColor(page1.get(0)));
        assertTrue(frameColor(page1.get(3)) != SELECTED);

        // Pinching page 1 opens its focused channel 4, shown as "5/6".
        pinchOpen(layout(1));
        assertEquals(VideoFrameType.SINGLE, videoFragment().getmVideoFrameType());
        assertEquals("5/6", pageText().getText().toString());
    }

    /** A "04.862" recorder: six tiles a page, each drawing its own channel; page 2 holds channels 6 and 7. */
    @Test
    public void sixTilePagesOf04862ShowTheirOwnChannels() {
        // With this model each group page holds six tiles, so eight channels make two pages and
        // page 1 shows channels 6 and 7 followed by empty tiles.
        rec.model = "04.862";
        rec.channels = 8;
        rec.cameraMask = 0xFF;
        rec.ipcs = new CopyOnWriteArrayList<>();
        openLive();
        assertEquals("1/2", pageText().getText().toString());
        final List<VideoView> page0 = tiles(0);
        assertEquals(6, page0.size());
        // All six channel colours must be shown at once before the swipe.
        waitUntil(() -> {
            for (int ch = 0; ch < 6; ch++) {
                if (pixel(page0.get(ch)) != COLORS[ch]) {
                    return false;
                }
            }
            return true;
        });

        swipeToNext(groupPager());
        assertEquals("2/2", pageText().getText().toString());
        final List<VideoView> page1 = tiles(1);
        assertEquals(6, page1.size());
        waitUntil(() -> pixel(page1.get(0)) == COLORS[6] && pixel(page1.get(1)) == COLORS[7]);
        // The tile's own channel field, not only its colour, must be 7.
        assertEquals(7, page1.get(1).getmChannel());
        assertEquals(-1, pixel(page1.get(2)));
    }

    /** A channel without a device opened alone shows its placeholder, also after leaving the tab. */
    @Test
    public void singleViewKeepsPlaceholderAndChannelAcrossTabs() {
        openLive();
        final VideoView tile = tiles(0).get(3);
        // Tile 3 is the channel without a device; its placeholder data must be there before the
        // double tap.
        waitUntil(() -> tile.getLittleBitmap().getData() != null);
        doubleTap(tile);
        assertEquals("4/4", pageText().getText().toString());
        waitUntil(() -> singleView(3) != null && singleView(3).getLittleBitmap().getData() != null);
        assertArrayEquals565(picture(R.drawable.no_device), singleView(3));

        // The round trip through another tab must keep the single view, its channel counter "4/4"
        // and the placeholder bytes.
        main.findViewById(R.id.params_linearLayout).performClick();
        settle();
        main.findViewById(R.id.preview_linearLayout).performClick();
        settle();
        assertEquals(VideoFrameType.SINGLE, videoFragment().getmVideoFrameType());
        assertEquals("4/4", pageText().getText().toString());
        waitUntil(() -> singleView(3) != null && singleView(3).getLittleBitmap().getData() != null);
        assertArrayEquals565(picture(R.drawable.no_device), singleView(3));
    }

    // ------------------------------------------------------------------ helpers

    private void openLive() {
        // Returns the logged-in activity; every helper that walks views starts from main.
        main = AppTestSupport.login("192.168.1.1", "admin", "admin");
        main.findViewById(R.id.preview_linearLayout).performClick();
        settle();
        assertNotNull(videoFragment());
    }

    /** Idles the main looper with its clock running, so layout passes and delayed posts run. */
    private static void settle() {
        // idleFor moves the looper clock forward by 200 ms, unlike idle(), so delayed posts such
        // as tap or double-tap timeouts fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Each poll moves the main looper 20 ms forward before checking, so pictures posted from
     * stream threads can reach the views between checks.
     */
    private static void waitUntil(BooleanSupplier condition) {
        AppTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Waits until the tasks queued for the streams so far have run. */
    private static void flushStreams() {
        try {
            // The empty task's future completes only after the tasks queued before it, as long as
            // the executor runs them one at a time in order.
            BaseBiz.getSingleExe().submit(() -> { }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The stream tasks may post to the main looper, so it is idled to deliver those posts too.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Proves a channel is paused: after both tiles are recycled, the playing one receives three
     * new pictures in a row while the paused one receives none.
     */
    private void assertPausedWhileOtherPlays(VideoView paused, final VideoView playing) {
        // Flushing first lets pictures already queued for the paused tile land before its data is
        // cleared, so they cannot show up as a false new frame.
        flushStreams();
        paused.recycle();
        for (int i = 0; i < 3; i++) {
            playing.recycle();
            waitUntil(() -> playing.getLittleBitmap().getData() != null);
        }
        flushStreams();
        // After another flush the paused tile must still have no data, even though the playing
        // tile received three pictures in the same time.
        assertNull(paused.getLittleBitmap().getData());
    }

    private FragmentLivePreview live() {
        // The live fragment is found anew on each call, because leaving and coming back to the tab
        // replaces it.
        return (FragmentLivePreview) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private FragmentVideoView videoFragment() {
        return (FragmentVideoView) live().getChildFragmentManager().findFragmentById(R.id.live_preview_container);
    }

    private TextView pageText() {
        return (TextView) live().getView().findViewById(R.id.live_preview_page_textview);
    }

    private ViewPager groupPager() {
        // Asserts the view mode so that a swipe or lookup meant for one view cannot run on the
        // other.
        assertEquals(VideoFrameType.GROUP, videoFragment().getmVideoFrameType());
        return pager();
    }

    private ViewPager singlePager() {
        assertEquals(VideoFrameType.SINGLE, videoFragment().getmVideoFrameType());
        return pager();
    }

    private ViewPager pager() {
        // The pager sits inside the video fragment's own child fragment, which is why there are
        // two levels of child managers.
        Fragment inner = videoFragment().getChildFragmentManager().findFragmentById(R.id.container);
        return (VideoViewPager) inner.getView().findViewById(R.id.video_view_pager);
    }

    private List<VideoLayout> layouts() {
        List<VideoLayout> found = new ArrayList<>();
        // Walks the whole window, because the pager may keep pages out of sight attached as well;
        // layout(page) then picks one by its page number.
        collect(main.getWindow().getDecorView(), VideoLayout.class, found);
        return found;
    }

    private VideoLayout layout(int page) {
        for (VideoLayout l : layouts()) {
            if (l.getmPage() == page) {
                return l;
            }
        }
        // Failing here means the page has not been laid out, for example because a swipe did not
        // land.
        throw new AssertionError("page " + page + " not shown");
    }

    private List<VideoView> tiles(int page) {
        VideoLayout l = layout(page);
        List<VideoView> tiles = new ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++) {
            // Every child of a VideoLayout is taken to be a VideoView; any other child would throw
            // ClassCastException.
            tiles.add((VideoView) l.getChildAt(i));
        }
        return tiles;
    }

    /** The full-size view of the channel in the single view, or null. */
    private VideoView singleView(int channel) {
        List<VideoView> found = new ArrayList<>();
        collect(main.getWindow().getDecorView(), VideoView.class, found);
        for (VideoView v : found) {
            // Group tiles are also VideoViews, so any view whose parent is a VideoLayout is
            // skipped, leaving only the single view's full-size view.
            if (!(v.getParent() instanceof VideoLayout) && v.getmChannel() == channel) {
                return v;
            }
        }
        return null;
    }

    /**
     * Depth-first walk that adds v before its children, so the output follows the order of the
     * view tree.
     */
    private static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** First RGB565 pixel of the tile's picture, -1 without a picture. */
    private static int pixel(VideoView v) {
        byte[] data = v.getLittleBitmap().getData();
        // Rebuilds a little-endian 16-bit value, e.g. bytes 0xE0, 0x07 give 0xE0 | (0x07 << 8) =
        // 0x07E0, COLORS[1]; -1 can never equal a colour, since colours fit in 16 bits.
        return data == null ? -1 : (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
    }

    /** The picture the app makes of a drawable for a tile. */
    private byte[] picture(int drawable) {
        // The copy turns the drawable into a mutable RGB_565 bitmap so its bytes use the same
        // 16-bit layout as tile data and can be compared byte for byte.
        Bitmap b = BitmapFactory.decodeResource(main.getResources(), drawable).copy(Bitmap.Config.RGB_565, true);
        ByteBuffer buff = ByteBuffer.allocate(b.getByteCount());
        b.copyPixelsToBuffer(buff);
        return buff.array();
    }

    private static void assertArrayEquals565(byte[] expected, VideoView tile) {
        // Arrays.equals also fails when the lengths differ, so the tile must hold a picture of
        // exactly the drawable's size.
        assertTrue(Arrays.equals(expected, tile.getLittleBitmap().getData()));
    }

    /** The tile as drawn on screen. */
    private static Bitmap drawn(VideoView v) {
        // The tile must already be laid out; a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Colour of the frame drawn around the tile. */
    private static int frameColor(VideoView v) {
        Bitmap b = drawn(v);
        // The pixel one in from the left edge at half height sits on the frame, away from the
        // picture's content.
        return b.getPixel(1, b.getHeight() / 2);
    }

    /** Colour at the record mark's dot in the tile's corner: red REC, yellow ALARM. */
    private static int markColor(VideoView v) {
        float density = v.getResources().getDisplayMetrics().density;
        // The dot's position is given in dp and scaled by density; e.g. at density 2 the pixel
        // read is (19, 23).
        return drawn(v).getPixel((int) (9.5f * density), (int) (11.5f * density));
    }

    private static void swipeToNext(ViewPager pager) {
        assertTrue(pager.getWidth() > 0);
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            // Ten drags of 7% each move the pager 70% of its width to the left, well past halfway,
            // so it settles on the next page rather than snapping back.
            pager.fakeDragBy(-pager.getWidth() * 0.07f);
        }
        pager.endFakeDrag();
        settle();
    }

    private static MotionEvent event(long down, long at, int action, float x, float y) {
        return MotionEvent.obtain(down, at, action, x, y, 0);
    }

    /** Taps the tile where the user sees it: touches go to its VideoLayout. */
    private static void tap(VideoView tile) {
        // Touches go to the parent layout at the centre of the tile's content rect, in the
        // layout's coordinates, because that is where the layout takes hits.
        VideoLayout l = (VideoLayout) tile.getParent();
        RectF r = tile.getmContentInLayoutRectF();
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY()));
        // Up comes 20 ms after down at the same point, so it is a short tap with no move.
        l.dispatchTouchEvent(event(t, t + 20, MotionEvent.ACTION_UP, r.centerX(), r.centerY()));
        settle();
    }

    private static void doubleTap(VideoView tile) {
        VideoLayout l = (VideoLayout) tile.getParent();
        RectF r = tile.getmContentInLayoutRectF();
        // Same target and point as tap, but with two taps.
        doubleTapAt(l, r.centerX(), r.centerY());
    }

    private static void doubleTapSingle(VideoView v) {
        // The single view takes touches itself, so its own centre is used.
        doubleTapAt(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    private static void doubleTapAt(View target, float x, float y) {
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y));
        target.dispatchTouchEvent(event(t, t + 20, MotionEvent.ACTION_UP, x, y));
        // The second tap starts 100 ms after the first and repeats the 20 ms press, meant to be
        // read as one double tap.
        target.dispatchTouchEvent(event(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y));
        target.dispatchTouchEvent(event(t + 100, t + 120, MotionEvent.ACTION_UP, x, y));
        settle();
    }

    /** Two fingers spread apart on the layout. */
    private static void pinchOpen(VideoLayout l) {
        // Both fingers stay on one horizontal line, centred on the layout.
        float y = l.getHeight() / 2f;
        float mid = l.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // Half-distances from the centre: the fingers move from 80 px apart to 300 px apart in
        // four moves.
        float[] spans = {40, 60, 100, 140, 150};
        l.dispatchTouchEvent(twoFingers(t, t, MotionEvent.ACTION_DOWN, 1, mid, spans[0], y));
        // The second finger comes down as pointer index 1 shifted into the action, 10 ms after the
        // first.
        l.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, mid, spans[0], y));
        for (int i = 1; i < spans.length; i++) {
            l.dispatchTouchEvent(twoFingers(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, mid, spans[i], y));
        }
        // The last move is at t + 90, so end = t + 120 puts the lifts after every move; the second
        // finger lifts first, then the first finger with ACTION_UP.
        long end = t + 20 + 20 * spans.length;
        l.dispatchTouchEvent(twoFingers(t, end, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, mid, spans[spans.length - 1], y));
        l.dispatchTouchEvent(twoFingers(t, end + 10, MotionEvent.ACTION_UP, 1, mid, spans[spans.length - 1], y));
        settle();
    }

    /**
     * count 1 builds only pointer 0 on the left at mid - half; count 2 adds pointer 1 on the right
     * at mid + half, so the span is 2 * half.
     */
    private static MotionEvent twoFingers(long down, long at, int action, int count, float mid, float half, float y) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? mid - half : mid + half;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Passes one pixel per unit for x and y precision, and 0 for device, edge flags, source
        // and flags.
        return MotionEvent.obtain(down, at, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
