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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import app.settings2.BluetoothRules;
import app.ui.bluetooth.BluetoothFragment;

/** Job 10: Bluetooth rules through the "bluetooth" row: empty states, bonded devices, mode taps. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPageTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    static BluetoothDevice bond(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return device;
    }

    static View modeOf(BluetoothFragment page) {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return page.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mode);
    }

    static String saved(MainActivity main) {
        return PreferenceManager.getDefaultSharedPreferences(main).getString("BLUETOOTH_RULES", "");
    }

    @Test
    public void emptyStatesAndModeCycle() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = PageOpener.main(true);
        BluetoothFragment page = (BluetoothFragment) PageOpener.click(main, "bluetooth");
        assertEquals(View.VISIBLE, page.unavailableView.getVisibility());

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, page.unavailableView.getVisibility());
        assertEquals(View.VISIBLE, page.bluetoothOffView.getVisibility());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        page.refreshButton.performClick();
        assertEquals(View.VISIBLE, page.noDevicesView.getVisibility());

        BluetoothDevice car = bond("Car");
        page.refreshButton.performClick();
        assertEquals(View.GONE, page.noDevicesView.getVisibility());
        PageOpener.commands();
        modeOf(page).performClick();
        assertEquals(BluetoothRules.BluetoothMode.NORMAL, BluetoothRules.modes.get(car.getAddress()));
        assertEquals("{\"00:11:22:33:44:55\":\"NORMAL\"}", saved(main));
        modeOf(page).performClick();
        assertEquals("{\"00:11:22:33:44:55\":\"SMART\"}", saved(main));
        assertTrue(page.snackbar.isShownOrQueued());
        modeOf(page).performClick();
        assertEquals("{}", saved(main));
        assertEquals(Collections.nCopies(3, "command_automation_start"), PageOpener.commands());
    }

    @Test
    public void unpaidTapIsRolledBack() {
        MainActivity main = PageOpener.main(false);
        BluetoothDevice car = bond("Car");
        BluetoothFragment page = (BluetoothFragment) PageOpener.click(main, "bluetooth");
        View row = page.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Car", ((TextView) row.findViewById(R.id.label)).getText().toString());
        row.findViewById(R.id.mode).performClick();
        assertEquals(Tutorial4PurchaseActivity.class.getName(), PageOpener.next(main).getComponent().getClassName());
        assertNull(BluetoothRules.modes.get(car.getAddress()));
        assertEquals("{}", saved(main));
    }
}
