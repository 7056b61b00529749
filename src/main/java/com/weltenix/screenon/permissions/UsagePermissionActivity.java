/*
 * Plugs usage access into SettingsPermissionActivity, with DeviceUtils.hasUsageStatsPermission as
 * the check; unlike the other permission screens it takes no package uri, so openSettings starts
 * the plain action.
 */
package com.weltenix.screenon.permissions;

import android.provider.Settings;

import app.device.DeviceUtils;

import com.weltenix.screenon.R;

/**
 * Asks for the usage access permission.
 */
public class UsagePermissionActivity extends SettingsPermissionActivity {

	@Override
	public boolean isGranted() {
		return DeviceUtils.hasUsageStatsPermission(this);
	}

	@Override
	public String getSettingsAction() {
		return Settings.ACTION_USAGE_ACCESS_SETTINGS;
	}

	/**
	 * The usage access screen lists every app; it takes no package uri.
	 */
	@Override
	public boolean takesPackageUri() {
		return false;
	}

	@Override
	public int getMessageRes() {
		return R.string.permission_usage_text;
	}
}
