/*
 * Checks a newly picked cover/uncover sensor mode against the device's hardware before the
 * ListPreference stores it. A refused choice shows a warning dialog and returns false, which
 * leaves the stored mode unchanged. An accepted choice updates the summary and asks MainService to
 * restart automation.
 */
package app.settings.screen;

import android.hardware.Sensor;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;

import app.device.DeviceUtils;

import java.util.Arrays;

public class SensorModeListener implements Preference.OnPreferenceChangeListener {
  public final ProximityTuningFragment fragment;
  public final ListPreference preference;

  public SensorModeListener(ProximityTuningFragment fragment, ListPreference preference) {
    this.fragment = fragment;
    this.preference = preference;
  }

  @Override
  public boolean onPreferenceChange(Preference pref, Object newValue) {
    final CharSequence[] entryValues = preference.getEntryValues();
    // The position of the chosen value among the entry values is the mode index. newValue must be
    // one of them, because -1 would make the summary lookup below throw.
    final int index = Arrays.asList(entryValues).indexOf(newValue);
    boolean wantsLight = ProximityTuningFragment.requiresLightSensor(fragment, index);
    // Proximity is needed by modes 0 and 1. Light is checked first below, so on a device with
    // neither sensor, mode 0 reports only the missing light sensor.
    boolean wantsProx = index == 0 || index == 1;

    // detect missing sensors
    if (wantsLight &&
            !DeviceUtils.hasSensor(fragment.getContext(), Sensor.TYPE_LIGHT)) {
      SweetAlertDialog alertDialog = new SweetAlertDialog(fragment.getContext());
      alertDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
      alertDialog.setTitleText(fragment.getString(R.string.error_title));
      alertDialog.setContentText(fragment.getString(R.string.no_sensor_light));
      alertDialog.show();
      return false;
    }

    if (wantsProx &&
            !DeviceUtils.hasSensor(fragment.getContext(), Sensor.TYPE_PROXIMITY)) {
      SweetAlertDialog alertDialog = new SweetAlertDialog(fragment.getContext());
      alertDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
      alertDialog.setTitleText(fragment.getString(R.string.error_title));
      alertDialog.setContentText(fragment.getString(R.string.no_sensor_proximity));
      alertDialog.show();
      return false;
    }

    // Entries and entry values are parallel arrays, so the same index gives the label used as
    // summary.
    preference.setSummary(preference.getEntries()[index]);
    MainService.sendAutomationStart(fragment.getContext());
    return true;
  }
}
