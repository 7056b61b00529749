/*
 * Orientation listener that records each raw tilt angle on the activity and shows it shifted by
 * the stored tilt calibration.
 */
package app.settings.screen;

import app.device.OrientationListener;
import app.settings2.SensorPrefs;

import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.MainActivity;

public class TiltAngleListener extends OrientationListener {
    public final MainActivity activity;

    public TiltAngleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAngleChanged(int angle) {
        // Stored before the calibration is added, so tiltOffset holds the raw angle; a raw 30 with
        // calibration -5 displays 25.
        activity.tiltOffset = angle;
        angle += SensorPrefs.getInstance(activity).getTiltCalibration();
        activity.tiltReading.setText(activity.getString(R.string.tilt_angle, angle));
    }
}
