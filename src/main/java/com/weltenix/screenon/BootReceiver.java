/*
 * When this receiver fires, it restarts the service in the screen mode saved in SensorPrefs,
 * refreshes automation and undoes a leftover 1 ms screen timeout.
 */
package com.weltenix.screenon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import app.device.DeviceUtils;
import app.settings2.SensorPrefs;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        SensorPrefs sensorPrefs = SensorPrefs.getInstance(context);
        // The stored value is an ordinal of MainService.Mode and must lie within the range of
        // values().
        MainService.Mode lastMode = MainService.Mode.values()[sensorPrefs.getLastMode()];
        // Only when the saved mode is not in MainService.activeModes is the service started, with
        // a switch command carrying the mode's ordinal.
        if (!MainService.activeModes.contains(lastMode)) {
            Intent myIntent = new Intent(context, MainService.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.setAction("command_switch_mode");
            myIntent.putExtra("EXTRA_MODE", lastMode.ordinal());
            // From API 26 a service started from the background must go through
            // startForegroundService. Older releases use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(myIntent);
            else context.startService(myIntent);
        }

        MainService.sendAutomationRefresh(context);

        // reset a leftover 1 ms screen timeout to 15 seconds
        try {
            // The timeout is changed only with write-settings permission. A missing setting
            // throws, the exception is ignored and nothing changes.
            if (DeviceUtils.canWriteSettings(context) && Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT) == 1)
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        } catch (Settings.SettingNotFoundException ignored) {
        }
    }
}
