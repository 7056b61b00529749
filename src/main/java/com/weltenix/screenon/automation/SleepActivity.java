/*
 * Shows a full-screen activity over the lock screen and tries to turn the display off. With
 * permission to write system settings, it saves the screen-off timeout, brightness and brightness
 * mode, both in fields and in AppPrefs. It then sets them to 1, manual and 0, and calls
 * PowerManager's goToSleep through reflection. A double tap, a screen-off broadcast or a
 * CloseSleepEvent finishes it. onDestroy writes the saved values back and calls
 * MainService.sendUpFromSleep.
 */
package com.weltenix.screenon.automation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.core.main.CloseSleepEvent;
import app.device.DeviceUtils;
import app.ui.DebouncedClickListener;
import app.settings2.AppPrefs;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jraf.android.prefs.EditorWrapper;

public class SleepActivity extends AppCompatActivity {

    /**
     * -1 means the originals were not all read; then nothing is lowered, and onDestroy leaves the
     * settings alone.
     */
    public int savedTimeout = -1;
    /**
     * Meaningful only while savedTimeout is not -1.
     */
    public int savedBrightnessMode;
    public BroadcastReceiver screenOffReceiver;
    public int savedBrightness;

    /**
     * Static, so it is shared by every instance: true from onCreate until onDestroy, and
     * CloseSleepEvent finishes the activity only while it is set.
     */
    public static boolean active;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("devlog","sleep activity");
        super.onCreate(savedInstanceState);
        active = true;

        // setShowWhenLocked exists from API 27; older versions use the window flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // requestFeature must run before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getSupportActionBar().hide();
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        Window window = getWindow();
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_sleep);

        if (DeviceUtils.canWriteSettings(this)) {

            try {
                // getInt without a default throws SettingNotFoundException when a setting is
                // missing. savedTimeout is read first, so the catch below must reset it if a later
                // read fails.
                savedTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
                savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                savedBrightnessMode = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);

                Integer lastBrightness = savedBrightness;
                // Each original is also stored in AppPrefs under its own key, through its own
                // editor.
                EditorWrapper brightnessEditor = AppPrefs.getInstance(this).edit();
                if (lastBrightness == null) {
                    brightnessEditor.remove("lastBrightness");
                } else {
                    brightnessEditor.putInt("lastBrightness", lastBrightness);
                }
                brightnessEditor.apply();

                Integer lastBrightnessMode = savedBrightnessMode;
                EditorWrapper brightnessModeEditor = AppPrefs.getInstance(this).edit();
                if (lastBrightnessMode == null) {
                    brightnessModeEditor.remove("lastBrightnessMode");
                } else {
                    brightnessModeEditor.putInt("lastBrightnessMode", lastBrightnessMode);
                }
                brightnessModeEditor.apply();

                Integer lastTimeout = savedTimeout;
                EditorWrapper timeoutEditor = AppPrefs.getInstance(this).edit();
                if (lastTimeout == null) {
                    timeoutEditor.remove("lastTimeout");
                } else {
                    timeoutEditor.putInt("lastTimeout", lastTimeout);
                }
                timeoutEditor.apply();

            } catch (Settings.SettingNotFoundException e) {
                // Without all three originals nothing is changed, and onDestroy restores nothing.
                savedTimeout = -1;
                e.printStackTrace();
            }

            // Manual mode is written before the zero brightness, so the zero applies under manual
            // control.
            if (savedTimeout != -1) {
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1);
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
            }

        }
        // Only a double tap closes the screen; a single tap does nothing.
        findViewById(R.id.main).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void handleDouble() {
                // a double tap closes the sleep screen
                finish();
            }

            @Override
            protected void handleSingle() {
            }
        });

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Once the display turns off, the activity finishes, and onDestroy then restores the
        // settings.
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };

        // Replaces the flags set earlier, adding immersive fullscreen and hiding the navigation
        // bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );

        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        registerReceiver(screenOffReceiver, filter);
        // Needed for onMessageEvent to receive CloseSleepEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);

        // try the hidden PowerManager.goToSleep(long) through reflection
        try {
            Class<?> powerManagerClass = Class.forName("android.os.PowerManager");
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // Every declared goToSleep that takes exactly one parameter is invoked, with
            // uptimeMillis() minus 2 as the time. Any failure is swallowed, and the activity then
            // stays open until it is closed another way.
            for (Method method : powerManagerClass.getDeclaredMethods()) {
                if (method.getName().equals("goToSleep")) {
                    method.setAccessible(true);
                    if (method.getParameterTypes().length == 1) {

                        method.invoke(powerManager, SystemClock.uptimeMillis() - 2);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        Log.i("devlog","sleep activity destroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        active = false;

        // Restores only when all three originals were read and the app can still write settings.
        if (savedTimeout != -1 && DeviceUtils.canWriteSettings(this)) {

            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedTimeout);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, savedBrightnessMode);

            // brightness is written again after the mode has been restored
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);

        }

        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }

        // Runs on every destroy, whether or not the settings were changed.
        MainService.sendUpFromSleep(this);
    }

    /**
     * Delivered on the main thread, so finish() is called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseSleepEvent event) {
        if(active){
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
