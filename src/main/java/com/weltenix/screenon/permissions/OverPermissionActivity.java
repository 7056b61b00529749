/*
 * Plugs the overlay permission into SettingsPermissionActivity: DeviceUtils.hasOverlayPermission
 * does the check, and the settings screen opens with this app's package uri, as the base class
 * default keeps.
 */
package com.weltenix.screenon.permissions;

import android.provider.Settings;

import app.device.DeviceUtils;

import com.weltenix.screenon.R;

/**
 * Asks for the overlay (draw over other apps) permission.
 */
public class OverPermissionActivity extends SettingsPermissionActivity {

	@Override
	public boolean isGranted() {
		return DeviceUtils.hasOverlayPermission(this);
	}

	@Override
	public String getSettingsAction() {
		return Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
	}

	@Override
	public int getMessageRes() {
		return R.string.permission_overlay_text;
	}
}
