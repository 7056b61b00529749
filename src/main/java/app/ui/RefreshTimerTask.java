/*
 * Runs on the Timer thread and posts updateIcon to the controller's handler, so the view work
 * happens on that handler's thread.
 */
package app.ui;

import java.util.TimerTask;

public class RefreshTimerTask extends TimerTask {
	public final StatusIconController owner;

	public RefreshTimerTask(final StatusIconController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.handler.post(new Runnable() {
			@Override public void run() {
				owner.updateIcon();
			}
		});
	}
}
