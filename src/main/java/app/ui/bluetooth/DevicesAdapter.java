/*
 * Displays the devices list that BluetoothFragment fills, one row per device with its name and a
 * mode icon drawn from BluetoothRules.modes. A missing map entry is drawn as OFF. Each bind
 * attaches a new DeviceClickListener carrying the row's device and position, which cycles the mode
 * and asks this adapter to redraw the row.
 */
package app.ui.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.settings2.BluetoothRules;

import com.weltenix.screenon.R;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter {

    /**
     * Kept for DeviceClickListener, which saves the rules with it.
     */
    public final Context context;
    public DevicesListener listener;
    /**
     * Cleared and refilled by BluetoothFragment.loadDevices, which then calls
     * notifyDataSetChanged.
     */
    public List<BluetoothDevice> devices = new ArrayList<>();

    public DevicesAdapter(Context context) {
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final DeviceViewHolder vh = (DeviceViewHolder) holder;

        final BluetoothDevice device = devices.get(position);
        vh.label.setText(device.getName());

        BluetoothRules.BluetoothMode mode = BluetoothRules.modes.get(device.getAddress());
        if (mode == null) {
            mode = BluetoothRules.BluetoothMode.OFF;
        }

        // OFF gets a gray circle and the off icon; NORMAL and SMART share a blue circle and differ
        // only in the eye or face detection icon.
        switch (mode) {
            case OFF:
                vh.modeIcon.setBackgroundResource(R.drawable.gray_circle);
                vh.modeIcon.setImageResource(R.drawable.off);
                break;
            case NORMAL:
                vh.modeIcon.setBackgroundResource(R.drawable.blue_circle);
                vh.modeIcon.setImageResource(R.drawable.ic_eye_black_32dp);
                break;
            case SMART:
                vh.modeIcon.setBackgroundResource(R.drawable.blue_circle);
                vh.modeIcon.setImageResource(R.drawable.facedetect_icon);
                break;
        }

        // Created on every bind so a recycled holder never keeps the device or position of an
        // earlier row.
        vh.modeIcon.setOnClickListener(new DeviceClickListener(this, device, position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_bt, parent, false);
        return new DeviceViewHolder(view);
    }


    public class DeviceViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public ImageView modeIcon;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
            modeIcon = itemView.findViewById(R.id.mode);
        }
    }

    public interface DevicesListener {
    }
}
