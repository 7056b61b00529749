/*
 * Runs each secondary screen through its main path under Robolectric. The screens covered are the
 * HTML-aware text view, the overlay and usage-access permission screens, the runtime permission
 * round trip back into MainActivity, and the rating fallback. The tile's doze check and the mode
 * help list are covered too. Most tests build the activity or service from the intent its caller
 * actually started, so extras and request codes are the real ones. Results are passed back by hand
 * with receiveResult, or a pause and resume models the return from system settings.
 */
package com.weltenix.screenon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.CustomFontTextView;
import com.weltenix.screenon.MainTileService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.common.ReviewActivity;
import com.weltenix.screenon.evmelix.DozeCheckService;
import com.weltenix.screenon.evmelix.EvmeLixActivity;
import com.weltenix.screenon.permissions.OverPermissionActivity;
import com.weltenix.screenon.permissions.PermissionRequestActivity;
import com.weltenix.screenon.permissions.UsagePermissionActivity;
import com.weltenix.screenon.settings.ui.MainActivity;
import com.weltenix.screenon.tutorial.HelpModesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import app.settings.screen.SettingsFragment;
import app.ui.smartawake.SmartAwakeFragment;
import dev.doubledot.doki.ui.DokiActivity;

/** The screens the settings, the tile and the rating prompt open: each one's main path. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity main() {
        // Built without the splash extra that PageOpener.main adds. Idling lets posted work finish
        // before the settings fragment is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static void usageAccess(int mode) {
        // Sets the usage-stats app op for this process uid and package.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app().getPackageName(), mode);
    }

    @Test
    public void htmlTextFromALayoutIsParsedOnce() {
        // The attribute set carries allowHtml set to true and bold markup as the text.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.allowHtml, "true")
                .addAttribute(android.R.attr.text, "<b>Bold</b>").build();
        // The private mText field is read directly. The text "Bold" with exactly one StyleSpan
        // shows the tags became a span and were applied only once.
        Spanned shown = ReflectionHelpers.getField(new CustomFontTextView(app(), attrs), "mText");
        assertEquals("Bold", shown.toString());
        assertEquals(1, shown.getSpans(0, 4, StyleSpan.class).length);
    }

    @Test
    public void specialPermissionScreensFinishOkOnceGranted() {
        // NEW_TASK is added, as for a launch from outside an activity.
        ActivityController<OverPermissionActivity> overlay = Robolectric.buildActivity(OverPermissionActivity.class,
                new Intent(app(), OverPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup();
        overlay.get().findViewById(R.id.grant).performClick();
        Intent settings = shadowOf(overlay.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The overlay settings intent names this package in a package: uri.
        assertEquals(Uri.parse("package:" + app().getPackageName()), settings.getData());
        // Pausing, granting, then resuming models a return from system settings. The resume
        // finishes the screen with RESULT_OK.
        overlay.pause();
        ShadowSettings.setCanDrawOverlays(true);
        overlay.resume();
        assertTrue(overlay.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(overlay.get()).getResultCode());

        // usage access: the system list takes no package uri, and the grant is an app op
        usageAccess(AppOpsManager.MODE_DEFAULT);
        // The op starts at its default mode, so the screen opens without the grant.
        ActivityController<UsagePermissionActivity> usage = Robolectric.buildActivity(UsagePermissionActivity.class,
                new Intent(app(), UsagePermissionActivity.class)).setup();
        usage.get().findViewById(R.id.grant).performClick();
        settings = shadowOf(usage.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        assertNull(settings.getData());
        // The op is granted while the system screen is open. The screen checks the op on return,
        // so even a cancelled result ends with RESULT_OK.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(usage.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(usage.get()).getResultCode());
    }

    @Test
    public void runtimePermissionResultReachesTheCallersRequestCode() {
        MainActivity main = main();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.settings);
        // Without the camera permission, the smart row starts PermissionRequestActivity for a
        // result.
        settings.findPreference("smart").performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;

        // Built from the captured intent, so its extras select the camera message.
        PermissionRequestActivity screen = Robolectric.buildActivity(PermissionRequestActivity.class, request).setup().get();
        assertEquals(main.getString(R.string.camera_permission_text), ((TextView) screen.findViewById(R.id.message)).getText().toString());
        screen.findViewById(R.id.grant).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The shadow grants the permission before the callback runs with the request code the
        // screen used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The original request intent is passed back, so MainActivity matches its request code and
        // opens the smart page.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.settings) instanceof SmartAwakeFragment);
    }

    @Test
    public void reviewFallsBackToTheStorePage() {
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, new Intent(app(), ReviewActivity.class))
                .setup().get();
        // After idling, the screen has started ACTION_VIEW on the store details uri for this
        // package and is finishing.
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(review).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + app().getPackageName()), store.getData());
        assertTrue(review.isFinishing());
    }

    @Test
    public void evmeLixScreenOpensTheGuide() {
        EvmeLixActivity screen = Robolectric.buildActivity(EvmeLixActivity.class,
                new Intent(app(), EvmeLixActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
        // The optimize button starts the guide activity and finishes the screen.
        screen.findViewById(R.id.optimize).performClick();
        assertEquals(DokiActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dozeCheckServiceCancelsThePendingLaunch() {
        // Starting the tile's listening starts services. The loop skips to the DozeCheckService
        // intent and throws if the queue runs out first.
        Robolectric.buildService(MainTileService.class).create().get().onStartListening();
        Intent check;
        do {
            check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!DozeCheckService.class.getName().equals(check.getComponent().getClassName()));
        Robolectric.buildService(DozeCheckService.class, check).create().startCommand(0, 1);

        // After a second of main-looper time, no activity has been started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void helpListsEveryModeThatSomethingStarts() {
        MainActivity main = main();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.settings);
        // The modes row starts HelpModesActivity, which is built from that intent.
        settings.findPreference("modes").performClick();
        HelpModesActivity help = Robolectric.buildActivity(HelpModesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ViewGroup list = help.findViewById(R.id.list);
        // the intro line, then every mode but ALWAYS_ON, which nothing enters
        assertEquals(HelpModesActivity.MODES.length, list.getChildCount());
        // With the intro line at index 0, child 3 holds the timed mode's label and help text.
        ViewGroup timed = (ViewGroup) list.getChildAt(3);
        assertEquals(help.getString(R.string.mode_name_timed), ((TextView) timed.findViewById(R.id.label)).getText().toString());
        assertEquals(help.getString(R.string.mode_help_timed), ((TextView) timed.findViewById(R.id.text)).getText().toString());
    }
}
