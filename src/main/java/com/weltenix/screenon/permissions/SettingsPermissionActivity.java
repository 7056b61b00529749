/*
 * Base for screens that need a permission only a system settings screen can grant. A subclass
 * supplies the check, the Settings action, the message and whether to attach the package uri. This
 * class shows the message, opens the settings screen when grant is tapped and keeps checking
 * afterwards. Any of the three checkpoints may call finishGranted, and the finished flag limits
 * them to a single finish.
 */
package com.weltenix.screenon.permissions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.main.BaseActivity;

import com.weltenix.screenon.R;

/**
 * Explains one special permission, opens its system screen and finishes with RESULT_OK once the
 * permission is granted (checked on create, on resume and when the system screen returns).
 * Leaving without it finishes with RESULT_CANCELED.
 */
public abstract class SettingsPermissionActivity extends BaseActivity {
	public static final int SETTINGS_REQUEST_CODE = 5470;
	public boolean finished = false;

	public abstract boolean isGranted();

	/**
	 * The Settings action that opens the system screen.
	 */
	public abstract String getSettingsAction();

	/**
	 * Whether the system screen takes this app's "package:" uri as data.
	 */
	public boolean takesPackageUri() {
		return true;
	}

	public abstract int getMessageRes();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults the result to a refusal, so cancel, back, or a settings screen that never
		// grants all report RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		if (isGranted()) {
			finishGranted();
			return;
		}
		setContentView(R.layout.activity_permission);
		((TextView) findViewById(R.id.message)).setText(getMessageRes());

		findViewById(R.id.grant).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openSettings();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public final void openSettings() {
		Intent intent = new Intent(getSettingsAction());
		if (takesPackageUri()) {
			// Builds a uri of the form package:<this package>, which points the settings screen at
			// this app.
			intent.setData(Uri.parse("package:" + getPackageName()));
		}
		try {
			startActivityForResult(intent, SETTINGS_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			// some devices only answer the action without data
			startActivityForResult(new Intent(getSettingsAction()), SETTINGS_REQUEST_CODE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Catches a grant made while the user left the app some other way, not only through the
		// screen started here.
		if (isGranted()) {
			finishGranted();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The resultCode is ignored; only the current state of the permission decides.
		if (isGranted()) {
			finishGranted();
		}
	}

	/**
	 * onCreate, onResume and onActivityResult can each get here; the flag finishes once.
	 */
	public final void finishGranted() {
		if (!finished) {
			finished = true;
			setResult(RESULT_OK);
			finish();
		}
	}
}
