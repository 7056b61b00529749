/*
 * Walks the root settings page row by row, once unpaid and once after a test purchase. For each
 * click it checks where the click leads: an activity started, a system setting written, a
 * SensorPrefs value stored or a service command queued. Permissions and app-ops are changed on the
 * shadows between clicks, so the same row is seen first blocked and then allowed. Each started()
 * or nextServiceAction() consumes one queued intent, so the asserts follow the order in which the
 * app queues them.
 */
package com.weltenix.screenon.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

import com.android.billingclient.api.BillingClient;
import com.weltenix.screenon.R;
import com.weltenix.screenon.permissions.PermissionRequestActivity;
import com.weltenix.screenon.permissions.SystemPermissionActivity;
import com.weltenix.screenon.permissions.UsagePermissionActivity;
import com.weltenix.screenon.tutorial.HelpModesActivity;
import com.weltenix.screenon.tutorial.Tutorial2TileSetupActivity;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;
import com.weltenix.screenon.widget.WidgetConfigActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.settings.screen.SettingsFragment;
import app.settings2.SensorPrefs;
import cn.pedant.SweetAlert.SweetAlertDialog;
import dev.doubledot.doki.ui.DokiActivity;

/** The root settings rows. */
public class RootSettingsTest extends MainScreenRun {
    void appOp(String op, int mode) {
        // Sets the app-op for this process's uid and the app's package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(op, Process.myUid(), app.getPackageName(), mode);
    }

    int screenOffTimeout() {
        // Reads 0 when the timeout is not set.
        return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }

    static String dialogText() {
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }

    @Test
    public void rootRowsUnpaid() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        // Both gates start refused, so the first timeout slide and the automation click run into
        // them.
        appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ERRORED);
        appOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ERRORED);
        SettingsFragment root = (SettingsFragment) page(start());

        Preference locked = root.findPreference("mode_disabled");
        assertTrue(locked.getTitle().toString().endsWith(" \uD83D\uDD12"));
        assertFalse(locked.isEnabled());
        // A disabled row ignores clicks, so tap sends touches to the list instead; the locked row
        // then opens the purchase screen.
        tap(root, "mode_disabled");
        assertEquals(Tutorial4PurchaseActivity.class.getName(), started());

        // timeout in seconds, written only behind the write-settings gate, warned under 10 s
        assertEquals(30, root.<SeekBarPreference>findPreference("timeout").getValue());
        slide(root, "timeout", 5);
        // While write-settings is refused, the slide opens the system permission screen and leaves
        // 30000 in place.
        assertEquals(SystemPermissionActivity.class.getName(), started());
        assertEquals(30000, screenOffTimeout());
        appOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED);
        slide(root, "timeout", 5);
        // Once allowed, 5 s is written as 5000 ms, and because it is under 10 s the warning dialog
        // shows.
        assertEquals(5000, screenOffTimeout());
        assertEquals(app.getString(R.string.min_timeout_warning), dialogText());

        // optimization bold until the tip was seen and optimization is off
        assertTrue(root.optimizationPreference.bold);
        click(root, "optimization");
        assertEquals(DokiActivity.class.getName(), started());
        assertTrue(root.optimizationPreference.bold);
        // With battery optimization ignored, a second click clears the bold; started() here only
        // consumes the intent that click queues.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        click(root, "optimization");
        started();
        assertFalse(root.optimizationPreference.bold);

        click(root, "tile");
        Intent tile = nextActivity();
        assertEquals(Tutorial2TileSetupActivity.class.getName(), tile.getComponent().getClassName());
        assertTrue(tile.getBooleanExtra("EXTRA_FORCE", false));
        click(root, "modes");
        assertEquals(HelpModesActivity.class.getName(), started());
        // Pinning app widgets must be supported for the widget row to open its config screen.
        shadowOf(app.getSystemService(AppWidgetManager.class)).setRequestPinAppWidgetSupported(true);
        click(root, "widget");
        assertEquals(WidgetConfigActivity.class.getName(), started());
        click(root, "automation");
        assertEquals(UsagePermissionActivity.class.getName(), started());
        // The automation click opens only the usage-permission screen and nothing after it.
        assertNull(nextActivity());
        click(root, "dev");
        assertEquals("http://www.developer.example", started());
        click(root, "support");
        assertEquals("https://forum.xda-developers.com/t/4176157", started());
        click(root, "rating");
        assertEquals("market://details?id=" + app.getPackageName(), started());
        assertEquals("1.0", root.findPreference("version").getSummary());

        // Clears the queue so that the next service action comes from show_icon.
        shadowOf(app).clearStartedServices();
        click(root, "show_icon");
        assertFalse(SensorPrefs.getInstance(app).getShowIcon());
        assertEquals("command_update_notification", nextServiceAction());

        // Entry 2 of the theme list sets night mode on; a fresh start reads it back as Dark.
        choose(root, "theme", 2);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("Dark", ((SettingsFragment) page(start())).findPreference("theme").getSummary());
    }

    @Test
    public void paidRowsReachSensorPrefsAndTheService() {
        // The purchase comes before start so the premium rows are built enabled.
        BillingClient.addTestPurchase("premium");
        SettingsFragment root = (SettingsFragment) page(start());
        SensorPrefs prefs = SensorPrefs.getInstance(app);

        // Without READ_PHONE_STATE the click asks for the permission and leaves the flag off.
        click(root, "awakeOnCall");
        assertEquals(PermissionRequestActivity.class.getName(), started());
        assertFalse(prefs.getAwakeOnCall());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).clearStartedServices();
        click(root, "awakeOnCall");
        assertTrue(prefs.getAwakeOnCall());
        assertEquals("command_automation_start", nextServiceAction());
        assertEquals(app.getString(R.string.wake_on_call_tip), dialogText());
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        click(root, "awakeOnCall"); // off needs no permission
        assertFalse(prefs.getAwakeOnCall());
        assertEquals("command_automation_start", nextServiceAction());

        // Entry 1 stores 1 and shows its summary, and the change queues an automation restart.
        choose(root, "usb", 1);
        assertEquals(1, (int) prefs.getUsbAutomation());
        assertEquals("When charging from a charger", root.findPreference("usb").getSummary());
        assertEquals("command_automation_start", nextServiceAction());

        // A battery change queues two commands: automation start first, then the battery check.
        slide(root, "battery", 20);
        assertEquals(20, (int) prefs.getBattery());
        assertEquals("command_automation_start", nextServiceAction());
        assertEquals("command_check_battery", nextServiceAction());
    }
}
