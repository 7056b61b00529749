/*
 * Settings page for cover/uncover detection: which sensors drive the mode, the sensor response
 * time and the light sensitivity. onViewCreated loads both seek bars from SensorPrefs and attaches
 * listeners. The mode list is handled by SensorModeListener, which checks the hardware before
 * accepting a choice. The response time listener writes milliseconds back to SensorPrefs. Both
 * listeners then ask MainService to restart automation so a change takes effect at once.
 */
package app.settings.screen;

import android.hardware.Sensor;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.pref.FloatSeekBarPreference;

import app.settings.LockedPreferenceFragment;
import app.settings2.SensorPrefs;

import org.jraf.android.prefs.EditorWrapper;

public class ProximityTuningFragment extends LockedPreferenceFragment implements SettingsPage {

  /**
   * Mode indices follow the entry order of the cover_uncover_sensors list: 0 and 2 need the light
   * sensor, 1 does not. SensorModeListener pairs this with its own proximity test (index 0 or 1),
   * so 0 uses both sensors, 1 only proximity and 2 only light.
   */
  public static boolean requiresLightSensor(ProximityTuningFragment fragment, int mode) {
    return mode == 0 ||
        mode == 2;
  }

  @Override public int getTitleRes() {
    return R.string.pref_cover_uncover_title;
  }

  // sensors this page depends on
  @Override public int[] getSensorTypes() {
    return new int[] { Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY };
  }

  @Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.proximity_tuning_preferences, rootKey);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    ListPreference sensorPref = findPreference("cover_uncover_sensors");
    sensorPref.setSummary(sensorPref.getEntry());
    sensorPref.setOnPreferenceChangeListener(new SensorModeListener(this, sensorPref));

    FloatSeekBarPreference responsePref = findPreference("response_time");
    // SensorPrefs keeps milliseconds while the seek bar shows seconds, so 1500 becomes 1.5. The
    // value is assigned to the field and persisted before notifyChanged, so the redrawn bar shows
    // it.
    responsePref.persistFloat(responsePref.value = SensorPrefs.getInstance(getContext()).getProximityAndLightResponseTime() / 1000.f);
    responsePref.notifyChanged();
    responsePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Seconds back to whole milliseconds with rounding: 1.5 gives 1500, and 0.0004 gives 0.
        int responseTime = Math.round(((Float) newValue) * 1000.0F);
        SensorPrefs prefs = SensorPrefs.getInstance(getContext());
        Integer storedTime = responseTime;
        EditorWrapper editor = prefs.edit();
        if (storedTime == null) {
          editor.remove("proximity_and_light_response_time");
        } else {
          editor.putInt("proximity_and_light_response_time", storedTime);
        }
        editor.apply();
        MainService.sendAutomationStart(getContext());
        return true;
      }
    });

    FloatSeekBarPreference lightSens = findPreference("light_sens");
    lightSens.persistFloat(lightSens.value = SensorPrefs.getInstance(getContext()).getLightSens());
    lightSens.notifyChanged();
    super.onViewCreated(view, savedInstanceState);
  }
}
