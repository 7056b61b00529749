/*
 * Puts every static field the app and its libraries keep back to the value a newly loaded class
 * holds, so nothing a Robolectric test builds reaches the next test. Test classes call reset from
 * their @After methods. It has to run after each test because the next application's startup would
 * otherwise find instances, flags and lists already set.
 */
package com.weltenix.screenon;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.weltenix.screenon.automation.SleepActivity;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

import app.billing.BillingManager;
import app.facedetect.FaceDetector;
import app.main.TileManager;
import app.main.BaseActivity;
import app.settings.PremiumLock;
import app.settings2.AppAutomation;
import app.settings2.AppPrefs;
import app.settings2.BluetoothRules;
import app.settings2.CoolDownPrefs;
import app.settings2.DelayList;
import app.settings2.SensorPrefs;
import app.unlock.Unlocker;
import app.widget.WidgetSettings;

/**
 * The app keeps its state in static singletons, and Robolectric keeps the classes loaded from one
 * test to the next while it builds a new application for each. Tests call reset() after each test
 * so the next App.onCreate starts the way a fresh process does.
 */
public final class AppState {
    /**
     * Any static field added to the app needs a line here as well, or its value carries into later
     * tests in the same JVM.
     */
    public static void reset() {
        SensorPrefs.instance = null;
        CoolDownPrefs.instance = null;
        AppPrefs.instance = null;
        TileManager.instance = null;
        TileManager.tileAdded = false;
        PremiumLock.instance = null;
        BillingManager.instance = null;
        Unlocker.instance = null;
        // Drops the purchases that Rig.buyPremium added, so a later test starts unpaid, as
        // StartTest's first-run check expects.
        BillingClient.resetTestPurchases();
        FirebaseRemoteConfig.getInstance().setValue("productId", null);
        MainService.mode = MainService.Mode.OFF;
        MainService.timerEnd = null;
        MainService.activeModes = EnumSet.noneOf(MainService.Mode.class);
        SleepActivity.active = false;
        BaseActivity.started = 0;
        App.initialized = false;
        // AppCompatDelegate keeps the default night mode for the whole process, so a mode one test
        // picks would theme the next test's activities.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        DelayList.delays = new ArrayList<>();
        AppAutomation.rules = new ArrayList<>();
        BluetoothRules.modes = new HashMap<>();
        WidgetSettings.cache.evictAll();
        FaceDetector.cachedCameraId = null;
        try {
            // EventBus offers no public way to reset getDefault's instance. Clearing its private
            // static field makes the next getDefault build a new bus, which drops the subscribers
            // registered during this test.
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
