/*
 * Exercises the movement page. The row is refused with an alert until an accelerometer exists. The
 * tilt sub-switches are enabled only by the tilt master switch, and the range bar writes both
 * bounds. Among the sleep and wake switches only one of each kind stays on. PageOpener.answer
 * replays the write-settings permission screen so a pending switch completes once the permission
 * is granted. An injected accelerometer event drives the tilt reading on MainActivity.
 */
package com.weltenix.screenon.pages;

import static org.junit.Assert.*;

import android.app.AppOpsManager;
import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.R;
import com.weltenix.screenon.permissions.SystemPermissionActivity;
import com.weltenix.screenon.settings.ui.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import java.util.Arrays;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.settings.screen.MovementFragment;
import app.settings.screen.SettingsFragment;
import app.settings2.SensorPrefs;

/** The "movement" row (accelerometer required) and its tilt and flip switches. */
@RunWith(RobolectricTestRunner.class)
public class MovementPageTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    @Test
    public void movementPage() throws Exception {
        MainActivity main = PageOpener.main(true);
        SensorPrefs prefs = SensorPrefs.getInstance(main);
        // Without an accelerometer the click shows an alert and the main settings list stays on
        // screen.
        PageOpener.click(main, "movement");
        assertEquals(main.getString(R.string.no_sensor_accelerometer), PageOpener.alert());
        assertTrue(PageOpener.page(main) instanceof SettingsFragment);

        PageOpener.sensors(Sensor.TYPE_ACCELEROMETER);
        MovementFragment page = (MovementFragment) PageOpener.click(main, "movement");
        // Tilt sleep and tilt wake stay disabled until the tilt switch is on.
        assertFalse(page.tiltSleepPref.isEnabled() || page.tiltWakePref.isEnabled());
        PageOpener.click(main, "tilt");
        assertTrue(prefs.getTilt() && page.tiltSleepPref.isEnabled() && page.tiltWakePref.isEnabled());
        // The summary view sits in the same row as the range bar, so it is found through the bar's
        // parent.
        TextView summary = ((View) page.rangePref.rangeBar.getParent()).findViewById(android.R.id.summary);
        assertEquals(main.getString(R.string.pref_tilt_range_summary), summary.getText().toString());
        // Moving the pins stores both bounds at once.
        page.rangePref.rangeBar.setRangePinsByValue(20, 60);
        assertEquals(20, (int) prefs.getTiltMin());
        assertEquals(60, (int) prefs.getTiltMax());

        // Tilt sleep is turned on first so that the flip-to-sleep grant below has to switch it
        // off.
        PageOpener.click(main, "tilt_sleep");
        PageOpener.appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, false);
        // With the permission denied, the switch stays off and SystemPermissionActivity is started
        // for a result.
        PageOpener.click(main, "flip_to_sleep");
        assertFalse(prefs.getFlipToSleep());
        PageOpener.appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, true);
        PageOpener.commands();
        // The op is allowed before the screen's result is delivered. The pending switch then
        // completes: flip-to-sleep turns on, tilt sleep turns off, and one automation-start
        // command is sent.
        assertEquals(SystemPermissionActivity.class.getName(), PageOpener.answer(main, false));
        assertTrue(page.flipToSleepPref.isChecked() && prefs.getFlipToSleep());
        assertFalse(page.tiltSleepPref.isChecked() || prefs.getTiltSleep());
        assertEquals(Arrays.asList("command_automation_start"), PageOpener.commands());
        // The exclusion works both ways: turning tilt sleep back on clears flip-to-sleep.
        PageOpener.click(main, "tilt_sleep");
        assertTrue(prefs.getTiltSleep());
        assertFalse(page.flipToSleepPref.isChecked() || prefs.getFlipToSleep());
        PageOpener.appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, false);
        PageOpener.click(main, "tilt_sleep"); // off needs no permission
        assertFalse(page.tiltSleepPref.isChecked() || prefs.getTiltSleep());

        // Gravity lying entirely on the y axis is shown as 90 degrees.
        PageOpener.sense(Sensor.TYPE_ACCELEROMETER, 0f, 9.8f, 0f);
        assertEquals(main.getString(R.string.tilt_angle, 90), main.tiltReading.getText().toString());
    }

    @Test
    public void oneWakeFunctionAtATime() {
        MainActivity main = PageOpener.main(true);
        SensorPrefs prefs = SensorPrefs.getInstance(main);
        // Tilt is on before the page opens, so the tilt wake row is enabled.
        prefs.setTilt(true);
        PageOpener.sensors(Sensor.TYPE_ACCELEROMETER);
        MovementFragment page = (MovementFragment) PageOpener.click(main, "movement");
        // Drains earlier commands so only the flip-to-wake start is counted.
        PageOpener.commands();
        PageOpener.click(main, "flip_to_wake");
        assertTrue(prefs.getFlipToWake());
        // the service registers its motion listener on the automation start
        assertEquals(Arrays.asList("command_automation_start"), PageOpener.commands());
        // No other wake function was on, so no toast was shown.
        assertEquals(0, ShadowToast.shownToastCount());
        // Turning tilt wake on clears flip-to-wake and shows exactly one toast.
        PageOpener.click(main, "tilt_wake");
        assertTrue(prefs.getTiltWake());
        assertFalse(page.flipToWakePref.isChecked() || prefs.getFlipToWake());
        assertEquals(1, ShadowToast.shownToastCount());

        // Wake-on-uncovered is set directly. Enabling flip-to-wake then clears both it and tilt
        // wake.
        prefs.setWakeOnUncovered(true);
        PageOpener.click(main, "flip_to_wake");
        assertTrue(prefs.getFlipToWake());
        assertFalse(page.tiltWakePref.isChecked() || prefs.getTiltWake() || prefs.getWakeOnUncovered());
    }
}
