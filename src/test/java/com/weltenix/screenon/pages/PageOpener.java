package com.weltenix.screenon.pages;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.BillingClient;
import com.weltenix.screenon.R;
import com.weltenix.screenon.SplashActivity;
import com.weltenix.screenon.settings.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.billing.BillingManager;
import app.settings2.SensorPrefs;

/** Reaches a settings page as a user does: MainActivity as the splash opens it, then a root row. */
final class PageOpener {
    static MainActivity main(boolean paid) {
        SensorPrefs.getInstance(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorialFinished", true).commit();
        if (paid) {
            BillingClient.addTestPurchase("premium");
            BillingManager.instance.queryPurchases();
            ShadowLooper.idleMainLooper();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_splash", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Fragment page(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** Clicks the row of the shown preference page and lets the transition run. */
    static Fragment click(MainActivity activity, String key) {
        Preference row = ((PreferenceFragmentCompat) page(activity)).findPreference(key);
        row.performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return page(activity);
    }

    static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Runs the screen the page started for a result (left with cancel when asked) and hands its
     * answer back to MainActivity; returns that screen's class name.
     */
    static String answer(MainActivity main, boolean cancel) {
        Intent ask = next(main);
        android.app.Activity screen = Robolectric.buildActivity(
                classOf(ask), ask).setup().get();
        if (cancel) screen.findViewById(R.id.cancel).performClick();
        shadowOf(main).receiveResult(ask, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return ask.getComponent().getClassName();
    }

    private static Class<? extends android.app.Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The actions of the service commands sent since the last call, oldest first. */
    static java.util.List<String> commands() {
        java.util.List<String> actions = new java.util.ArrayList<>();
        Intent sent;
        while ((sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            actions.add(sent.getAction());
        }
        return actions;
    }
}
