/*
 * Drives SleepActivity through a real MainService in Robolectric. setUp seeds a screen-off timeout
 * of 60000, brightness 120 and automatic brightness mode, grants overlay permission and brings the
 * service into its mode. Each test calls sleep() to have the service launch the activity. It then
 * checks that the three settings drop to timeout 1, brightness 0 and manual mode, and that ending
 * the activity puts the seeded values back. SleepActivity.active and AppState are static and
 * outlive a test, so AppState is reset after each one.
 */
package com.weltenix.screenon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.automation.SleepActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

/** SleepActivity: lowers timeout and brightness, restores them when it ends, tells the service. */
@RunWith(RobolectricTestRunner.class)
public class SleepActivityTest {
    Application app;
    ContentResolver resolver;
    MainService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ShadowSettings.setCanDrawOverlays(true);
        // The service is built from the intent the app queued for it. getNextStartedService pops
        // that intent from the queue, so the later pop in setUp sees only the toggle.
        service = Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // sendToggle does not call the service directly but queues another start intent. That
        // intent has to be fed back by hand through onStartCommand, with a new start id, before
        // the mode changes.
        MainService.sendToggle(app);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2); // NORMAL
    }

    @After
    public void tearDown() {
        // Static state survives between tests in the same run; without this reset the next test
        // would start in the mode this one left behind.
        AppState.reset();
    }

    /** The service's sleep starts it; returns the running activity. */
    ActivityController<SleepActivity> sleep() {
        // service.sleep only queues an activity intent and Robolectric does not launch it, so
        // SleepActivity is built from that intent and taken through create, start and resume by
        // setup().
        service.sleep();
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<SleepActivity> controller = Robolectric.buildActivity(SleepActivity.class, intent).setup();
        assertTrue(SleepActivity.active);
        return controller;
    }

    /**
     * Each read defaults to -1, so a setting that is absent compares as -1;
     * aMissingSettingLeavesTheOthersAlone depends on this.
     */
    void assertSettings(int timeout, int brightness, int brightnessMode) {
        assertEquals(timeout, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(brightness, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(brightnessMode, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void sleepLowersTheSettingsAndWakeRestoresThemAndTheService() {
        ActivityController<SleepActivity> controller = sleep();
        // While asleep the service holds no keep-on view.
        assertNull(service.keepOnView);
        assertSettings(1, 0, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

        // The settings are asserted only after pause, stop and destroy have all run, not right
        // after wake.
        service.wake(); // posts CloseSleepEvent
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(SleepActivity.active);
        assertSettings(60000, 120, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        // Ending the activity queues command_up_from_sleep for the service; delivering it with a
        // new start id brings keepOnView back.
        Intent up = shadowOf(app).getNextStartedService();
        assertEquals("command_up_from_sleep", up.getAction());
        service.onStartCommand(up, 0, 3);
        assertNotNull(service.keepOnView);
    }

    @Test
    public void aMissingSettingLeavesTheOthersAlone() {
        // With brightness removed it reads as -1. The test expects sleep to change none of the
        // three settings then, not even the timeout and mode that still exist, and to restore
        // nothing either.
        Settings.System.putString(resolver, Settings.System.SCREEN_BRIGHTNESS, null);
        ActivityController<SleepActivity> controller = sleep();
        assertSettings(60000, -1, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        controller.pause().stop().destroy();
        assertSettings(60000, -1, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    @Test
    public void screenOffAndDoubleTapCloseItASingleTapDoesNot() {
        ActivityController<SleepActivity> controller = sleep();
        // The screen-off broadcast is dispatched on the main looper, so the looper must be idled
        // before isFinishing turns true.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        controller = sleep();
        View main = controller.get().findViewById(R.id.main);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the clock starts at 100 ms, inside the double-tap time
        // One click followed by a full second is outside the double-tap window, so the activity
        // keeps running.
        main.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(controller.get().isFinishing());
        // Two clicks with no clock advance between them fall inside the window and finish the
        // activity.
        main.performClick();
        main.performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
