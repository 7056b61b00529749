/*
 * Mirrors the static MainService.mode in a Quick Settings tile: each mode maps to a drawable, a
 * label and an active or inactive state. While the tile is listening, a receiver for
 * MainService.EVENT_MODE_CHANGED redraws it. In the timed mode the icon is a bitmap of the
 * remaining time, and a Timer reruns TileUpdateTask every 500 ms. A click sends a toggle command
 * to MainService, or opens a permission screen when overlay permission is missing. Whether the
 * tile is added is recorded in TileManager.instance, which onCreate creates before any tile
 * callback can use it.
 */
package com.weltenix.screenon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import androidx.annotation.RequiresApi;

import app.main.TileManager;
import app.main.TileUpdateTask;
import app.device.DeviceUtils;
import app.evmelix.EvmeLixLauncher;

import com.weltenix.screenon.evmelix.DozeCheckService;
import com.weltenix.screenon.permissions.OverPermissionActivity;

import java.util.Date;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

/**
 * TileService exists only from API 24 (N), so the class is limited to that level.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class MainTileService extends TileService {

    /**
     * Registered in onStartListening and unregistered in onStopListening, so mode changes redraw
     * the tile only while it is shown.
     */
    public BroadcastReceiver modeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(MainService.EVENT_MODE_CHANGED)){
                Log.i("devlog","MainService.mode1=" + MainService.mode);
                requestTileUpdate(MainTileService.this);
            }
        }
    };

    /**
     * Static entry point that forwards to updateTile on the given instance.
     */
    public static void requestTileUpdate(MainTileService service) {
        service.updateTile();
    }

    public static String remainingTimeTextOf(MainTileService service) {
        return service.getRemainingTimeText();
    }

    /**
     * Clamps the time left at zero, so a timer that has already ended shows zero rather than a
     * negative value; for example, timerEnd 90,000 ms ahead gives formatDuration(90000, true).
     */
    public final String getRemainingTimeText() {
        long millisUntilFinished = Math.max(0L, MainService.timerEnd.getTime() - new Date().getTime());

        return DeviceUtils.formatDuration(millisUntilFinished, true);
    }

    /**
     * Sizes the bitmap to fit the text exactly: the width is the measured text plus padding on
     * both sides, and the height is ascent plus descent. For example, text measuring 100 px with
     * 45 px padding gives a width of (int)(90 + 100.5) = 190.
     */
    public final Icon createTextIcon(String text) {
        float textSize = DeviceUtils.dpToPx(25, this);
        float textPadding = DeviceUtils.dpToPx(15, this);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // ascent() is negative, so negating it gives the distance from the top of the bitmap to
        // the baseline, and the tallest glyphs start at row 0.
        float baseline = -textPaint.ascent();
        int width = (int) (textPadding * 2 + (textPaint.measureText(text) + 0.5f));
        int height = (int) (baseline + textPaint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, textPadding, baseline, textPaint);
        return Icon.createWithBitmap(image);
    }

    /**
     * Non-null only while the mode is TIMED; every branch of updateTile cancels it first, so at
     * most one timer is running.
     */
    public Timer timer;

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns without drawing when getQsTile() is null. Otherwise the first switch picks the
     * drawable and the second sets state, label and icon, then pushes them with tile.updateTile().
     */
    public final void updateTile() {

        Log.i("devlog","updateTile " + MainService.mode.name());

        Tile tile = this.getQsTile();
        if (tile == null) {
            return;
        }

        // Fallback icon for a mode that no case below matches.
        int iconResId = R.drawable.ic_eye_black_32dp;
        switch (MainService.mode) {
            case OFF:
                iconResId = R.drawable.off;
                break;
            case STAY_ON:
                iconResId = R.drawable.ic_baseline_disabled_visible_24;
                break;
            case APPS:
                iconResId = R.drawable.ic_eye_black_32dp;
                break;
            case HEADSET:
                iconResId = R.drawable.auto_headset;
                break;
            case CALL:
                iconResId = R.drawable.auto_call;
                break;
            case TILT:
                iconResId = R.drawable.auto_tilt;
                break;
            case SMART:
                iconResId = R.drawable.auto_smart;
                break;
            case NORMAL:
                iconResId = R.drawable.auto_normal;
                break;
            case TIMED:
                iconResId = R.drawable.ic_eye_black_32dp;
                break;
            case LOW_BATTERY:
                iconResId = R.drawable.low_battery;
                break;
            case USB_CHARGER:
                iconResId = R.drawable.auto_charger;
                break;
            case USB_PC:
                iconResId = R.drawable.auto_usb;
                break;
            case BLUETOOTH_NORMAL:
                iconResId = R.drawable.bluetooth_normal;
                break;
            case BLUETOOTH_SMART:
                iconResId = R.drawable.bluetooth_smart;
                break;
            case SMART_FACE:
                iconResId = R.drawable.facedetect_icon;
                break;
            case ALWAYS_ON:
                iconResId = R.drawable.ic_baseline_disabled_visible_24;
                break;
        }
        Icon icon = Icon.createWithResource(this, iconResId);

        // Modes fall into four groups: inactive, smart-labelled active, plain active, and timed
        // with a live countdown.
        switch (MainService.mode) {
            case OFF:
            case STAY_ON:
            case LOW_BATTERY:
            case ALWAYS_ON:
                // Cancelling in every branch stops a countdown that is still running from an
                // earlier TIMED state.
                cancelTimer();
                tile.setState(Tile.STATE_INACTIVE);
                tile.setLabel(getString(R.string.tile_text));
                tile.setIcon(icon);
                tile.updateTile();
                break;
            case SMART:
            case BLUETOOTH_SMART:
            case SMART_FACE:
                cancelTimer();
                tile.setState(Tile.STATE_ACTIVE);
                tile.setLabel(getString(R.string.tile_smart_text));
                tile.setIcon(icon);
                tile.updateTile();
                break;
            case APPS:
            case NORMAL:
            case CALL:
            case TILT:
            case HEADSET:
            case USB_CHARGER:
            case USB_PC:
            case BLUETOOTH_NORMAL:
                cancelTimer();
                tile.setState(Tile.STATE_ACTIVE);
                tile.setLabel(getString(R.string.tile_text));
                tile.setIcon(icon);
                tile.updateTile();
                break;
            case TIMED:
                cancelTimer();
                tile.setState(Tile.STATE_ACTIVE);
                tile.setLabel(getString(R.string.tile_timed_text));
                // The countdown icon is drawn here once so the tile shows it before the timer's
                // first run.
                tile.setIcon(createTextIcon(getRemainingTimeText()));
                tile.updateTile();
                timer = new Timer();
                // Delay 0 and period 500 run the task at once on the Timer's thread and then every
                // 500 ms.
                timer.schedule(new TileUpdateTask(this), 0, 500);
                break;

            // An unlisted mode leaves the tile and any running timer as they are.
            default:
                // ignore
                break;
        }
    }

    /**
     * With overlay permission, a click asks MainService to toggle. From O on, starting a service
     * from the background needs startForegroundService. Without the permission, the permission
     * activity opens and the shade collapses.
     */
    @Override
    public void onClick() {
        if (DeviceUtils.hasOverlayPermission(this)) {
            Intent intent = new Intent(this, MainService.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("command_start_toggle");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

        } else {
            Intent activityIntent = new Intent(this, OverPermissionActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityAndCollapse(activityIntent);
        }

    }

    /**
     * Creates the TileManager singleton only once, then sends MainService the "command_automation"
     * action.
     */
    @Override
    public void onCreate() {
        if(TileManager.instance == null){
            TileManager.instance = new TileManager(this);
        }

        Intent intent = new Intent(this, MainService.class);
        intent.setAction("command_automation");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        Log.d("devlog","tile onCreate()");
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so no task keeps updating the tile after the service is gone.
        cancelTimer();
        Log.d("devlog","tile onDestroy()");
        super.onDestroy();

    }

    /**
     * Starts the launcher sequence: it is marked pending, registered on EventBus, then
     * DozeCheckService is started and launchTask is posted 500 ms later. After that the tile is
     * redrawn, the mode receiver is registered and the tile is marked as added.
     */
    @Override
    public void onStartListening() {
        Log.d("devlog","onStartListening()");

        EvmeLixLauncher launcher = new EvmeLixLauncher(this);
        if (!launcher.launchPending) {
            launcher.launchPending = true;
            EventBus.getDefault().register(launcher);
            try {
                launcher.context.startService(new Intent(launcher.context, DozeCheckService.class));
                launcher.handler.postDelayed(launcher.launchTask, 500L);
            } catch (Exception e) {
                // the check service could not be started, run the fallback right away
                launcher.launchTask.run();
            }
        }
        updateTile();

        // Registered after the first updateTile, so the tile is already drawn from the current
        // mode before any broadcast arrives.
        IntentFilter filter = new IntentFilter(MainService.EVENT_MODE_CHANGED);
        registerReceiver(modeReceiver, filter);

        TileManager.instance.setTileAdded(true);
    }

    @Override
    public void onStopListening() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // any failure here is swallowed.
            unregisterReceiver(modeReceiver);
        } catch (Exception e){}
        // The countdown stops while the tile is hidden; onStartListening restarts it through
        // updateTile.
        cancelTimer();
        Log.d("devlog","onStopListening()");
    }

    @Override
    public void onTileAdded() {
        Log.d("devlog","onTileAdded()");
        // Also set in onStartListening, so a listening tile always counts as added.
        TileManager.instance.setTileAdded(true);
    }

    @Override
    public void onTileRemoved() {
        Log.d("devlog","onTileRemoved()");
        TileManager.instance.setTileAdded(false);
    }

}
