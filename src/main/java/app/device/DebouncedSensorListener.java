/*
 * Turns raw sensor events into a boolean state and reports its changes. The first event is
 * reported at once through onStateChanged; later flips are reported through onDelayedChange on the
 * handler's thread after delayMs, unless the state flips back first.
 */
package app.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

public abstract class DebouncedSensorListener implements SensorEventListener {

	public final Handler handler;
	/**
	 * Stays null until the first event, which is how the first reading is told apart from later
	 * ones.
	 */
	public Boolean lastState = null;
	public Runnable pendingRunnable;
	public long delayMs;

	public DebouncedSensorListener(Handler handler, long delayMs) {
		this.handler = handler;
		this.delayMs = delayMs;
	}

	public abstract boolean readState(SensorEvent event);
	public abstract void onStateChanged(boolean state);
	public abstract void onDelayedChange(SensorEvent event,
			boolean state) ;
	
	@Override
	public void onSensorChanged(final SensorEvent event) {
		final boolean state = readState(event);

		if (lastState == null) {
			lastState = state;
			onStateChanged(state);
		} else {
			if (state != lastState) {
				lastState = state;
				// Example with delayMs 500: false to true at 0 ms schedules a report, and true to
				// false at 200 ms finds it pending and cancels it, so nothing is reported.
				synchronized (this) {
					// a change back before the delay ran out cancels the pending one
					if (pendingRunnable != null) {
						handler.removeCallbacks(pendingRunnable);
						pendingRunnable = null;
					} else {
						pendingRunnable = new Runnable() {
							@Override
							public void run() {
								pendingRunnable = null;
								onDelayedChange(event, state);
							}
						};
						if (delayMs == 0) {
							handler.post(pendingRunnable);
						} else {
							handler.postDelayed(pendingRunnable, delayMs);
						}
					}
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
