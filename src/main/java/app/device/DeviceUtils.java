/*
 * Static Android helpers for permission checks, dp and duration conversion, foreground-app and
 * running-service lookup, sensor and display queries, media file naming, plain-text HTTP download,
 * window insets, immersive mode and an in-app review request with a store-page fallback. Most
 * methods stand alone. enableImmersiveMode installs an insets listener that calls
 * applyStatusBarInsets, which uses getStatusBarHeight, and downloadText rethrows its errors
 * through sneakyThrow.
 */
package app.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.tasks.Task;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceUtils {

	public static boolean hasOverlayPermission(Context context) {
		// Below API 23 there is no runtime check for this, so true is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		} else {
			return true;
		}
	}

	public static boolean canWriteSettings(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(context);
		} else {
			return true;
		}
	}

	public static float dpToPx(float dp, Context context) {
		Resources r = context.getResources();
		// densityDpi over 160 is the scale factor, so at 480 dpi, 25 dp becomes 25 * 3 = 75 px.
		return dp * (r.getDisplayMetrics().densityDpi / 160f);
	}

	@SuppressLint("DefaultLocale")
	public static String formatDuration(final long msDuration,
			boolean shortForm) {
		// Splits the total into whole hours, minutes and seconds, and drops the leftover
		// milliseconds. Example: 3,725,000 ms gives h 1, m 2, s 5.
		float rest = msDuration;
		int h = (int) (rest / (1000 * 60 * 60));
		rest = rest % (1000 * 60 * 60);
		int m = (int) (rest / (1000 * 60));
		rest = rest % (1000 * 60);
		int s = (int) (rest / 1000);

		// Short form drops leading zero units and shows at most two: 3,725,000 ms gives "01:02",
		// 65,000 ms gives "01.05" and 5,000 ms gives "05". Long form always shows all three, as
		// "01:02.05".
		if (shortForm) {
			if (h == 0) {
				if (m == 0) {
					return String.format("%02d", s);
				} else {
					return String.format("%02d.%02d", m, s);
				}
			} else {
				return String.format("%02d:%02d", h, m);
			}
		} else {
			return String.format("%02d:%02d.%02d", h, m, s);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static String getForegroundPackage(Context context,
			long msLookbackTime) {
		UsageStatsManager usm = (UsageStatsManager) context
				.getSystemService(Context.USAGE_STATS_SERVICE);
		long time = System.currentTimeMillis();
		String recentPkg = null;
		long recentTime = 0;
		// Scans the usage events of the last msLookbackTime ms and keeps the package with the
		// latest MOVE_TO_FOREGROUND event. If no such event falls in the window, it returns null.
		UsageEvents usageEvents = usm.queryEvents(time - msLookbackTime, time);
		while (usageEvents.hasNextEvent()) {
			UsageEvents.Event event = new UsageEvents.Event();
			usageEvents.getNextEvent(event);
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				if (event.getTimeStamp() > recentTime) {
					recentTime = event.getTimeStamp();
					recentPkg = event.getPackageName();
				}
			}
		}
		return recentPkg;
	}

	/**
	 * Returns a timestamped file under Downloads/mediatest. Type 1 gives an IMG_ .jpg path that is
	 * not created on disk, type 2 creates an empty VID_ .mp4, and any other type returns null. It
	 * also returns null when the directory can't be made.
	 */
	public static File createMediaFile(int type) {
		File fileStorageDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"mediatest");
		if (!fileStorageDir.exists()) {
			if (!fileStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		// Names have one-second resolution, so two calls within the same second get the same name.
		File mediaFile;
		if (type == 1) {
			mediaFile = new File(fileStorageDir.getPath() + File.separator
					+ "IMG_" + timeStamp + ".jpg");
		} else if (type == 2) {
			mediaFile = new File(fileStorageDir.getPath() + File.separator
					+ "VID_" + timeStamp + ".mp4");
			try {
				mediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Fetches the URL and returns the body with its line breaks removed, since readLine strips
	 * them and the lines are joined directly. A non-200 response becomes an Exception reading
	 * "HTML Error" plus the code. That error and any IO failure are thrown unchecked through
	 * sneakyThrow.
	 */
	public static String downloadText(String URL) {
		try {
			InputStream in = null;
			String str = "";
			int response = -1;

			HttpURLConnection conn;
			Exception err = null;
			try {
				URL url = new URL(URL);
				conn = (HttpURLConnection) url.openConnection();

				try {
					response = conn.getResponseCode();
					if (response == HttpURLConnection.HTTP_OK) {
						in = new BufferedInputStream(conn.getInputStream());
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(in));
						String line;
						while ((line = reader.readLine()) != null) {
							str += line;
						}
						in.close();
					} else {
						err = new Exception("HTML Error " + response);
					}
				} catch (MalformedURLException e) {
					err = e;
				} catch (IOException e) {
					err = e;
				} finally {
					conn.disconnect();
				}
			} finally {
				// Runs only after the inner finally has disconnected, so the captured error is
				// thrown once cleanup is done.
				if (err != null)
					throw err;
			}
			return str;
		} catch (Throwable t) {
			// rethrows checked exceptions without declaring them
			throw DeviceUtils.<RuntimeException>sneakyThrow(t);
		}
	}

	public static boolean hasSensor(Context context, int sensorType) {
		SensorManager manager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = manager.getDefaultSensor(sensorType);
		if (sensor != null) {
			return true;
		}

		return false;
	}

	/**
	 * Reads the usage-stats app-op for this app's own uid. Only MODE_ALLOWED counts, so
	 * MODE_DEFAULT and a missing package both give false.
	 */
	public static boolean hasUsageStatsPermission(Context context) {
		boolean granted = false;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			int mode = appOpsManager.checkOpNoThrow(
					AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
					applicationInfo.packageName);
			granted = (mode == AppOpsManager.MODE_ALLOWED);

		} catch (PackageManager.NameNotFoundException e) {
		}
		return granted;
	}

	public static boolean isAnyDisplayOn(Context context) {
		DisplayManager displayManager = (DisplayManager) context
				.getSystemService(Context.DISPLAY_SERVICE);
		Display[] displays = displayManager.getDisplays();
		boolean result = false;
		// Keeps scanning after a match, and the result is true if at least one display reports
		// STATE_ON.
		for (Display display : displays) {
			if (display.getState() == Display.STATE_ON) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Check if this service is running
	 *
	 * @param clazz service class
	 * @return - true if already running
	 */
	public static boolean isServiceRunning(Context context, Class<?> clazz) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (clazz.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static int getStatusBarHeight(Resources resources) {
		int result;
		@SuppressLint("InternalInsetResource")
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");

		// Uses the system's status_bar_height dimension when it exists. Otherwise it estimates 24
		// dp on API 23 and later, or 25 dp before, rounded up: at density 2.75 that is ceil(24 *
		// 2.75) = 66 px.
		if (resourceId > 0) {
			result = resources.getDimensionPixelSize(resourceId);
		} else {
			result = (int) Math.ceil((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25)
					* resources.getDisplayMetrics().density);
		}
		return result;
	}

	public static WindowInsetsCompat applyStatusBarInsets(Window window,
			View statusBarView, View toolbarView, WindowInsetsCompat insets) {
		final Insets barInsets = insets
				.getInsets(WindowInsetsCompat.Type.systemBars());
		int barHeight = getStatusBarHeight(window.getContext().getResources());

		// Pads the status bar view with the status bar height on top and the system bar inset at
		// the bottom, and keeps its left and right padding. Returning CONSUMED stops the insets
		// from reaching child views.
		statusBarView.setPadding(statusBarView.getPaddingLeft(),
				barHeight, statusBarView.getPaddingRight(),
				barInsets.bottom);
		return WindowInsetsCompat.CONSUMED;
	}

	public static void requestReview(final ReviewManager manager,
			final Activity activity, Task<ReviewInfo> task) {
		// An unfinished task leads to the store fallback just as a failed one does, since
		// isSuccessful is false for both.
		if (task.isSuccessful()) {
			// We can get the ReviewInfo object
			ReviewInfo reviewInfo = task.getResult();
			Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
			flow.addOnCompleteListener(task1 -> {
				// The flow has finished. The API does not indicate whether the
				// user
				// reviewed or not, or even whether the review dialog was shown.
				// Thus, no
				// matter the result, we continue our app flow.
			});
		} else {
			// fall back to the store page, first in the store app, then in the browser
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
						+ activity.getApplicationInfo().packageName));
				activity.startActivity(intent);
			} catch (Exception e) {
				// Reached when starting the market-scheme intent throws, for example when no
				// installed app handles it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
						+ activity.getApplicationInfo().packageName));
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Sets or clears the given bits on the window's layout params, which take effect only once
	 * they are written back with setAttributes.
	 */
	public static void setWindowFlag(Window window, final int bits, boolean on) {
		WindowManager.LayoutParams winParams = window.getAttributes();
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		window.setAttributes(winParams);
	}

	public static void enableImmersiveMode(AppCompatActivity activity) {
		final Window window = activity.getWindow();

		// requestFeature works only before the activity's content is set, so this must run early.
		activity.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		activity.getSupportActionBar().hide();

		activity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		// This call replaces the flags set just above rather than adding to them, and it also lays
		// content out under the navigation bar.
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

		// Clears the translucent flags so the window draws the transparent bar colors set next.
		setWindowFlag(window,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
						| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
				false);

		window.setStatusBarColor(Color.TRANSPARENT);
		window.setNavigationBarColor(Color.TRANSPARENT);

		final View decorView = window.getDecorView();
		// The decor view is passed as the view to pad, so each insets pass keeps its content clear
		// of the status bar.
		ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, insets) -> applyStatusBarInsets(window, decorView, v, insets));
	}

	/**
	 * The cast to T is erased at runtime, so the throwable passes through unchanged, while a
	 * caller that picks RuntimeException for T needs no throws clause. The method never returns
	 * normally; the return type only lets callers write throw in front of the call.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
