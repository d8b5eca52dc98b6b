/*
 * Shared fixture for the status tab tests. openStatusTab logs in through AppTestSupport, opens the
 * tab and waits until its detail page exists, keeping the activity in main for the other helpers.
 * pick moves focus to a menu row, and the static readers walk a page's views for texts, visible
 * ids, storage rows and confirmation dialogs. Every wait goes through AppTestSupport.waitFor,
 * which idles the app until a condition holds. setUp shortens the fake recorder's task steps and
 * tearDown removes the tab and resets shared state, so a test must call openStatusTab before it
 * uses main.
 */
package com.prirotor.mdvr.direct.fragment;

import static com.prirotor.mdvr.direct.AppTestSupport.texts;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dvr.net.Recorder;
import com.prirotor.mdvr.direct.AppTestSupport;
import com.prirotor.mdvr.direct.MainActivity;
import com.ralvebex.mdvr.direct.R;

import org.junit.After;
import org.junit.Before;


/**
 * Base of the device status tab tests: logs in from the launcher, opens the tab and picks its
 * rows, reads what the pages show; closes the tab after each test.
 */
public abstract class StatusTabTestBase {

    /**
     * Null until openStatusTab runs; tearDown checks for that case, when a test failed before
     * logging in.
     */
    protected MainActivity main;

    @Before
    public void setUp() {
        // Tasks on the fake recorder advance every 20 ms, so the upgrade and format tasks the
        // tests watch finish quickly.
        Recorder.instance.taskStepMillis = 20;
    }

    @After
    public void tearDown() {
        // close the status tab: its pages stop their timers and listeners before the next test
        Fragment profile = main == null ? null : main.getSupportFragmentManager().findFragmentById(R.id.container);
        if (profile != null) {
            // The commitNowAllowingStateLoss call removes the tab at once, even if the activity's
            // state has already been saved.
            main.getSupportFragmentManager().beginTransaction().remove(profile).commitNowAllowingStateLoss();
        }
        // Clears the shared app and recorder state so the next test starts fresh.
        AppTestSupport.reset();
    }

    /** Logs in from the launcher; the status tab is the one MainActivity opens. */
    protected FragmentProfile openStatusTab(String user, String password) {
        main = AppTestSupport.login("127.0.0.1", user, password);
        main.findViewById(R.id.profile_linearLayout).performClick();
        // The container fragment appears first; its own detail page is attached later, hence the
        // second wait.
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        FragmentProfile profile = (FragmentProfile) main.getSupportFragmentManager().findFragmentById(R.id.container);
        AppTestSupport.waitFor(() -> detail(profile) != null);
        return profile;
    }

    /** Taps a row of the status menu: the row takes the focus. */
    protected void pick(int rowId) {
        // A row is chosen by taking focus, not by a click; the assert fails if the row cannot take
        // focus.
        assertTrue(main.findViewById(rowId).requestFocus());
        // One idle lets the detail page swap run before the caller reads it.
        AppTestSupport.waitFor(() -> true);
    }

    /** Idles until the page shows the text. */
    static void waitForText(View page, String text) {
        try {
            AppTestSupport.waitFor(() -> texts(page).contains(text));
        } catch (AssertionError e) {
            // Rethrows with every text the page holds, so a failure shows what was drawn instead.
            throw new AssertionError("no " + text + " in " + texts(page), e);
        }
    }

    static int count(View page, String text) {
        int n = 0;
        for (String t : texts(page)) {
            // Counts exact matches only, not texts that merely contain the given text.
            n += t.equals(text) ? 1 : 0;
        }
        return n;
    }

    static String joined(View page) {
        return String.join("|", texts(page));
    }

    /** The shown view of the id (rows repeat their ids). */
    static View visible(View view, int id) {
        // A hidden view prunes its whole subtree, so a visible child under a gone parent is not
        // returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first in child order: the first visible match wins when ids repeat across
                // rows.
                View found = visible(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the confirmation the page shows; the user cancels it. */
    static String confirmation(Fragment page) {
        // The page adds its dialog under its own simple class name as the tag.
        String tag = page.getClass().getSimpleName();
        AppTestSupport.waitFor(() -> page.getChildFragmentManager().findFragmentByTag(tag) instanceof FragmentCommonDialog);
        FragmentCommonDialog dialog = (FragmentCommonDialog) page.getChildFragmentManager().findFragmentByTag(tag);
        String content = ((TextView) dialog.getDialog().findViewById(R.id.common_content)).getText().toString();
        dialog.getDialog().findViewById(R.id.common_cancel_btn).performClick();
        // Waiting for removal keeps a later call from finding this dialog again.
        AppTestSupport.waitFor(() -> page.getChildFragmentManager().findFragmentByTag(tag) == null);
        return content;
    }

    /** Presses OK on the confirmation the page shows. */
    static void confirm(Fragment page) {
        AppTestSupport.waitFor(() -> page.getChildFragmentManager().findFragmentByTag(
                page.getClass().getSimpleName()) instanceof FragmentCommonDialog);
        FragmentCommonDialog dialog = (FragmentCommonDialog) page.getChildFragmentManager()
                .findFragmentByTag(page.getClass().getSimpleName());
        // No wait follows, so the caller waits for whatever the OK starts.
        dialog.getDialog().findViewById(R.id.common_ok_btn).performClick();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The row of the storage page whose name is the given one. */
    static View storageRow(View page, String name) {
        ViewGroup table = (ViewGroup) page.findViewById(R.id.storage_device_tablelayout);
        for (int i = 0; i < table.getChildCount(); i++) {
            if (name.equals(text(table.getChildAt(i), R.id.storage_device_name_textview))) {
                return table.getChildAt(i);
            }
        }
        // A missing name fails the test rather than returning null.
        throw new AssertionError("no row " + name);
    }

    /** Lays a list out as the screen would, so that its rows exist. */
    static View layout(View view) {
        // Exact 800 by 480 specs force a full measure and layout, and a list creates its row views
        // only then.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 480);
        return view;
    }

    static Fragment detail(FragmentProfile profile) {
        // Null until the tab attaches its detail child fragment.
        return profile.getChildFragmentManager().findFragmentById(R.id.profile_detail);
    }

}
