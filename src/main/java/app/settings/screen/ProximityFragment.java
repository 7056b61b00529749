/*
 * Preference screen for cover and uncover behaviour: sleep when covered, wake when uncovered, and
 * an entry for advanced settings. The host context must implement ProximityCallbacks; onAttach
 * casts it, onDetach clears it, and the advanced click forwards only while it is set. Each switch
 * listener notifies MainService through sendAutomationStart once its checks pass.
 */
package app.settings.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.Preference;

import app.device.DeviceUtils;
import app.settings.LockedPreferenceFragment;
import app.settings2.SensorPrefs;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.permissions.SystemPermissionActivity;

import www.sanju.motiontoast.MotionToast;

public class ProximityFragment extends LockedPreferenceFragment implements SettingsPage {
    /**
     * Set from the host context between onAttach and onDetach, and null outside that span.
     */
    @Nullable
    public ProximityCallbacks callbacks;

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast throws ClassCastException if the host does not implement ProximityCallbacks.
        this.callbacks = (ProximityCallbacks) context;
        super.onAttach(context);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.proximity_preferences, rootKey);
    }

    @Override
    public void onDetach() {
        // Cleared on detach so the fragment keeps no reference to the old host.
        callbacks = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Preference coverPref = findPreference("sleep_on_covered");
        coverPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Turning sleep-on-covered on needs write-settings permission. Without it, the
                // change is rejected and the permission screen opens; turning off is always allowed.
                if ((Boolean) newValue && !DeviceUtils.canWriteSettings(getContext())) {
                    Intent intent = new Intent(getContext(), SystemPermissionActivity.class);
                    startActivityForResult(intent, 3223);
                    // Returning false leaves the switch off while the permission screen is shown,
                    // and the service is not notified.
                    return false;
                }
                MainService.sendAutomationStart(getContext());
                return true;
            }
        });
        Preference uncoverPref = findPreference("wake_on_uncovered");
        uncoverPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Turning wake-on-uncovered on while tilt-wake or flip-to-wake is stored on shows
                // the info toast and clears both; turning it off only notifies the service.
                if ((Boolean) newValue) {
                    SensorPrefs settings = SensorPrefs.getInstance(getContext());
                    if (settings.getTiltWake() || settings.getFlipToWake()) {
                        MotionToast.Companion.createColorToast(getActivity(),
                                getString(R.string.info),
                                getString(R.string.disable_other_wake_functions),
                                MotionToast.TOAST_INFO,
                                MotionToast.GRAVITY_BOTTOM,
                                MotionToast.LONG_DURATION,
                                ResourcesCompat.getFont(getContext(), R.font.helvetica_regular));

                        // Written through SensorPrefs because those switches belong to the
                        // movement page, not this one.
                        settings.setTiltWake(false);
                        settings.setFlipToWake(false);
                    }
                }
                MainService.sendAutomationStart(getContext());
                return true;
            }
        });
        Preference advancedPref = findPreference("advanced");
        advancedPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // callbacks is null after onDetach, so a click at that point does nothing but is
                // still reported as handled.
                if (callbacks != null) {
                    callbacks.onAdvancedRequested();
                }
                return true;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int[] getSensorTypes() {
        // Empty array: this page reports no sensor types.
        return new int[0];
    }

    @Override
    public int getTitleRes() {
        return R.string.pref_cover_uncover_title;
    }

    public interface ProximityCallbacks {
        void onAdvancedRequested();
    }
}
