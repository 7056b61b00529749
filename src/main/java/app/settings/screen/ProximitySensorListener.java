/*
 * Sensor listener that writes each proximity reading into the activity's proximityReading text,
 * labelled covered or uncovered by the service's MainService.isNear rule, with the raw value as
 * the first format argument; accuracy changes are ignored.
 */
package app.settings.screen;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.weltenix.screenon.MainService;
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
        // values[0] is a distance in cm, read with the service's near rule.
        if (MainService.isNear(event)) {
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
