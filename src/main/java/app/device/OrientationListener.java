/*
 * Turns each sensor reading into a tilt angle in whole degrees and passes it to the subclass
 * through onAngleChanged.
 */
package app.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Слушатель изменений ориентации устройства
 */
abstract public class OrientationListener implements SensorEventListener {

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The copy is divided below, so the event's own array is left unchanged.
        float[] values = event.values.clone();

        float magnitude = (float) Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);

        values[0] /= magnitude;
        values[1] /= magnitude;
        values[2] /= magnitude;

        // After scaling to unit length, the z component gives the angle from the z axis; for
        // example, (0, 0, 9.8) gives 0 degrees and (9.8, 0, 0) gives 90.
        int angle = (int) Math.round(Math.toDegrees(Math.acos(values[2])));

        onAngleChanged(angle);
    }

    /**
     * Вызывается при изменении угла наклона устройства
     */
    abstract public void onAngleChanged(int angle);

}
