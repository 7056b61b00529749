/*
 * Walks the app's launch chain the way a user start would. It resolves the launcher activity from
 * the package manager, builds it, then follows each activity it starts, for at most five screens.
 * Every screen that stays open is drawn to a PNG with real pixels, because native graphics mode is
 * on. The tutorialFinished flag, taken from a system property, decides which branch of the chain
 * runs.
 */
package com.weltenix.screenon;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.settings2.SensorPrefs;

/**
 * The README's start: launches the app under Robolectric the way Android does, from the
 * manifest's launcher entry (App, then the launcher activity), lets the timers run, and for every
 * activity that comes to the front prints its class name and writes a PNG of its screen to
 * target/screens/. With -DtutorialFinished=true the tutorial is marked finished first.
 * Not part of the test run (the name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads a JVM system property and gives false when it is absent, so a
        // plain run takes the first-run path.
        boolean finished = Boolean.getBoolean("tutorialFinished");
        // commit writes synchronously, so the flag is stored before the launcher activity reads
        // it.
        SensorPrefs.getInstance(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorialFinished", finished).commit();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first launcher match and throws if the manifest declares none for this
        // package.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = launch;
        // The cap of five ends the run even if activities keep starting one another.
        for (int step = 1; next != null && step <= 5; step++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("screen " + step + ": " + type.getName());
            // An activity that finished during setup, such as a screen that forwards straight on,
            // is not drawn.
            if (activity.isFinishing()) {
                System.out.println("  finished at once");
            } else {
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                // For example, a first run at step 1 with SplashActivity writes
                // first-1-SplashActivity.png.
                File png = new File(dir, (finished ? "finished-" : "first-") + step + "-" + type.getSimpleName() + ".png");
                writeScreen(activity, png);
                System.out.println("  written " + png);
            }
            // Three more seconds let delayed starts fire before the next intent is read. StartTest
            // shows the splash starts MainActivity within four seconds, and a drawn screen gets
            // five here.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // getNextStartedActivity consumes the intent it returns, and null ends the loop.
            next = shadowOf(activity).getNextStartedActivity();
        }
        AppState.reset();
    }

    /**
     * The decor view must already be laid out, because a zero width or height makes createBitmap
     * throw. PNG is lossless, so the quality of 100 has no effect.
     */
    static void writeScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth();
        int height = root.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
