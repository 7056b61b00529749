/*
 * Exercises the cover/uncover page and its tuning page with fake light and proximity sensors.
 * PageOpener toggles the write-settings app op to show that turning a switch on needs the
 * permission while turning it off does not. The tests check which wake functions are mutually
 * exclusive and that a list entry needing an absent sensor is refused with an alert. Stored values
 * are read back through SensorPrefs. MainActivity's live readings are driven by injected sensor
 * events.
 */
package com.weltenix.screenon.pages;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.R;
import com.weltenix.screenon.permissions.SystemPermissionActivity;
import com.weltenix.screenon.settings.ui.MainActivity;
import com.weltenix.screenon.settings.ui.pref.FloatSeekBarPreference;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import app.settings.screen.ProximityFragment;
import app.settings.screen.ProximityTuningFragment;
import app.settings2.SensorPrefs;

/** Cover/uncover through the "proximity" row, and its tuning through "advanced". */
@RunWith(RobolectricTestRunner.class)
public class CoverUncoverPageTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    /** Picks an entry of the list preference in its dialog, as a user does. */
    static void choose(MainActivity main, int index) {
        // Clicking the row opens the ListPreference dialog. The preference fragment adds it to its
        // parent fragment manager under the androidx dialog tag, which is why the lookup goes
        // there.
        PageOpener.click(main, "cover_uncover_sensors");
        DialogFragment dialog = (DialogFragment) PageOpener.page(main).getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        // An item click on the dialog's list picks the entry as a tap would. Idling lets the
        // dialog close and the choice apply.
        shadowOf(((AlertDialog) dialog.getDialog()).getListView()).performItemClick(index);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void coverUncoverAndTuning() {
        // The device has both sensors, so every cover/uncover mode is allowed here.
        PageOpener.sensors(Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY);
        MainActivity main = PageOpener.main(true);
        SensorPrefs prefs = SensorPrefs.getInstance(main);
        ProximityFragment page = (ProximityFragment) PageOpener.click(main, "proximity");
        // With write-settings denied, turning sleep_on_covered on starts the system permission
        // screen and the switch stays off.
        PageOpener.appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, false);
        PageOpener.click(main, "sleep_on_covered");
        assertEquals(SystemPermissionActivity.class.getName(), PageOpener.next(main));
        assertFalse(((SwitchPreferenceCompat) page.findPreference("sleep_on_covered")).isChecked());
        PageOpener.appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, true);
        // Drains earlier commands so the assertion below counts only the two switch changes that
        // follow.
        PageOpener.commands();
        PageOpener.click(main, "sleep_on_covered");
        assertTrue(prefs.getSleepOnCovered());

        // Tilt wake is already on, so enabling wake-on-uncovered switches tilt wake off and shows
        // a toast naming the conflict.
        prefs.setTiltWake(true);
        PageOpener.click(main, "wake_on_uncovered");
        assertTrue(prefs.getWakeOnUncovered());
        assertFalse(prefs.getTiltWake());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(main.getString(R.string.disable_other_wake_functions)));
        assertEquals(asList("command_automation_start", "command_automation_start"), PageOpener.commands());
        PageOpener.appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, false);
        // Denying the permission again shows that turning the switch off does not check it.
        PageOpener.click(main, "sleep_on_covered"); // off needs no permission
        assertFalse(prefs.getSleepOnCovered());

        ProximityTuningFragment tuning = (ProximityTuningFragment) PageOpener.click(main, "advanced");
        // Entry 1 stores "1" and becomes the preference summary.
        choose(main, 1);
        assertEquals("1", prefs.getCoverUncoverSensors());
        assertEquals(main.getResources().getStringArray(R.array.cover_uncover_sensors)[1],
                tuning.findPreference("cover_uncover_sensors").getSummary());

        FloatSeekBarPreference response = tuning.findPreference("response_time");
        // The starting value is shown as 1.0 s. Progress 2 is reported as a user change and stores
        // 1500 ms.
        assertEquals("1.0 s", response.getValueText().getText().toString());
        shadowOf(response.getSeekBar()).getOnSeekBarChangeListener().onProgressChanged(response.getSeekBar(), 2, true);
        assertEquals(1500, (int) prefs.getProximityAndLightResponseTime());

        // The light row is off-screen at first. Scrolling and idling bind it so that its seek bar
        // exists.
        tuning.scrollToPreference("light_sens");
        ShadowLooper.idleMainLooper();
        FloatSeekBarPreference light = tuning.findPreference("light_sens");
        light.getSeekBar().setProgress(10);
        // Progress is set directly, then stop-tracking is fired because that callback saves the
        // value. Progress 10 stores 5.
        shadowOf(light.getSeekBar()).getOnSeekBarChangeListener().onStopTrackingTouch(light.getSeekBar());
        assertEquals(5f, prefs.getLightSens(), 0f);
        light.notifyChanged(); // the row is bound again, as after a scroll
        ShadowLooper.idleMainLooper();
        // After rebinding, the bar must again show progress 10, derived from the stored 5.
        assertEquals(10, light.getSeekBar().getProgress());

        assertEquals(View.VISIBLE, main.sensorsBox.getVisibility());
        // A light reading of 4 is shown with the covered state, and a proximity reading of 5 with
        // the uncovered state.
        PageOpener.sense(Sensor.TYPE_LIGHT, 4f);
        assertEquals(main.getString(R.string.light_reading, 4f, main.getString(R.string.covered)), main.lightReading.getText().toString());
        PageOpener.sense(Sensor.TYPE_PROXIMITY, 5f);
        assertEquals(main.getString(R.string.proximity_reading, 5f, main.getString(R.string.uncovered)), main.proximityReading.getText().toString());
    }

    @Test
    public void aSensorModeTheDeviceLacksIsRefused() {
        // Only a light sensor exists, so entry 1, which needs proximity, is refused with an alert
        // and the value stays "0".
        SensorManager manager = PageOpener.sensors(Sensor.TYPE_LIGHT);
        MainActivity main = PageOpener.main(true);
        PageOpener.click(main, "proximity");
        ListPreference mode = ((ProximityTuningFragment) PageOpener.click(main, "advanced")).findPreference("cover_uncover_sensors");
        choose(main, 1);
        assertEquals(main.getString(R.string.no_sensor_proximity), PageOpener.alert());
        assertEquals("0", mode.getValue());

        // The sensors are swapped: light is removed and proximity added. Entry 2, which needs
        // light, is then refused the same way, and the stored preference also stays "0".
        shadowOf(manager).removeSensor(manager.getDefaultSensor(Sensor.TYPE_LIGHT));
        PageOpener.sensors(Sensor.TYPE_PROXIMITY);
        choose(main, 2);
        assertEquals(main.getString(R.string.no_sensor_light), PageOpener.alert());
        assertEquals("0", mode.getValue());
        assertEquals("0", SensorPrefs.getInstance(main).getCoverUncoverSensors());
    }
}
