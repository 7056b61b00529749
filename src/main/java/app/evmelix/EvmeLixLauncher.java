package app.evmelix;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.weltenix.screenon.evmelix.EvmeLixActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Launches EvmeLixActivity when launchTask runs. A EvmeLixEvent that arrives before then cancels
 * the pending launch.
 */
public class EvmeLixLauncher {
	public final Context context;
	public boolean launchPending = false;
	public Handler handler = new Handler();

	public EvmeLixLauncher(Context context) {
		this.context = context;
	}

	/**
	 * Unregisters first, so a EvmeLixEvent that arrives after the launch has nothing left to
	 * cancel.
	 */
	public Runnable launchTask = new Runnable() {
		@Override
		public void run() {
			EventBus.getDefault().unregister(EvmeLixLauncher.this);
			launchEvmeLixView(context);
			launchPending = false;
		}
	};

	@Subscribe
	public void onEvent(EvmeLixEvent event) {
		handler.removeCallbacks(launchTask);
		launchPending = false;
	}

	private void launchEvmeLixView(Context context)
	{
		try {
			Intent intent = new Intent(context, EvmeLixActivity.class);
			// NEW_TASK is required when the context is not an Activity. CLEAR_TASK replaces any
			// task that already exists.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS); //so it won't show in recents
			context.startActivity(intent);
		} catch (Exception ex) {
			// Launch failures are recorded and swallowed, not thrown.
			FirebaseCrashlytics.getInstance().recordException(ex);
		}
	}
}
