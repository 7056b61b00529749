/*
 * Holds the preference keys reserved for premium and, for non-premium users, switches the matching
 * sensor and automation settings off. The constructor registers with BillingManager and applies
 * the defaults once; every billing event applies them again.
 */
package app.settings;

import android.content.Context;

import app.billing.BillingManager;
import app.billing.BillingManager.Event;
import app.billing.BillingManager.Listener;
import app.settings2.BluetoothRules;
import app.settings2.SensorPrefs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PremiumLock implements Listener {
    /**
     * Keys must match the preference keys used on the settings screens, because
     * LockedPreferenceFragment locks entries by looking them up here.
     */
    public static final Set<String> lockedPrefKeys = new HashSet<>(Arrays.asList("mode_disabled",
            "awakeOnCall", "awakeOnHeadset"
            , "light_sens", "sleep_on_covered", "wake_on_uncovered", "response_time", "cover_uncover_sensors", "flip_to_sleep", "flip_to_wake", "tilt_range", "tilt"
            , "sleep_condition", "wake_condition", "battery", "usb"));

    /**
     * Not assigned by the constructor.
     */
    public static PremiumLock instance;
    public final Context context;

    public PremiumLock(Context context) {
        this.context = context;
        BillingManager.instance.listeners.add(this);
        applyDefaults();
    }

    /**
     * Does nothing for premium users and restores nothing when premium is gained; otherwise it
     * turns the listed features off, sets battery and USB automation to 0 and deletes all
     * Bluetooth rules.
     */
    public void applyDefaults() {
        if (!BillingManager.instance.isPremium()) {
            SensorPrefs sensorPrefs = SensorPrefs.getInstance(context);

            sensorPrefs.setFlipToSleep(false);
            sensorPrefs.setTilt(false);
            sensorPrefs.setFlipToWake(false);
            sensorPrefs.setCoverToSleep(false);
            sensorPrefs.setWakeOnUncovered(false);

            sensorPrefs.setBattery(0);
            sensorPrefs.setUsbAutomation(0);
            sensorPrefs.setSmartOn(false);

            sensorPrefs.setAwakeOnCall(false);
            sensorPrefs.setAwakeOnHeadset(false);
            sensorPrefs.setModeDisabled(false);

            // The static mode list is cleared first, so the save writes an empty rule set.
            BluetoothRules.modes.clear();
            BluetoothRules.save(context, true);
        }
    }

    @Override
    public void onEvent(Event event) {
        // Runs for every event type, not only PREMIUM_CHANGED.
        applyDefaults();
        if (event.type == Event.EventType.PREMIUM_CHANGED) {
            BillingManager.instance.isPremium();
        }
    }
}
