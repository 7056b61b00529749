/*
 * Checks the Bluetooth rule page against Robolectric's Bluetooth shadows. The device goes through
 * four states: unsupported, switched off, supported with no bonded devices, and one bonded device
 * whose mode icon is tapped. Each tap is read back from the BLUETOOTH_RULES preference as a JSON
 * object keyed by device address. PageOpener.commands confirms that each change sends the
 * automation-start command. For an unpaid user, a tap must open the purchase screen and leave both
 * the static BluetoothRules.modes map and the stored JSON empty.
 */
package com.weltenix.screenon.pages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.MainActivity;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.Collections;

import app.settings2.BluetoothRules;
import app.ui.bluetooth.BluetoothFragment;

/** Bluetooth rules through the "bluetooth" row: empty states, bonded devices, mode taps. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPageTest {
    /**
     * The address of the fake bonded device, which is also the JSON key checked below.
     */
    static final String CAR = "00:11:22:33:44:55";

    @After
    public void tearDown() {
        AppState.reset();
    }

    /**
     * Makes the default adapter report exactly one bonded device, named "Car".
     */
    static void bondCar() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(CAR);
        shadowOf(device).setName("Car");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    static View carRow(BluetoothFragment page) {
        // Idles a second of main-looper time so any delayed list refresh has run. The row is
        // fetched again on every call because a refresh can rebind it.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return page.recyclerView.findViewHolderForAdapterPosition(0).itemView;
    }

    static String saved() {
        // Returns the stored JSON, or an empty string if the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(PageOpener.app()).getString("BLUETOOTH_RULES", "");
    }

    @Test
    public void emptyStatesAndModeCycle() {
        // With Bluetooth reported as unsupported, the page shows its unavailable view.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = PageOpener.main(true);
        BluetoothFragment page = (BluetoothFragment) PageOpener.click(main, "bluetooth");
        assertEquals(View.VISIBLE, page.unavailableView.getVisibility());

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The state-change broadcast makes the page check the adapter again. It is now supported
        // but switched off.
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, page.unavailableView.getVisibility());
        assertEquals(View.VISIBLE, page.bluetoothOffView.getVisibility());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Refreshing after enabling finds no bonded devices yet.
        page.refreshButton.performClick();
        assertEquals(View.VISIBLE, page.noDevicesView.getVisibility());

        bondCar();
        page.refreshButton.performClick();
        assertEquals(View.GONE, page.noDevicesView.getVisibility());
        assertEquals("Car", ((TextView) carRow(page).findViewById(R.id.label)).getText().toString());
        // Drains earlier service starts so that the final list covers only the three taps.
        PageOpener.commands();
        carRow(page).findViewById(R.id.mode).performClick();
        // Taps cycle from no rule to NORMAL, then to SMART with the snackbar, then back to no
        // rule, which is stored as "{}".
        assertEquals("{\"" + CAR + "\":\"NORMAL\"}", saved());
        carRow(page).findViewById(R.id.mode).performClick();
        assertEquals("{\"" + CAR + "\":\"SMART\"}", saved());
        assertTrue(page.snackbar.isShownOrQueued());
        carRow(page).findViewById(R.id.mode).performClick();
        assertEquals("{}", saved());
        // Every tap sends the automation-start command, including the one that removes the rule.
        assertEquals(Collections.nCopies(3, "command_automation_start"), PageOpener.commands());
    }

    @Test
    public void unpaidTapIsRolledBack() {
        MainActivity main = PageOpener.main(false);
        bondCar();
        BluetoothFragment page = (BluetoothFragment) PageOpener.click(main, "bluetooth");
        // The unpaid tap opens the purchase screen and is rolled back, so nothing is kept in
        // memory or in the preference.
        carRow(page).findViewById(R.id.mode).performClick();
        assertEquals(Tutorial4PurchaseActivity.class.getName(), PageOpener.next(main));
        assertTrue(BluetoothRules.modes.isEmpty());
        assertEquals("{}", saved());
    }
}
