/*
 * Preference screen for motion features: tilt with its angle range, flip or tilt to sleep, and
 * flip or tilt to wake. onViewCreated looks up each preference and seeds the range and enabled
 * states from SensorPrefs. It then attaches change listeners that write SensorPrefs and call
 * MainService.sendAutomationStart. The tilt switch gates the range and both tilt sub-switches, and
 * each wake switch turns off competing wake functions with an info toast. Sleep switches that need
 * write-settings permission go through SystemPermissionActivity and are completed in
 * onActivityResult.
 */
package app.settings.screen;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.device.DeviceUtils;
import app.settings.LockedPreferenceFragment;
import app.settings2.SensorPrefs;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.permissions.SystemPermissionActivity;
import com.callezo.android.rangebarpreference.RangeBarHelper;
import com.callezo.android.rangebarpreference.RangeBarPreferenceCompat;

import www.sanju.motiontoast.MotionToast;

public class MovementFragment extends LockedPreferenceFragment implements SettingsPage {
    /**
     * Tilt angle range bar; seeded from the stored tilt min and max, and enabled only while tilt
     * is on.
     */
    public RangeBarPreferenceCompat rangePref;
    /**
     * These preference fields are assigned in onViewCreated, and onActivityResult and the
     * listeners read them, so they must be set before either runs.
     */
    public SwitchPreferenceCompat flipToSleepPref;
    public SwitchPreferenceCompat flipToWakePref;
    public SwitchPreferenceCompat tiltPref;
    public SwitchPreferenceCompat tiltSleepPref;
    public SwitchPreferenceCompat tiltWakePref;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1233 and 2322 match the write-settings requests made by the flip-to-sleep
        // and tilt-sleep switches below. The switch is turned on only if the permission was
        // granted on return, through its own listener, as a tap does: the other sleep switch goes
        // off and the service is told.
        if (requestCode == 1233 && DeviceUtils.canWriteSettings(getContext())) {
            flipToSleepPref.callChangeListener(true);
            // callChangeListener only runs the listener; setChecked is what changes and persists
            // the switch state.
            flipToSleepPref.setChecked(true);
        }
        if (requestCode == 2322 && DeviceUtils.canWriteSettings(getContext())) {
            tiltSleepPref.callChangeListener(true);
            tiltSleepPref.setChecked(true);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Builds the preference tree that the findPreference calls in onViewCreated look up by
        // key.
        setPreferencesFromResource(R.xml.movment_preferences, rootKey);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Held in a final local so the anonymous listeners below can read it.
        final SensorPrefs prefs = SensorPrefs.getInstance(getContext());
        // Each key must match one in the movment_preferences XML; findPreference gives null for a
        // missing key.
        rangePref = findPreference("tilt_range");
        flipToSleepPref = findPreference("flip_to_sleep");
        flipToWakePref = findPreference("flip_to_wake");
        tiltPref = findPreference("tilt");
        tiltSleepPref = findPreference("tilt_sleep");
        tiltWakePref = findPreference("tilt_wake");


        // The range bar starts from the stored ints; the range listener below writes new ends
        // back.
        rangePref.setCurrentLowValue(prefs.getTiltMin());
        rangePref.setCurrentHighValue(prefs.getTiltMax());
        // The range and both tilt sub-switches are enabled only while tilt is stored as on.
        rangePref.setEnabled(prefs.getTilt());
        tiltSleepPref.setEnabled(prefs.getTilt());
        tiltWakePref.setEnabled(prefs.getTilt());

        // A disabled sub-switch is forced off, so no tilt sleep or wake switch shows checked while
        // tilt is off.
        if (!tiltSleepPref.isEnabled()) {
            tiltSleepPref.setChecked(false);
        }
        if (!tiltWakePref.isEnabled()) {
            tiltWakePref.setChecked(false);
        }
        rangePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The range bar delivers its value as a JSON string; RangeBarHelper extracts the
                // low and high ends as floats, which are truncated when stored, so 12.7 is saved
                // as 12.
                String json = (String) newValue;
                float lowValue = RangeBarHelper.getLowValueFromJsonString(json);
                float highValue = RangeBarHelper.getHighValueFromJsonString(json);
                prefs.setTiltMin((int) lowValue);
                prefs.setTiltMax((int) highValue);
                MainService.sendAutomationStart(getContext());
                // Returning false stops the preference from storing the JSON itself; the two ends
                // are kept only through SensorPrefs.
                return false;
            }
        });
        tiltPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean enabled = (Boolean) newValue;
                rangePref.setEnabled(enabled);
                tiltSleepPref.setEnabled(enabled);
                tiltWakePref.setEnabled(enabled);
                // setChecked does not call change listeners, so unchecking here skips the
                // permission and exclusivity logic of the sub-switches.
                if (!tiltSleepPref.isEnabled()) {
                    tiltSleepPref.setChecked(false);
                }
                if (!tiltWakePref.isEnabled()) {
                    tiltWakePref.setChecked(false);
                }
                // Stored before sendAutomationStart, so the new tilt state is already in
                // SensorPrefs when the service is notified.
                SensorPrefs.getInstance(getContext()).setTilt(enabled);
                MainService.sendAutomationStart(getContext());
                return true;
            }
        });
        // Flip-to-sleep and tilt-sleep are mutually exclusive, and turning either on needs
        // write-settings permission. Without it, turning on is rejected and the permission screen
        // opens; onActivityResult checks the switch afterwards. Turning off is always allowed.
        flipToSleepPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = (boolean) newValue;
                if (!enabled || DeviceUtils.canWriteSettings(getContext())) {
                    if (enabled) {
                        // Turning flip-to-sleep on unchecks tilt-sleep; setChecked does not run
                        // tilt-sleep's own listener.
                        tiltSleepPref.setChecked(false);
                    }
                    SensorPrefs.getInstance(getContext()).setFlipToSleep(enabled);
                    MainService.sendAutomationStart(getContext());
                    return true;

                } else {
                    Intent intent = new Intent(getContext(), SystemPermissionActivity.class);
                    startActivityForResult(intent, 1233);
                    // Returning false leaves the switch off while the permission screen is shown.
                    return false;
                }
            }
        });
        tiltSleepPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enabled = (boolean) newValue;
                if (!enabled || DeviceUtils.canWriteSettings(getContext())) {

                    if (enabled) {
                        // Mirror of the flip-to-sleep rule: turning tilt-sleep on unchecks
                        // flip-to-sleep without running its listener.
                        flipToSleepPref.setChecked(false);
                    }
                    SensorPrefs.getInstance(getContext()).setTiltSleep(enabled);
                    MainService.sendAutomationStart(getContext());
                    return true;

                } else {
                    Intent intent = new Intent(getContext(), SystemPermissionActivity.class);
                    startActivityForResult(intent, 2322);
                    // Returning false leaves the switch off while the permission screen is shown.
                    return false;
                }
            }
        });
        flipToWakePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only turning on is checked, and against stored SensorPrefs values rather than
                // the switches: if tilt-wake or wake-on-uncovered is on, an info toast is shown
                // and both are turned off. Turning off only notifies the service.
                Boolean enabled = (Boolean) newValue;
                if (enabled) {
                    if (prefs.getTiltWake() || prefs.getWakeOnUncovered()) {
                        MotionToast.Companion.createColorToast(getActivity(),
                                getString(R.string.info),
                                getString(R.string.disable_other_wake_functions),
                                MotionToast.TOAST_INFO,
                                MotionToast.GRAVITY_BOTTOM,
                                MotionToast.LONG_DURATION,
                                ResourcesCompat.getFont(getContext(), R.font.helvetica_regular));
                        // tilt-wake is unchecked through its switch, which skips its listener;
                        // wake-on-uncovered has no switch in this fragment and is cleared in
                        // SensorPrefs directly.
                        tiltWakePref.setChecked(false);
                        SensorPrefs.getInstance(getContext()).setWakeOnUncovered(false);
                    }
                }
                MainService.sendAutomationStart(getContext());
                return true;
            }
        });
        tiltWakePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Boolean enabled = (Boolean) newValue;
                // Same rule as flip-to-wake: turning tilt-wake on while flip-to-wake or
                // wake-on-uncovered is stored on shows the toast and clears both.
                if (enabled) {
                    if (prefs.getFlipToWake() || prefs.getWakeOnUncovered()) {
                        MotionToast.Companion.createColorToast(getActivity(),
                                getString(R.string.info),
                                getString(R.string.disable_other_wake_functions),
                                MotionToast.TOAST_INFO,
                                MotionToast.GRAVITY_BOTTOM,
                                MotionToast.LONG_DURATION,
                                ResourcesCompat.getFont(getContext(), R.font.helvetica_regular));
                        flipToWakePref.setChecked(false);
                        SensorPrefs.getInstance(getContext()).setWakeOnUncovered(false);
                    }
                }
                MainService.sendAutomationStart(getContext());
                return true;
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int[] getSensorTypes() {
        // Reports the accelerometer as the only sensor type for this page.
        return new int[]{Sensor.TYPE_ACCELEROMETER};
    }

    @Override
    public int getTitleRes() {
        return R.string.pref_movement_title;
    }
}
