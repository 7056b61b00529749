/*
 * Tests sleep and wake by proximity and light cover, by flipping face down, and by tilting. A
 * sleep shows up as MainService starting SleepActivity, which the test then builds itself, and a
 * wake shows up as a held wake lock. The covered test also checks that SleepActivity lowers screen
 * timeout and brightness while it runs and puts the stored values back when destroyed. Each test
 * steps the clock past the response time that a cover change must hold for.
 */
package com.weltenix.screenon.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPowerManager;

/** Sleep and wake by cover, flip and tilt, through SleepActivity. */
@RunWith(RobolectricTestRunner.class)
public class SleepWakeTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    static Sensor proximity() {
        Sensor sensor = Rig.addSensor(Sensor.TYPE_PROXIMITY);
        // A maximum range of 5 makes a reading of 5 count as uncovered and 0 as covered.
        shadowOf(sensor).setMaximumRange(5f);
        return sensor;
    }

    /** The SleepActivity intent the service started since the last call, or null. */
    static Intent slept() {
        // getNextStartedActivity consumes what it returns, so each call sees only starts since the
        // previous one. Any other activity fails the assertion.
        Intent next = shadowOf(Rig.app()).getNextStartedActivity();
        if (next != null) assertEquals(SleepActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Whether the service woke the screen since the last call. */
    static boolean woke() {
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // Clearing here means the next call reports only wake-ups that happen after this one.
        ShadowPowerManager.clearWakeLocks();
        return wakeLock != null && wakeLock.isHeld();
    }

    static void reload(ServiceController<MainService> service) {
        // Settings edited in SensorPrefs reach the running service through a new start command.
        MainService.sendAutomationStart(Rig.app());
        Rig.deliverNextCommand(service);
    }

    @Test
    public void coveredSleepsThroughSleepActivityAndUncoveredWakes() throws Exception {
        Rig.buyPremium();
        Rig.prefs().setCoverToSleep(true).setWakeOnUncovered(true);
        ContentResolver settings = Rig.app().getContentResolver();
        // These are the stored values that the sleep overrides and must restore, with automatic
        // brightness on.
        Settings.System.putInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Sensor proximity = proximity();
        ServiceController<MainService> service = Rig.startService();

        Rig.sense(proximity, 5f); // uncovered: where it starts
        Rig.sense(proximity, 0f);
        Rig.idleFor(999); // the response time is 1 s
        assertNull(slept());
        // One more millisecond completes the 1000 ms of cover, and SleepActivity is started.
        Rig.idleFor(1);
        ActivityController<SleepActivity> activity = Robolectric.buildActivity(SleepActivity.class, slept()).setup();
        // While asleep, the timeout is 1 ms and the brightness is 0.
        assertEquals(1, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(0, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));

        Rig.sense(proximity, 5f);
        Rig.idleFor(1000);
        assertTrue(woke());
        assertTrue(activity.get().isFinishing()); // CloseSleepEvent
        activity.pause().stop().destroy();
        // Destroying the activity has put back 30000, 120 and automatic mode.
        assertEquals(30000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT));
        assertEquals(120, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
        Rig.deliverNextCommand(service); // SleepActivity's sendUpFromSleep
        // The sleeping flag is checked after the command SleepActivity sent has been delivered to
        // the service.
        assertFalse(service.get().sleeping);
    }

    @Test
    public void sleepNeedsTheCoverHeldForTheResponseTimeAndTheScreenOn() {
        Rig.buyPremium();
        Rig.prefs().setCoverToSleep(true);
        Rig.prefs().edit().putInt("proximity_and_light_response_time", 500).apply(); // as ProximityTuningFragment stores 0.5 s
        Sensor proximity = proximity();
        Rig.startService();
        Rig.sense(proximity, 5f);

        Rig.sense(proximity, 0f);
        Rig.idleFor(400);
        Rig.sense(proximity, 5f); // uncovered within the response time: neither change counts
        Rig.idleFor(1000);
        assertNull(slept());
        // A fresh cover held for the full 500 ms starts SleepActivity.
        Rig.sense(proximity, 0f);
        Rig.idleFor(500);
        assertTrue(slept() != null);

        Rig.sense(proximity, 5f);
        Rig.idleFor(500);
        // With the display reported off, a full 500 ms of cover no longer sleeps.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        Rig.sense(proximity, 0f);
        Rig.idleFor(500);
        assertNull(slept());
    }

    @Test
    public void coverUncoverSensorsChooseWhichSensorsCount() {
        Rig.buyPremium();
        Rig.prefs().setCoverToSleep(true);
        Sensor proximity = proximity();
        Sensor light = Rig.addSensor(Sensor.TYPE_LIGHT);
        ServiceController<MainService> service = Rig.startService(); // "0": both must say covered
        Rig.sense(proximity, 5f);
        Rig.sense(light, 100f);
        // Under "0", proximity reads covered but light at 100 does not, so a second passes without
        // sleep.
        Rig.sense(proximity, 0f);
        Rig.idleFor(1000);
        assertNull(slept());
        // At 0.5 the light reading is dark too, so both sensors agree and SleepActivity starts a
        // second later.
        Rig.sense(light, 0.5f);
        Rig.idleFor(1000);
        assertTrue(slept() != null);

        Rig.prefs().edit().putString("cover_uncover_sensors", "2").apply(); // light only, dark at or under light_sens 1
        reload(service);
        // Under "2", the cover listener is no longer registered on the proximity sensor.
        assertFalse(shadowOf(Rig.sensorManager()).hasListener(service.get().coverListener, proximity));
        Rig.sense(light, 100f);
        // A reading of exactly 1 counts as dark, so the threshold includes its own value.
        Rig.sense(light, 1f);
        Rig.idleFor(1000);
        assertTrue(slept() != null);

        shadowOf(Rig.sensorManager()).removeSensor(proximity); // "1", proximity only, on a device without one
        Rig.prefs().edit().putString("cover_uncover_sensors", "1").apply();
        reload(service);
        // Under "1" with no proximity sensor present, nothing is registered, not even a listener
        // on the light sensor.
        assertTrue(shadowOf(Rig.sensorManager()).getListeners().isEmpty());
    }

    @Test
    public void flipAndTiltSleepAndWake() {
        Rig.buyPremium();
        Rig.prefs().setFlipToSleep(true).setFlipToWake(true);
        Sensor accelerometer = Rig.addSensor(Sensor.TYPE_ACCELEROMETER);
        ServiceController<MainService> service = Rig.startService();
        Rig.sense(accelerometer, 0f, 0f, 9.8f); // face up: where it starts
        // Face down sleeps at once: only the looper is idled, and no response time passes.
        Rig.sense(accelerometer, 0f, 0f, -9.8f);
        assertTrue(slept() != null);
        Rig.sense(accelerometer, 0f, 0f, 9.8f);
        assertTrue(woke());

        Rig.prefs().setFlipToSleep(false).setFlipToWake(false).setTiltSleep(true).setTiltWake(true);
        reload(service);
        Rig.sense(accelerometer, 0f, 6.93f, 6.93f); // 45°: into the tilt range 30..80
        // Entering the tilt range wakes the screen, and going flat again sleeps it.
        assertTrue(woke());
        Rig.sense(accelerometer, 0f, 0f, 9.8f);
        assertTrue(slept() != null);
        // The earlier call cleared the wake lock and going flat took no new one, so this reads
        // false.
        assertFalse(woke());
    }
}
