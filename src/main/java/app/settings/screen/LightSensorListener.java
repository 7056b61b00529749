/*
 * Sensor listener that writes each light reading into the activity's lightReading text, labelled
 * covered or uncovered against the stored light sensitivity; accuracy changes are ignored.
 */
package app.settings.screen;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.MainActivity;

public class LightSensorListener implements SensorEventListener {
    public final MainActivity activity;

    public LightSensorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        String state;
        // A reading at or below the threshold counts as covered: with a sensitivity of 5, a
        // reading of 5 is covered and 5.5 is uncovered.
        if (event.values[0] <= activity.prefs.getLightSens()) {
            state = activity.getString(R.string.covered);
        } else {
            state = activity.getString(R.string.uncovered);
        }
        activity.lightReading.setText(activity.getString(R.string.light_reading, event.values[0], state));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
