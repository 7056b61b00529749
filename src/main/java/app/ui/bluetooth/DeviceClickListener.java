/*
 * Advances a Bluetooth device's automation mode one step per click, OFF to NORMAL to SMART and
 * back to OFF, in the static BluetoothRules.modes map keyed by device address, where OFF is stored
 * as no entry. For premium users the change is kept: the service is told, the rules are saved and
 * the row is redrawn, with the camera snackbar shown for SMART if permission is missing. Others
 * are sent to the purchase tutorial and the entry is restored to its previous mode.
 */
package app.ui.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.billing.BillingManager;
import app.settings2.BluetoothRules;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;

public class DeviceClickListener implements View.OnClickListener {

    public final DevicesAdapter adapter;
    public final BluetoothDevice device;
    public final int position;

    public DeviceClickListener(DevicesAdapter adapter, BluetoothDevice device, int position) {
        this.adapter = adapter;
        this.device = device;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The mode before the click is kept so a non-premium click can be undone below.
        BluetoothRules.BluetoothMode prevMode = BluetoothRules.modes.get(device.getAddress());
        if (prevMode == null) {
            prevMode = BluetoothRules.BluetoothMode.OFF;
        }
        // Set next mode
        BluetoothRules.BluetoothMode nextMode = BluetoothRules.modes.get(device.getAddress());
        if (nextMode == null) {
            nextMode = BluetoothRules.BluetoothMode.OFF;
        }

        switch (nextMode) {
            case OFF:
                nextMode = BluetoothRules.BluetoothMode.NORMAL;
                break;
            case NORMAL:
                nextMode = BluetoothRules.BluetoothMode.SMART;
                break;
            case SMART:
                nextMode = BluetoothRules.BluetoothMode.OFF;
                break;
        }

        // OFF removes the entry rather than storing it, matching the null-means-OFF reading in
        // DevicesAdapter.
        if (nextMode == BluetoothRules.BluetoothMode.OFF) {
            BluetoothRules.modes.remove(device.getAddress());
        } else {
            BluetoothRules.modes.put(device.getAddress(), nextMode);
        }

        if (adapter.listener != null) {
            BluetoothFragment listener = (BluetoothFragment) adapter.listener;
            boolean purchaseActivity = false;
            if (!BillingManager.instance.isPremium()) {
                purchaseActivity = true;
                Intent intent = new Intent(listener.getContext(), Tutorial4PurchaseActivity.class);
                listener.startActivity(intent);
            } else {
                if (nextMode == BluetoothRules.BluetoothMode.SMART) {
                    boolean granted = ContextCompat.checkSelfPermission(listener.getContext(),
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
                    if (!granted) {
                        listener.showPermissionSnackbar();
                    }
                }

                MainService.sendAutomationStart(listener.getContext());
            }

            if (purchaseActivity) {
                // Revert changes
                if (prevMode == BluetoothRules.BluetoothMode.OFF) {
                    BluetoothRules.modes.remove(device.getAddress());
                } else {
                    BluetoothRules.modes.put(device.getAddress(), prevMode);
                }
            } else {
                BluetoothRules.save(adapter.context, true);
                // position was captured at bind time; loadDevices rebinds every row through
                // notifyDataSetChanged, which gives new listeners fresh positions.
                adapter.notifyItemChanged(position);
            }
        }
    }
}
