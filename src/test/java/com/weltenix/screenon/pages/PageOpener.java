/*
 * Shared helpers for the page tests. main builds MainActivity, optionally after a test purchase.
 * page and click navigate by preference key and idle the looper so each transition completes. next
 * and answer inspect, or run, the activity a page started. appOp and sensors configure the
 * shadowed system services before a page reads them, and sense and alert observe what the page
 * does in return. commands drains the queue of started services, so each call sees only what was
 * sent since the previous call.
 */
package com.weltenix.screenon.pages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.BillingClient;
import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.billing.BillingManager;
import app.settings2.SensorPrefs;

/** Reaches a settings page as a user does: MainActivity as the splash opens it, then a row. */
final class PageOpener {
    /** The application of the running test (each test has its own). */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity main(boolean paid) {
        // Written with commit, which is synchronous, so the value is stored before MainActivity is
        // created below.
        SensorPrefs.getInstance(app()).edit().putBoolean("tutorialFinished", true).commit();
        if (paid) {
            // The paid path adds a test purchase and has BillingManager query it. Idling delivers
            // that result before the activity starts.
            BillingClient.addTestPurchase("premium");
            BillingManager.instance.queryPurchases();
            ShadowLooper.idleMainLooper();
        }
        Intent intent = new Intent(app(), MainActivity.class).putExtra("extra_splash", true);
        // setup runs the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static Fragment page(MainActivity main) {
        // Idles a second of main-looper time so fragment transactions and delayed posts finish,
        // then returns whatever fragment holds R.id.settings.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return main.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Clicks a row of the shown preference page and lets the transition run. */
    static Fragment click(MainActivity main, String key) {
        ((PreferenceFragmentCompat) page(main)).findPreference(key).performClick();
        // The container is read again, giving the new page if the click navigated or the same page
        // if it did not.
        return page(main);
    }

    static String next(Activity activity) {
        // Throws NullPointerException when nothing was started, so it suits only steps where a
        // launch is expected.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Runs the screen the page started for a result (left with cancel when asked) and hands its
     * answer back to MainActivity; returns that screen's class name.
     */
    static String answer(MainActivity main, boolean cancel) throws Exception {
        Intent ask = shadowOf(main).getNextStartedActivity();
        // The started class is loaded by name from the captured intent, so the real screen runs
        // with the page's own extras.
        Activity screen = Robolectric.buildActivity(
                Class.forName(ask.getComponent().getClassName()).asSubclass(Activity.class), ask).setup().get();
        // Without cancel, the result is whatever the screen set during setup, for example when the
        // permission is already granted.
        if (cancel) screen.findViewById(R.id.cancel).performClick();
        shadowOf(main).receiveResult(ask, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return ask.getComponent().getClassName();
    }

    /** The actions of the service commands sent since the last call, oldest first. */
    static List<String> commands() {
        List<String> actions = new ArrayList<>();
        // Each getNextStartedService call removes the intent it returns, so the loop empties the
        // queue. Calling it only to discard results is how the tests reset the count.
        for (Intent sent; (sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            actions.add(sent.getAction());
        }
        return actions;
    }

    static void appOp(String op, boolean allowed) {
        // Sets the op for this app's uid and package. A denial is modelled with MODE_ERRORED.
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE)).setMode(op, app().getApplicationInfo().uid,
                app().getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    static SensorManager sensors(int... types) {
        SensorManager manager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Adds one sensor per type. Called with no types, it only returns the manager.
        for (int type : types) shadowOf(manager).addSensor(ShadowSensor.newInstance(type));
        return manager;
    }

    static void sense(int type, float... values) {
        // The event goes to every registered listener for the default sensor of that type, so the
        // sensor must have been added beforehand.
        SensorManager manager = sensors();
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(manager.getDefaultSensor(type)).setValues(values).build());
    }

    static String alert() {
        // Assumes the latest dialog is a SweetAlertDialog; the cast fails otherwise.
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }
}
