/*
 * Launches the app the way a home screen does, by resolving the single MAIN/LAUNCHER activity of
 * this package from the manifest and building that class with Robolectric. It then lays out and
 * draws the window at a fixed 480x800, saves the picture as a PNG and prints every text the screen
 * shows. Only two things are asserted: the launched activity is WifiListActivity, and the PNG is
 * not empty.
 */
package com.prirotor.mdvr.direct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Starts the app as a launcher does, writes target/start.png and prints the texts on screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherShowsWifiSearchScreen() throws Exception {
        // The intent is limited to this package, so the query sees only this app's launcher
        // entries; a second launcher activity in the manifest would fail the size check below.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        // The activity class is loaded by the name resolved from the manifest rather than named
        // directly, so this proves the manifest's launcher entry; setup() drives it through
        // create, start and resume.
        Activity activity = Robolectric.buildActivity(
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force a 480x800 window whatever the emulated display is, and layout() must
        // use the same bounds so draw() fills the whole bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // directory does not exist.
        File png = new File(System.getProperty("user.dir"), "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The texts are only printed for a person to read; no assertion checks them.
        List<String> texts = AppTestSupport.texts(root);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + png);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        assertTrue(activity instanceof WifiListActivity);
        assertTrue(png.length() > 0);
    }
}
