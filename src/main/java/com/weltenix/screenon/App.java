/*
 * Sets up process-wide singletons and background work when the application starts. It creates the
 * tile and billing managers, then the Unlocker, whose checkAllowed flag is whether the Play Store
 * is installed, before asking billing to sync premium state. It then starts a remote config fetch,
 * loads stored lists and rules, applies the saved night mode, records a first cool-down start time
 * and triggers an automation refresh. Finally it connects to the install referrer service, whose
 * result arrives later in ReferrerListener.
 */
package com.weltenix.screenon;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import app.billing.BillingListenerStub;
import app.billing.BillingManager;
import app.main.ConfigListener;
import app.main.ReferrerListener;
import app.main.TileManager;
import app.settings.PremiumLock;
import app.settings2.AppAutomation;
import app.settings2.BluetoothRules;
import app.settings2.CoolDownPrefs;
import app.settings2.DelayList;
import app.unlock.Unlocker;

import com.android.installreferrer.api.InstallReferrerClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Date;

public class App extends Application {

    public static final String[] premiumSkus = {"premium", "premium1", "premium3"};
    public static boolean initialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The guard keeps any instance that already exists in this process.
        if (TileManager.instance == null) {
            TileManager.instance = new TileManager(this);
        }
        final BillingManager billingManager = new BillingManager(this, premiumSkus, "premium", null);
        BillingManager.instance = billingManager;

        final boolean playStoreInstalled = BillingManager.isPlayStoreInstalled(this);

        Log.i("AppLog", "init unlocker");
        (Unlocker.instance = new Unlocker(this, playStoreInstalled)).listener = new BillingListenerStub();
        BillingManager.instance.syncPremium();


        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new ConfigListener(this, mFirebaseRemoteConfig));
        DelayList.load(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.contains("theme")) {
            // The stored theme is a string while the night mode is an int, so the int is turned
            // into a string to compare them. The value is applied only when it differs, and it
            // must be an integer string for parseInt.
            if (!("" + AppCompatDelegate.getDefaultNightMode()).equals(prefs.getString("theme", "-1")))
                AppCompatDelegate.setDefaultNightMode(Integer.parseInt(prefs.getString("theme", "-1")));
        }

        // Zero marks an unset start time, so only the first launch records the current time in
        // milliseconds.
        if (CoolDownPrefs.getInstance(this).getCoolDownStartTime() == 0) {
            CoolDownPrefs.getInstance(this).setCoolDownStartTime(new Date().getTime());
        }

        if (PremiumLock.instance == null) {
            PremiumLock.instance = new PremiumLock(this);
        }

        // Automation and Bluetooth rules are loaded before the service is told to refresh, so the
        // refresh sees them.
        AppAutomation.load(this);
        BluetoothRules.load(this);
        MainService.sendAutomationRefresh(this);


        InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
        // The client is passed to its own listener, which receives the connection result
        // asynchronously.
        referrerClient.startConnection(new ReferrerListener(this, referrerClient));
    }
}
