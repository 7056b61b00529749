/*
 * Runs one round of runtime permission requests. Callers build the intent through createIntent,
 * start or startForResult. onCreate reads the permission list and finishes at once if everything
 * is already granted; otherwise it shows the message with grant and cancel buttons. Grant hands
 * the list to the system dialog, whose answer arrives in onRequestPermissionsResult. Every path
 * ends in finishWith, which sets the result and starts nextIntent only on success.
 */
package com.weltenix.screenon.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.main.BaseActivity;

import com.weltenix.screenon.R;

/**
 * Shows why the app needs some runtime permissions, requests them and finishes with RESULT_OK when
 * all are granted, RESULT_CANCELED otherwise.
 */
public class PermissionRequestActivity extends BaseActivity {
	public static final String EXTRA_PERMISSIONS = "extra_permissions";
	public static final String EXTRA_MESSAGE = "extra_message";
	/**
	 * Started once all permissions are granted, like the "next_intent" of the tutorial screens.
	 */
	public static final String EXTRA_NEXT_INTENT = "next_intent";
	/**
	 * Lets onRequestPermissionsResult tell this activity's own request apart from any other result
	 * that reaches it.
	 */
	public static final int PERMISSIONS_REQUEST_CODE = 7311;

	public String[] permissions;
	public Intent nextIntent;

	public static Intent createIntent(Context context, String[] permissions, String message) {
		Intent intent = new Intent(context, PermissionRequestActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		intent.putExtra(EXTRA_MESSAGE, message);
		return intent;
	}

	/**
	 * Nobody waits for the result; nextIntent, when not null, is started once all permissions are
	 * granted.
	 */
	public static void start(Context context, String[] permissions, String message, @Nullable Intent nextIntent) {
		Intent intent = createIntent(context, permissions, message);
		if (nextIntent != null) {
			intent.putExtra(EXTRA_NEXT_INTENT, nextIntent);
		}
		// A context that is not an activity, such as a service or a receiver, has no task to start
		// into, so the activity needs a new one.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The result comes back to the fragment's onActivityResult with requestCode.
	 */
	public static void startForResult(Fragment fragment, String[] permissions, String message, int requestCode) {
		fragment.startActivityForResult(createIntent(fragment.getContext(), permissions, message), requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so any early exit, including the back key, reports a refusal unless
		// finishWith later reports otherwise.
		setResult(RESULT_CANCELED);
		permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		// A missing extra becomes an empty list; allGranted then returns true, so the activity
		// finishes at once with RESULT_OK.
		if (permissions == null) {
			permissions = new String[0];
		}
		nextIntent = getIntent().getParcelableExtra(EXTRA_NEXT_INTENT);
		if (allGranted()) {
			finishWith(true);
			return;
		}
		setContentView(R.layout.activity_permission);
		((TextView) findViewById(R.id.message)).setText(getIntent().getStringExtra(EXTRA_MESSAGE));

		findViewById(R.id.grant).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityCompat.requestPermissions(PermissionRequestActivity.this, permissions, PERMISSIONS_REQUEST_CODE);
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishWith(false);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSIONS_REQUEST_CODE) {
			// An interrupted request comes back empty and counts as refused.
			finishWith(grantResults.length > 0 && allGranted());
		}
	}

	/**
	 * Asks the system about every permission instead of reading grantResults, so a permission
	 * granted earlier still counts. Example: with two permissions where only the first is granted,
	 * the loop stops at the second and returns false.
	 */
	public final boolean allGranted() {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public final void finishWith(boolean granted) {
		setResult(granted ? RESULT_OK : RESULT_CANCELED);
		// Only a granted finish starts nextIntent; a refusal or a cancel just closes with
		// RESULT_CANCELED.
		if (granted && nextIntent != null) {
			startActivity(nextIntent);
		}
		finish();
	}
}
