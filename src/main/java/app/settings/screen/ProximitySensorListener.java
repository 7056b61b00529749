package app.settings.screen;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.MainActivity;

public class ProximitySensorListener implements SensorEventListener {
    public final MainActivity activity;

    public ProximitySensorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        String state;
        // values[0] is a distance in cm. Only zero or less counts as covered, so any positive
        // distance reads as uncovered.
        if (event.values[0] <= 0) {
            state = activity.getString(R.string.covered);
        } else {
            state = activity.getString(R.string.uncovered);
        }
        activity.proximityReading.setText(activity.getString(R.string.proximity_reading, event.values[0], state));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
