/*
 * Tests premium gating in the settings screen and at app start. addTestPurchase and setValue
 * inject a purchase and a remote-config value, and idle() then lets the UI react. Locked rows are
 * disabled and carry the suffix that lockedTitle appends. A purchase restores the title and
 * enabled state, hides the upgrade row and shows a thank-you dialog, whose dismissal opens the
 * optimization tutorial.
 */
package com.weltenix.screenon.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.preference.Preference;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.weltenix.screenon.AppState;
import com.weltenix.screenon.R;
import com.weltenix.screenon.tutorial.Tutorial5OptimizationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.billing.BillingManager;
import app.settings.screen.SettingsFragment;
import app.settings2.SensorPrefs;
import cn.pedant.SweetAlert.SweetAlertDialog;

/** Premium locked, then bought by the test's own purchase. */
public class PremiumTest extends MainScreenRun {
    String lockedTitle() {
        // The plain title, then a space and the suffix; the billing-error test checks that the
        // suffix is added exactly once.
        return app.getString(R.string.pref_awake_on_call_title) + " \uD83D\uDD12";
    }

    @Test
    public void aPurchaseUnlocksTheLockedRows() {
        SettingsFragment root = (SettingsFragment) page(start());
        Preference awakeOnCall = root.findPreference("awakeOnCall");
        assertEquals(lockedTitle(), awakeOnCall.getTitle().toString());
        assertFalse(awakeOnCall.isEnabled());

        BillingClient.addTestPurchase("premium");
        idle();
        SweetAlertDialog thanks = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.purchased_message_title), thanks.getTitleText());
        assertFalse(root.findPreference("upgrade").isVisible());
        assertEquals(app.getString(R.string.pref_awake_on_call_title), awakeOnCall.getTitle().toString());
        assertTrue(awakeOnCall.isEnabled());
        thanks.dismiss();
        idle();
        assertEquals(Tutorial5OptimizationActivity.class.getName(), started());
    }

    @Test
    public void anUnpaidStartTurnsPremiumSettingsOff() {
        // The premium settings are stored as on. The app is then created again from reset static
        // state, as at an unpaid start.
        SensorPrefs.getInstance(app).setAwakeOnCall(true).setBattery(20).setSmartOn(true).setCoverToSleep(true);
        AppState.reset();
        app.onCreate();
        SensorPrefs prefs = SensorPrefs.getInstance(app);
        // All three flags must be off and the battery level 0.
        assertFalse(prefs.getAwakeOnCall() || prefs.getSmartOn() || prefs.getSleepOnCovered());
        assertEquals(0, (int) prefs.getBattery());
    }

    @Test
    public void aBillingErrorLeavesOneLockSuffix() {
        // Installs a package under the store's package name; with it present, the upgrade click is
        // expected to end in the error dialog.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        store.applicationInfo.nonLocalizedLabel = "Google Play Store";
        shadowOf(app.getPackageManager()).installPackage(store);
        SettingsFragment root = (SettingsFragment) page(start());

        click(root, "upgrade");
        assertEquals(app.getString(R.string.error_title), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        // After the error the title still carries the suffix once, not twice.
        assertEquals(lockedTitle(), root.findPreference("awakeOnCall").getTitle().toString());
    }

    @Test
    public void remoteConfigProductIdReplacesTheSku() {
        // After idling, the billing manager's sku follows the pushed productId.
        FirebaseRemoteConfig.getInstance().setValue("productId", "premium3");
        idle();
        assertEquals("premium3", BillingManager.instance.sku);
        // A purchase of the old id no longer counts; only a purchase under the configured sku
        // makes isPremium true.
        BillingClient.addTestPurchase("premium");
        assertFalse(BillingManager.instance.isPremium());
        BillingClient.addTestPurchase("premium3");
        assertTrue(BillingManager.instance.isPremium());
    }
}
