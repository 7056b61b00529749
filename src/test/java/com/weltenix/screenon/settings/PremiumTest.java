package com.weltenix.screenon.settings;

import static com.weltenix.screenon.settings.MainScreenRun.click;
import static com.weltenix.screenon.settings.MainScreenRun.idle;
import static com.weltenix.screenon.settings.MainScreenRun.nextActivity;
import static com.weltenix.screenon.settings.MainScreenRun.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;

import androidx.preference.Preference;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.weltenix.screenon.AppState;
import com.weltenix.screenon.R;
import com.weltenix.screenon.tutorial.Tutorial5OptimizationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.billing.BillingManager;
import app.settings.screen.SettingsFragment;
import app.settings2.SensorPrefs;
import cn.pedant.SweetAlert.SweetAlertDialog;

/** Job 17: premium locked, then bought by the test's own purchase. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    final Application app = RuntimeEnvironment.getApplication();
    static final String LOCK = " \uD83D\uDD12";

    @After
    public void tearDown() {
        AppState.reset();
    }

    @Test
    public void aPurchaseUnlocksTheLockedRows() {
        SettingsFragment root = (SettingsFragment) page(MainScreenRun.start());
        Preference awakeOnCall = root.findPreference("awakeOnCall");
        assertEquals(app.getString(R.string.pref_awake_on_call_title) + LOCK, awakeOnCall.getTitle().toString());
        assertFalse(awakeOnCall.isEnabled());

        BillingClient.addTestPurchase("premium");
        idle();
        assertTrue(BillingManager.instance.isPremium());
        SweetAlertDialog thanks = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.purchased_message_title), thanks.getTitleText());
        assertFalse(root.findPreference("upgrade").isVisible());
        assertEquals(app.getString(R.string.pref_awake_on_call_title), awakeOnCall.getTitle().toString());
        assertTrue(awakeOnCall.isEnabled());
        thanks.dismiss();
        idle();
        assertEquals(Tutorial5OptimizationActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void anUnpaidStartTurnsPremiumSettingsOff() {
        SensorPrefs.getInstance(app).setAwakeOnCall(true).setBattery(20).setSmartOn(true).setCoverToSleep(true);
        AppState.reset();
        app.onCreate();
        SensorPrefs prefs = SensorPrefs.getInstance(app);
        assertFalse(prefs.getAwakeOnCall() || prefs.getSmartOn() || prefs.getSleepOnCovered());
        assertEquals(0, (int) prefs.getBattery());
    }

    @Test
    public void aBillingErrorLeavesOneLockSuffix() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.nonLocalizedLabel = "Google Play Store";
        shadowOf(app.getPackageManager()).installPackage(store);
        SettingsFragment root = (SettingsFragment) page(MainScreenRun.start());

        click(root, "upgrade");
        assertEquals(app.getString(R.string.error_title), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        assertEquals(app.getString(R.string.pref_awake_on_call_title) + LOCK, root.findPreference("awakeOnCall").getTitle().toString());
    }

    @Test
    public void remoteConfigProductIdReplacesTheSku() {
        FirebaseRemoteConfig.getInstance().setValue("productId", "premium3");
        idle();
        assertEquals("premium3", BillingManager.instance.sku);
        BillingClient.addTestPurchase("premium");
        assertFalse(BillingManager.instance.isPremium());
        BillingClient.addTestPurchase("premium3");
        assertTrue(BillingManager.instance.isPremium());
    }
}
