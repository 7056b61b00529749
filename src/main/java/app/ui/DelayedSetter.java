/*
 * Applies only the last value of a burst, because each set restarts the delay. With delayMs 300,
 * set(a) at 0 ms and set(b) at 100 ms give a single doApply(b) at 400 ms.
 */
package app.ui;

import android.os.Handler;

public abstract class DelayedSetter<T> {

	public final long delayMs;
	public Handler handler;
	public T value;

	public Runnable applyRunnable = new Runnable() {
		public void run() {
			doApply(value);
		}
	};

	protected abstract void doApply(T value);

	public DelayedSetter(long delayMs) {
		this.handler = new Handler();
		this.delayMs = delayMs;
	}

	public void set(T value) {
		this.value = value;
		handler.removeCallbacks(applyRunnable);
		handler.postDelayed(applyRunnable, delayMs);
	}
}
