/*
 * Tells single clicks from double clicks. A click arms a callback delayed by 200 ms, and a second
 * click within doubleClickMs disarms it and calls handleDouble. An unanswered first click calls
 * handleSingle when the delay ends.
 */
package app.ui;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements
		View.OnClickListener {

	public long lastClickTime = 0;
	public boolean armed;
	public Handler handler = new Handler();
	public Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			// no second click came within the double click time
			if (armed) {
				handleSingle();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (SystemClock.elapsedRealtime() - lastClickTime < doubleClickMs) {
			this.armed = false;
			this.handler.removeCallbacks(resetRunnable);
			handleDouble();
			return;
		}

		this.armed = true;
		handler.postDelayed(resetRunnable, 200);
		lastClickTime = SystemClock.elapsedRealtime();
	}

	public long doubleClickMs = 200;

	abstract protected void handleDouble();

	abstract protected void handleSingle();

}
