/*
 * Plugs the write system settings permission into SettingsPermissionActivity;
 * DeviceUtils.canWriteSettings does the check, and ACTION_MANAGE_WRITE_SETTINGS opens the screen
 * with this app's package uri.
 */
package com.weltenix.screenon.permissions;

import android.provider.Settings;

import app.device.DeviceUtils;

import com.weltenix.screenon.R;

/**
 * Asks for the modify system settings permission.
 */
public class SystemPermissionActivity extends SettingsPermissionActivity {

	@Override
	public boolean isGranted() {
		return DeviceUtils.canWriteSettings(this);
	}

	@Override
	public String getSettingsAction() {
		return Settings.ACTION_MANAGE_WRITE_SETTINGS;
	}

	@Override
	public int getMessageRes() {
		return R.string.permission_system_text;
	}
}
