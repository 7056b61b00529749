/*
 * Lists the phone's bonded Bluetooth devices through DevicesAdapter and, when there are none,
 * shows one placeholder matching the adapter state: off, unavailable or no devices. loadDevices
 * rebuilds the list at creation, on the refresh button, after the enable-Bluetooth request returns
 * and whenever the receiver, registered from onStart to onStop, hears an adapter state change. Row
 * clicks go to DeviceClickListener, which may call showPermissionSnackbar when a device is put in
 * smart mode without camera permission; permission and activity results then run
 * updatePermissionSnackbar to hide or keep it.
 */
package app.ui.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.BluetoothStatus;
import app.settings.BoxFragment;

import com.weltenix.screenon.R;
import com.google.android.material.snackbar.Snackbar;
import com.pd.chocobar.ChocoBar;

import java.util.HashSet;
import java.util.Set;

public class BluetoothFragment extends BoxFragment implements DevicesAdapter.DevicesListener {

    private static final int PERMISSION_CAM = 3455;
    public RecyclerView recyclerView;
    public DevicesAdapter adapter;

    public View bluetoothOffView;
    public View enableButton;
    public View unavailableView;
    public View noDevicesView;
    public View settingsButton;
    public Snackbar snackbar;
    public View settingsButton2;
    public View refreshButton;
    /**
     * Any ACTION_STATE_CHANGED broadcast reloads the device list, whatever the new state is.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDevices(BluetoothFragment.this);
        }
    };

    public BluetoothFragment() {
        // Required empty public constructor
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blutooth, null);

        recyclerView = view.findViewById(R.id.list);

        bluetoothOffView = view.findViewById(R.id.bluetooth_off);
        enableButton = view.findViewById(R.id.enable_bt);
        unavailableView = view.findViewById(R.id.bluetooth_unavailable);
        noDevicesView = view.findViewById(R.id.no_devices);
        settingsButton = view.findViewById(R.id.bt_settings);
        settingsButton2 = view.findViewById(R.id.bt_settings2);
        refreshButton = view.findViewById(R.id.refresh);

        adapter = new DevicesAdapter(getContext());
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Request code 2344 is matched in onActivityResult to reload the list once the user
        // answers the enable prompt.
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 2344);
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }
        });

        settingsButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDevices(BluetoothFragment.this);
            }
        });

        loadDevices();

        return view;
    }


    /**
     * Static entry point used by the receiver and the refresh button; it only calls loadDevices.
     */
    public static void refreshDevices(BluetoothFragment fragment) {
        fragment.loadDevices();
    }

    public final void loadDevices() {
        // The list is cleared before refilling so a device unpaired since the last load
        // disappears.
        adapter.devices.clear();
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter an empty set stands in for the bonded devices, so the list
        // ends empty.
        Set<BluetoothDevice> list = btAdapter == null ? new HashSet<BluetoothDevice>() : btAdapter.getBondedDevices();
        adapter.devices.addAll(list);

        adapter.notifyDataSetChanged();

        boolean hasDevices = adapter.devices.size() > 0;
        // The adapter is fetched again to pick one of three states: none gives UNAVAILABLE,
        // present but off gives DISABLED, otherwise ENABLED.
        BluetoothAdapter stateAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothStatus.AdapterState state;
        if (stateAdapter == null) {
            state = BluetoothStatus.AdapterState.UNAVAILABLE;
        } else if (!stateAdapter.isEnabled()) {
            state = BluetoothStatus.AdapterState.DISABLED;
        } else {
            state = BluetoothStatus.AdapterState.ENABLED;
        }

        // At most one placeholder shows, and only with an empty list; for example Bluetooth off
        // with no bonded devices shows bluetoothOffView and hides the other two, while any listed
        // device hides all three.
        bluetoothOffView.setVisibility(!hasDevices && state == BluetoothStatus.AdapterState.DISABLED ? View.VISIBLE : View.GONE);
        unavailableView.setVisibility(!hasDevices && state == BluetoothStatus.AdapterState.UNAVAILABLE ? View.VISIBLE : View.GONE);
        noDevicesView.setVisibility(!hasDevices && state == BluetoothStatus.AdapterState.ENABLED ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the indefinite camera snackbar on first use, anchored to the activity's mainView, and
     * shows it; it does not check the permission itself, so callers do. Without an activity
     * nothing happens.
     */
    public final void showPermissionSnackbar() {
        if (getActivity() != null) {

            if (snackbar == null) {
                snackbar = ChocoBar.builder().setView(getActivity().findViewById(R.id.mainView))

                        .setActionText(getString(R.string.grant_permission))
                        .setActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handleCameraPermission(BluetoothFragment.this);
                            }
                        })
                        .setIcon(R.drawable.facedetect_icon_white)
                        .setText(getString(R.string.face_deteaction)
                                + " - "
                                + getString(R.string.camera_permission_text))
                        .setDuration(Snackbar.LENGTH_INDEFINITE).build();
            }

            snackbar.show();
        }
    }

    /**
     * Hides the snackbar once the camera permission is granted, or shows it while it is still
     * missing.
     */
    public final void updatePermissionSnackbar() {
        boolean granted = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (granted) {
            if (snackbar != null && snackbar.isShown()) {
                snackbar.dismiss();
            }
        } else {
            showPermissionSnackbar();
        }
    }

    /**
     * Called from the snackbar's action, so snackbar is already built; a missing permission is
     * requested with PERMISSION_CAM and answered in onRequestPermissionsResult.
     */
    public static void handleCameraPermission(BluetoothFragment fragment) {
        boolean granted = ContextCompat.checkSelfPermission(fragment.getContext(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (granted) {
            fragment.snackbar.dismiss();
        } else {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_CAM);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2344) {
            loadDevices();
        }

        // Request code 1235 re-checks the camera permission.
        if (requestCode == 1235) {
            updatePermissionSnackbar();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permission result, whatever its code, updates the snackbar.
        updatePermissionSnackbar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop so each registration is matched by one
        // unregister; unregistering a receiver that is not registered throws.
        getContext().registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }


    @Override
    public void onStop() {
        super.onStop();
        getContext().unregisterReceiver(receiver);
    }

}
