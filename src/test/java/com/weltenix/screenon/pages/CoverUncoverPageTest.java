package com.weltenix.screenon.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.fragment.app.DialogFragment;

import androidx.preference.SwitchPreferenceCompat;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.pref.FloatSeekBarPreference;
import com.weltenix.screenon.permissions.SystemPermissionActivity;
import com.weltenix.screenon.settings.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import cn.pedant.SweetAlert.SweetAlertDialog;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import app.settings.screen.ProximityFragment;
import app.settings.screen.ProximityTuningFragment;
import app.settings2.SensorPrefs;

/** Job 7: cover/uncover through the "proximity" row, and its tuning through "advanced". */
@RunWith(RobolectricTestRunner.class)
public class CoverUncoverPageTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    static void writeSettings(boolean allowed) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static SensorManager sensors(int... types) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (int type : types) shadowOf(manager).addSensor(ShadowSensor.newInstance(type));
        return manager;
    }

    /** Picks an entry of the list preference in its dialog, as a user does. */
    static void choose(MainActivity main, String key, int index) {
        PageOpener.click(main, key);
        DialogFragment dialog = (DialogFragment) PageOpener.page(main).getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        shadowOf(list).performItemClick(index);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void coverUncoverAndTuning() {
        SensorManager manager = sensors(Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY);
        MainActivity main = PageOpener.main(true);
        ProximityFragment page = (ProximityFragment) PageOpener.click(main, "proximity");
        writeSettings(false);
        PageOpener.click(main, "sleep_on_covered");
        assertEquals(SystemPermissionActivity.class.getName(), PageOpener.next(main).getComponent().getClassName());
        assertFalse(((SwitchPreferenceCompat) page.findPreference("sleep_on_covered")).isChecked());
        writeSettings(true);
        PageOpener.commands();
        PageOpener.click(main, "sleep_on_covered");
        assertTrue(SensorPrefs.getInstance(main).getSleepOnCovered());

        SensorPrefs.getInstance(main).setTiltWake(true);
        PageOpener.click(main, "wake_on_uncovered");
        assertTrue(SensorPrefs.getInstance(main).getWakeOnUncovered());
        assertFalse(SensorPrefs.getInstance(main).getTiltWake());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(main.getString(R.string.disable_other_wake_functions)));
        assertEquals(java.util.Arrays.asList("command_automation_start", "command_automation_start"), PageOpener.commands());

        ProximityTuningFragment tuning = (ProximityTuningFragment) PageOpener.click(main, "advanced");
        choose(main, "cover_uncover_sensors", 1);
        assertEquals("1", SensorPrefs.getInstance(main).getCoverUncoverSensors());
        assertEquals(main.getResources().getStringArray(R.array.cover_uncover_sensors)[1],
                tuning.findPreference("cover_uncover_sensors").getSummary());

        FloatSeekBarPreference response = tuning.findPreference("response_time");
        assertEquals("1.0 s", ((TextView) response.getValueText()).getText().toString());
        shadowOf(response.getSeekBar()).getOnSeekBarChangeListener().onProgressChanged(response.getSeekBar(), 2, true);
        assertEquals(1500, (int) SensorPrefs.getInstance(main).getProximityAndLightResponseTime());

        tuning.scrollToPreference("light_sens");
        ShadowLooper.idleMainLooper();
        FloatSeekBarPreference light = tuning.findPreference("light_sens");
        light.getSeekBar().setProgress(10);
        shadowOf(light.getSeekBar()).getOnSeekBarChangeListener().onStopTrackingTouch(light.getSeekBar());
        assertEquals(5f, SensorPrefs.getInstance(main).getLightSens(), 0f);

        assertEquals(View.VISIBLE, main.sensorsBox.getVisibility());
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_LIGHT)).setValues(new float[] {4f}).build());
        assertEquals(main.getString(R.string.light_reading, 4f, main.getString(R.string.covered)), main.lightReading.getText().toString());
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(Sensor.TYPE_PROXIMITY)).setValues(new float[] {5f}).build());
        assertEquals(main.getString(R.string.proximity_reading, 5f, main.getString(R.string.uncovered)), main.proximityReading.getText().toString());
    }

    @Test
    public void aSensorModeTheDeviceLacksIsRefused() {
        SensorManager manager = sensors(Sensor.TYPE_LIGHT);
        MainActivity main = PageOpener.main(true);
        PageOpener.click(main, "proximity");
        ListPreference mode = ((ProximityTuningFragment) PageOpener.click(main, "advanced")).findPreference("cover_uncover_sensors");
        choose(main, "cover_uncover_sensors", 1);
        assertEquals(main.getString(R.string.no_sensor_proximity), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertEquals("0", mode.getValue());

        shadowOf(manager).removeSensor(manager.getDefaultSensor(Sensor.TYPE_LIGHT));
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        choose(main, "cover_uncover_sensors", 2);
        assertEquals(main.getString(R.string.no_sensor_light), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertEquals("0", mode.getValue());
        assertEquals("0", SensorPrefs.getInstance(main).getCoverUncoverSensors());
    }
}
