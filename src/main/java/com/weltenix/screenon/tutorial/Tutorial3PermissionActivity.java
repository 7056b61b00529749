/*
 * Asks for the draw-over-other-apps permission and moves to the next tutorial once it is granted.
 * Granting is detected by checks from onResume, onActivityResult and a one-second timer that runs
 * between onStart and onStop. Each successful check posts finishSetup, whose finished flag lets
 * the next step open only once.
 */
package com.weltenix.screenon.tutorial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.device.DeviceUtils;
import app.tutorial.TutorialActivity;

import com.weltenix.screenon.R;

import java.util.Timer;
import java.util.TimerTask;

public class Tutorial3PermissionActivity extends TutorialActivity {
	public boolean finished = false;
	public static int overlayRequestCode = 5469;
	public Handler handler = new Handler();
	public Timer pollTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Already granted: go straight ahead without inflating the layout.
		if (DeviceUtils.hasOverlayPermission(this)) {
			finishSetup();
		}
		else {

			setContentView(R.layout.activity_tutorial3);

			TextView title = findViewById(R.id.title);
			title.setText(getString(R.string.tutorial3_title, passedSteps));

			findViewById(R.id.grant).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"
							+ getPackageName()));
					// onActivityResult does not check this request code; it rechecks the
					// permission for any result.
					startActivityForResult(intent, overlayRequestCode);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		checkPermission();
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		checkPermission();
	}

	@Override
	public void onStart() {
		pollTimer = new Timer();
		// Timer tasks run on a background thread, and checkPermission hands the follow-up to the
		// handler created with the activity.
		pollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				checkPermission();
			}
		}, 0, 1000);
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer.purge();
		}
	}

	public final void checkPermission() {
		if (DeviceUtils.hasOverlayPermission(this)) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					finishSetup();
				}
			}, 500);
		}
	}

	public final synchronized void finishSetup() {
		// Stops the several posted finishSetup calls from opening the next tutorial more than
		// once.
		if (!finished) {
			finished = true;
			openNextTutorial();
		}
	}
}
