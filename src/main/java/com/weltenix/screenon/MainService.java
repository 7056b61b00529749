/*
 * Runs as a foreground service that settles one current mode and keeps the screen on while that
 * mode calls for it. Commands arrive as intent actions in onStartCommand; broadcast receivers, a
 * polling runnable and sensor listeners update condition fields and call refresh, which rebuilds
 * activeModes, chooses between the manual and the automation mode and passes a change to setMode.
 * setMode publishes the mode through the static fields, the saved last mode, a package broadcast
 * and the notification, then starts or stops the face detector and the overlay window. The Handler
 * runs on the main looper, and the receivers and sensor listeners are registered without their own
 * handler, so they share that thread.
 */
package com.weltenix.screenon;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.billing.BillingManager;
import app.core.main.CloseSleepEvent;
import app.device.DebouncedSensorListener;
import app.device.DeviceUtils;
import app.device.OrientationListener;
import app.device.PowerState;
import app.device.RulesChangedEvent;
import app.facedetect.FaceDetector;
import app.settings2.AppAutomation;
import app.settings2.BluetoothRules;
import app.settings2.DelayList;
import app.settings2.SensorPrefs;

import com.weltenix.screenon.automation.SleepActivity;
import com.weltenix.screenon.tutorial.HelpModesActivity;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The foreground service behind every mode.
 *
 * The mode is LOW_BATTERY while the battery is under its limit, else the manual one (NORMAL,
 * TIMED, SMART, STAY_ON) while one is on, else the highest-priority automation mode in activeModes
 * (see PRIORITY), else OFF. While the mode is active a 1x1 overlay window with FLAG_KEEP_SCREEN_ON
 * keeps the screen on (smart modes: only while a face looks). The sleep and wake sensors (cover,
 * flip, tilt) run beside the modes.
 */
public class MainService extends Service implements FaceDetector.FaceDetectorHost {

    /**
     * Ordinals are saved through setLastMode and sent as EXTRA_MODE with command_switch_mode, so
     * reordering or inserting constants changes what stored values and callers mean.
     */
    public enum Mode {
        OFF,
        STAY_ON,
        APPS,
        HEADSET,
        CALL,
        TILT,
        SMART,
        NORMAL,
        TIMED,
        LOW_BATTERY,
        USB_CHARGER,
        USB_PC,
        BLUETOOTH_NORMAL,
        BLUETOOTH_SMART,
        SMART_FACE,
        ALWAYS_ON
    }

    /**
     * The statics are reset in both onCreate and onDestroy, so other components read OFF before a
     * service instance sets a mode and after it is destroyed.
     */
    public static Mode mode = Mode.OFF;
    public static Date timerEnd;
    /**
     * Cleared and rebuilt in every refresh; a reader sees the set from the most recent refresh.
     */
    public static Set<Mode> activeModes = EnumSet.noneOf(Mode.class);

    /**
     * updateKeepOn adds the overlay only when this is true; OFF, STAY_ON, LOW_BATTERY and
     * ALWAYS_ON all return false.
     */
    public static boolean isActiveMode() {
        return mode != Mode.OFF && mode != Mode.STAY_ON && mode != Mode.LOW_BATTERY && mode != Mode.ALWAYS_ON;
    }

    /**
     * On Android 8 and later startForegroundService obliges the service to call startForeground
     * soon; onCreate does this through updateNotification.
     */
    public static void sendCommand(Context context, String action) {
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent);
        else context.startService(intent);
    }

    /**
     * Each helper maps to one case in onStartCommand; command_automation is also the default
     * there, taken as well for the null intent of a sticky restart.
     */
    public static void sendAutomationRefresh(Context context) {
        sendCommand(context, "command_automation");
    }

    public static void sendAutomationStart(Context context) {
        sendCommand(context, "command_automation_start");
    }

    public static void sendToggle(Context context) {
        sendCommand(context, "command_start_toggle");
    }

    public static void sendUpFromSleep(Context context) {
        sendCommand(context, "command_up_from_sleep");
    }

    public static void sendUpdateFaceDetect(Context context) {
        sendCommand(context, "command_update_face_detect");
    }

    public static void sendUpdateNotification(Context context) {
        sendCommand(context, "command_update_notification");
    }

    public static final String EVENT_MODE_CHANGED = "com.weltenix.screenon.EVENT_MODE_CHANGED";
    public static final String CHANNEL_ID = "main";
    public static final int NOTIFICATION_ID = 1;
    /** Foreground app poll period, and how far back the usage events are read once the app is known. */
    public static final long APP_POLL_MS = 1500;
    public static final long APP_LOOKBACK_MS = 10000;
    /** Face down: gravity on the z axis below this (m/s²). */
    public static final float FACE_DOWN_Z = -8f;
    /** How long the wake lock holds the screen on before the normal timeout takes over. */
    public static final long WAKE_MS = 1000;
    /** usbAutomation (res/values/arrays.xml usb_option_values): 0 off, 1 charger, 2 computer, read as bits. */
    public static final int USB_CHARGER_BIT = 1;
    /**
     * A usbAutomation value of 3 has both bits set, so refresh can add USB_CHARGER on a charger
     * plug and USB_PC on a USB plug.
     */
    public static final int USB_PC_BIT = 2;

    /**
     * Automation modes, highest priority first. LOW_BATTERY holds the screen back over everything;
     * the foreground app (a DISABLE rule releases the screen right after LOW_BATTERY) is the most
     * specific condition, then a call, a Bluetooth device, the headset, power, tilt.
     */
    public static final Mode[] PRIORITY = {Mode.LOW_BATTERY, Mode.SMART_FACE, Mode.APPS, Mode.CALL,
            Mode.BLUETOOTH_NORMAL, Mode.BLUETOOTH_SMART, Mode.HEADSET, Mode.USB_CHARGER, Mode.USB_PC, Mode.TILT};

    public SensorPrefs prefs;
    public Handler handler;
    public SensorManager sensorManager;
    public WindowManager windowManager;

    /** The manual mode the toggle set (NORMAL, TIMED, SMART, STAY_ON), or null: automation decides. */
    public Mode manualMode;
    /** The DelayList index TIMED runs, -1 outside TIMED. */
    public int timedIndex = -1;
    /** An automation mode left with command_cancel_current_node, skipped until its condition ends. */
    public Mode cancelledMode;

    /** The 1x1 overlay that keeps the screen on, null while nothing is kept on. */
    public View keepOnView;
    public Notification notification;

    // Conditions, kept by the receivers and listeners; refresh() turns them into activeModes.
    public String foregroundPackage;
    /**
     * Set in refresh when the foreground app's rule is DISABLE; automationMode then returns OFF
     * right after checking LOW_BATTERY, so no lower mode applies.
     */
    public boolean appReleased;
    public boolean headsetPlugged;
    public boolean inCall;
    /**
     * DISABLED means power is not tracked; refresh adds USB modes only for AC_ADAPTER or
     * CONNECTED, so it adds none.
     */
    public PowerState powerState = PowerState.DISABLED;
    /**
     * -1 means unknown; refresh adds LOW_BATTERY only for a level of 0 or more.
     */
    public int batteryLevel = -1;
    /**
     * Addresses from ACL broadcasts received since registration; the set ignores a repeated
     * connect.
     */
    public Set<String> connectedDevices = new HashSet<>();
    /** Null until the first accelerometer reading. */
    public Boolean tiltInRange;
    /**
     * Null until the first reading, which only records a position and is never taken as a flip.
     */
    public Boolean faceDown;
    /** True while the receivers are being registered: their sticky replies wait for one refresh. */
    public boolean starting;

    // Sleep and wake
    public boolean sleeping;
    /**
     * Held after wake; replaced by the next wake and released in onDestroy.
     */
    public PowerManager.WakeLock wakeLock;

    // Smart face
    public FaceDetector faceDetector;
    public boolean faceLooking;
    public boolean cameraReady;

    /**
     * Every receiver passed to register, so stopListeners can unregister exactly those.
     */
    public Set<BroadcastReceiver> registeredReceivers = new HashSet<>();
    public MotionListener motionListener;
    public CoverListener coverListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics belong to this service: a new instance starts from OFF.
        mode = Mode.OFF;
        timerEnd = null;
        activeModes.clear();
        prefs = SensorPrefs.getInstance(this);
        // Posted runnables such as the timer and the app poll run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // On Android 8 and later a notification needs an existing channel, so the channel is
        // created before updateNotification builds one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Puts the service in the foreground at once, which startForegroundService requires.
        updateNotification();

        // Subscribes onRulesChanged; onDestroy unregisters it first.
        EventBus.getDefault().register(this);
        // Registers the enabled receivers and sensors, then runs the first refresh.
        startAutomation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart delivers a null intent, which is treated as command_automation.
        String action = intent == null ? null : intent.getAction();
        if (action == null) action = "command_automation";
        switch (action) {
            case "command_start_toggle":
                toggle();
                break;
            case "command_switch_mode":
                // An ordinal out of range, or a missing extra read as -1, is ignored.
                int ordinal = intent.getIntExtra("EXTRA_MODE", -1);
                if (ordinal >= 0 && ordinal < Mode.values().length) switchMode(Mode.values()[ordinal]);
                break;
            case "command_automation_start":
                startAutomation();
                break;
            case "command_check_battery":
                // registerReceiver with a null receiver registers nothing and only returns the
                // current sticky battery intent, giving a one-off reading.
                readPower(registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
                refresh();
                break;
            case "command_cancel_current_node":
                cancelCurrent();
                break;
            case "command_up_from_sleep":
                // Clears the flag that sleep set, so the next refresh may bring back the detector
                // and the overlay.
                sleeping = false;
                refresh();
                break;
            case "command_update_face_detect":
                if (faceDetector != null) faceDetector.configureFromSettings();
                break;
            case "command_update_notification":
                updateNotification();
                break;
            default: // command_automation
                refresh();
                break;
        }
        // The system restarts the service after it is killed and redelivers no intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops the receivers, sensors, app poll and any pending cover change before the state is
        // reset.
        stopListeners();
        // Also removes the TIMED timer, so nothing runs refresh on a destroyed service.
        handler.removeCallbacksAndMessages(null);
        manualMode = null;
        sleeping = false;
        mode = Mode.OFF;
        timerEnd = null;
        activeModes.clear();
        // With mode OFF and sleeping false, these two calls stop the face detector and remove the
        // overlay; setMode is not called, so the saved last mode stays what it was.
        updateFaceDetector();
        updateKeepOn();
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        // Tells the tile, icon and widgets that the mode is now OFF.
        sendModeBroadcast();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // ---- Modes

    public static boolean isSmartMode(Mode m) {
        return m == Mode.SMART || m == Mode.SMART_FACE || m == Mode.BLUETOOTH_SMART;
    }

    public static boolean isPremium() {
        // False while BillingManager.instance is null, so premium steps and app rules are skipped
        // until it exists.
        return BillingManager.instance != null && BillingManager.instance.isPremium();
    }

    /**
     * OFF (or an automation mode) → NORMAL → TIMED per delay (timed_enabled) → SMART (smartOn,
     * premium) → STAY_ON (mode_disabled, premium) → OFF, each step skipped when not allowed.
     */
    public void toggle() {
        // TIMED needs a non-empty delay list, so index 0 below is always valid.
        boolean timed = prefs.getTimedEnabled() && !DelayList.delays.isEmpty();
        boolean smart = prefs.getSmartOn() && isPremium();
        boolean stayOn = prefs.getModeDisabled() && isPremium();
        Mode current = manualMode;
        Mode next = null;
        int index = -1;
        // Example with two delays and timed, smart and stayOn all allowed: null → NORMAL →
        // TIMED(0) → TIMED(1) → SMART → STAY_ON → null, and null lets automation decide again.
        if (current == null) {
            next = Mode.NORMAL;
        } else if (current == Mode.NORMAL && timed) {
            next = Mode.TIMED;
            index = 0;
        } else if (current == Mode.TIMED && timed && timedIndex + 1 < DelayList.delays.size()) {
            next = Mode.TIMED;
            index = timedIndex + 1;
        } else if ((current == Mode.NORMAL || current == Mode.TIMED) && smart) {
            next = Mode.SMART;
        } else if (current != Mode.STAY_ON && stayOn) {
            next = Mode.STAY_ON;
        }
        // A null next also ends a TIMED run, since timedIndex becomes -1 and refresh then chooses
        // the mode.
        manualMode = next;
        timedIndex = index;
        if (next == Mode.TIMED) {
            // The delay is in milliseconds: it is added to currentTimeMillis and passed to
            // postDelayed.
            long delay = DelayList.delays.get(index);
            timerEnd = new Date(System.currentTimeMillis() + delay);
            // Removes any earlier timer first, so stepping from TIMED(0) to TIMED(1) leaves a
            // single pending end.
            handler.removeCallbacks(timerRunnable);
            handler.postDelayed(timerRunnable, delay);
            // Under LOW_BATTERY the mode stays put, but manualMode and the timer are already set,
            // so TIMED takes over only if the battery recovers before timerEnd.
            if (automationMode() != Mode.LOW_BATTERY) setMode(Mode.TIMED); // also from TIMED: the new end is announced
        } else {
            refresh();
        }
    }

    /** BootReceiver restores lastMode: a manual mode comes back; TIMED's end was not kept, so it does not. */
    public void switchMode(Mode m) {
        // TIMED, OFF and the automation modes map to null, so automation decides for them.
        manualMode = (m == Mode.NORMAL || m == Mode.SMART || m == Mode.STAY_ON) ? m : null;
        timedIndex = -1;
        refresh(); // automation modes come back by themselves while their condition holds
    }

    /** Leaves the current mode: a manual one for automation's mode (or OFF), an automation one until its condition ends. */
    public void cancelCurrent() {
        // A manual mode is simply dropped, even while LOW_BATTERY holds the screen.
        if (manualMode != null) {
            manualMode = null;
            timedIndex = -1;
        } else if (mode != Mode.OFF) {
            // Only one mode is remembered; cancelling again replaces it, so the earlier mode can
            // come back while its condition holds.
            cancelledMode = mode;
        }
        refresh();
    }

    public Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The check is needed because the timer can still fire after the user left TIMED:
            // setMode removes it only when it is called, and refresh skips setMode when the mode
            // does not change.
            if (manualMode == Mode.TIMED) {
                manualMode = null;
                timedIndex = -1;
            }
            refresh();
        }
    };

    public Mode automationMode() {
        // Example: activeModes {SMART_FACE, HEADSET} with SMART_FACE cancelled gives HEADSET;
        // modes outside PRIORITY are never returned.
        for (Mode m : PRIORITY) {
            if (m != cancelledMode && activeModes.contains(m)) return m;
            // This test runs after LOW_BATTERY has been checked, so low battery still beats a
            // DISABLE app rule while every lower mode is cut off.
            if (m == Mode.LOW_BATTERY && appReleased) return Mode.OFF;
        }
        return Mode.OFF;
    }

    /** Recomputes activeModes from the conditions and settings, then follows the mode. */
    public void refresh() {
        // During startAutomation the synchronous appPoll.run call lands here and is skipped;
        // startAutomation refreshes once registration has finished.
        if (starting) return;
        // A Handler does not count deep sleep: a timer that passed meanwhile ends here.
        if (manualMode == Mode.TIMED && timerEnd != null && System.currentTimeMillis() >= timerEnd.getTime()) {
            manualMode = null;
            timedIndex = -1;
        }

        // Rebuilt from scratch each time, so a condition that has ended drops out without separate
        // bookkeeping.
        activeModes.clear();
        appReleased = false;
        // With automation off, activeModes stays empty and the target is the manual mode or OFF.
        if (prefs.getAutomationOn()) {
            int battery = prefs.getBattery();
            // Example: limit 15 and level 14 adds LOW_BATTERY; a limit of 0 never does, since a
            // known level is never below 0.
            if (batteryLevel >= 0 && batteryLevel < battery) activeModes.add(Mode.LOW_BATTERY);
            AppAutomation.AppRule rule = appRulesOn() ? AppAutomation.findRule(foregroundPackage) : null;
            if (rule != null && rule.mode != null) {
                // The switch has no default, so any other rule mode adds nothing.
                switch (rule.mode) {
                    case NORMAL: activeModes.add(Mode.APPS); break;
                    case SMART: activeModes.add(Mode.SMART_FACE); break;
                    case DISABLE: appReleased = true; break;
                }
            }
            if (inCall && prefs.getAwakeOnCall()) activeModes.add(Mode.CALL);
            // Several connected devices can add both Bluetooth modes at once; a device with no
            // rule adds neither.
            for (String address : connectedDevices) {
                BluetoothRules.BluetoothMode btMode = BluetoothRules.modes.get(address);
                if (btMode == BluetoothRules.BluetoothMode.NORMAL) activeModes.add(Mode.BLUETOOTH_NORMAL);
                if (btMode == BluetoothRules.BluetoothMode.SMART) activeModes.add(Mode.BLUETOOTH_SMART);
            }
            if (headsetPlugged && prefs.getAwakeOnHeadset()) activeModes.add(Mode.HEADSET);
            int usb = prefs.getUsbAutomation();
            if ((usb & USB_CHARGER_BIT) != 0 && powerState == PowerState.AC_ADAPTER) activeModes.add(Mode.USB_CHARGER);
            if ((usb & USB_PC_BIT) != 0 && powerState == PowerState.CONNECTED) activeModes.add(Mode.USB_PC);
            // Boolean.TRUE.equals treats a null tilt, before the first reading or while the
            // accelerometer is off, as out of range.
            if (Boolean.TRUE.equals(tiltInRange) && prefs.getTilt()) activeModes.add(Mode.TILT);
        }
        // Forgetting the cancelled mode once its condition ends lets it apply again the next time
        // the condition starts.
        if (cancelledMode != null && !activeModes.contains(cancelledMode)) cancelledMode = null;

        Mode automation = automationMode();
        // Example: manual NORMAL during a call gives NORMAL; below the battery limit it gives
        // LOW_BATTERY, and because manualMode is kept, NORMAL returns once the battery recovers.
        Mode target = manualMode != null && automation != Mode.LOW_BATTERY ? manualMode : automation;
        if (target != mode) {
            setMode(target);
        } else {
            // Runs even without a mode change, because sleeping, permissions or the overlay can
            // change on their own, for example after command_up_from_sleep.
            updateFaceDetector();
            updateKeepOn();
        }
    }

    /** Every change: lastMode saved, the mode broadcast (tile, status icon, widgets), notification, detector, keep-on. */
    public void setMode(Mode m) {
        if (manualMode != Mode.TIMED) { // while TIMED is chosen its delay runs, under LOW_BATTERY too
            handler.removeCallbacks(timerRunnable);
            timerEnd = null;
        }
        mode = m;
        // Saves the ordinal, which BootReceiver later turns back into a mode through switchMode.
        prefs.setLastMode(m.ordinal());
        sendModeBroadcast();
        updateNotification();
        updateFaceDetector();
        updateKeepOn();
    }

    public void sendModeBroadcast() {
        Intent intent = new Intent(EVENT_MODE_CHANGED);
        // The package makes it reach the widget provider's manifest receiver too (API 26+).
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    // ---- Notification

    /** startForeground again with the current mode: the first call makes the service foreground, later ones update it. */
    public void updateNotification() {
        // Reads the static mode, so setMode assigns the mode before calling this.
        HelpModesActivity.ModeInfo info = HelpModesActivity.of(mode);
        // With the icon setting off, every mode shows the same fixed icon.
        int icon = prefs.getShowIcon() ? info.icon : R.drawable.ic_eye_black_32dp;
        notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(info.name))
                .setSmallIcon(icon)
                .setOngoing(true)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    // ---- Keep the screen on

    public void updateKeepOn() {
        // Example: SMART_FACE while nobody looks, or any mode while sleeping, keeps no overlay;
        // without the overlay permission nothing is added at all.
        boolean keep = isActiveMode() && !sleeping && (!isSmartMode(mode) || faceLooking)
                && DeviceUtils.hasOverlayPermission(this);
        // Adds only when no view is attached and removes only when one is, so repeated calls are
        // harmless.
        if (keep && keepOnView == null) {
            // TYPE_APPLICATION_OVERLAY exists from Android 8; older releases use TYPE_PHONE.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // A 1x1 window that cannot take focus or touches, so it holds the screen on without
            // blocking input to apps underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1, type,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            View view = new View(this);
            try {
                windowManager.addView(view, params);
                // Stored only after addView succeeds, so a failed add is simply tried again on the
                // next update.
                keepOnView = view;
            } catch (RuntimeException e) {
                // the overlay permission went away meanwhile
            }
        } else if (!keep && keepOnView != null) {
            try {
                windowManager.removeView(keepOnView);
            } catch (RuntimeException ignored) {
            }
            // The field is cleared even when removal throws, so a stale view is never removed
            // twice.
            keepOnView = null;
        }
    }

    // ---- Smart face

    public void updateFaceDetector() {
        // Only the three smart modes want the camera, and never while sleeping or without the
        // CAMERA permission.
        boolean want = isSmartMode(mode) && !sleeping
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (want && faceDetector == null) {
            // Flags are reset before the start, so an earlier detection cannot keep the overlay
            // on.
            faceLooking = false;
            cameraReady = false;
            faceDetector = new FaceDetector(this);
            faceDetector.start(this, true);
        } else if (!want && faceDetector != null) {
            faceDetector.stop();
            faceDetector = null;
            // Clearing faceLooking here means a later smart mode starts without the overlay until
            // a face is seen again.
            faceLooking = false;
            cameraReady = false;
        }
    }

    /**
     * These FaceDetectorHost callbacks drive updateKeepOn, which shows the overlay in a smart mode
     * only while faceLooking is true.
     */
    public void onLooking() {
        faceLooking = true;
        updateKeepOn();
    }

    public void onStopLooking() {
        faceLooking = false;
        updateKeepOn();
    }

    public void onCameraReady() {
        cameraReady = true;
    }

    public void onCameraError() {
        // A camera error counts as no face, so a smart mode releases the screen.
        cameraReady = false;
        faceLooking = false;
        updateKeepOn();
    }

    // ---- Automation, sleep and wake: listeners

    public boolean appRulesOn() {
        // Needs the setting, premium and at least one rule; registerListeners uses it to start the
        // app poll, and refresh to apply a rule.
        return prefs.getAppsEnabled() && isPremium() && !AppAutomation.rules.isEmpty();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRulesChanged(RulesChangedEvent event) {
        // Saved rules decide which receivers are needed, so everything is stopped and registered
        // again.
        startAutomation();
    }

    /**
     * Registers the receivers and sensors whose settings are on (AppAutomation.rules and
     * BluetoothRules.modes are read in memory, where App loads them and the screens edit them),
     * then follows the mode.
     */
    public void startAutomation() {
        // Stopping first prevents receivers and sensors from being registered twice.
        stopListeners();
        starting = true;
        // The finally block resets starting even when a registration throws; otherwise refresh
        // would skip every call from then on.
        try {
            registerListeners();
        } finally {
            starting = false;
        }
        refresh();
    }

    public void registerListeners() {
        // auto gates only the automation conditions; the tilt, flip and cover sleep and wake
        // options register whatever it says.
        boolean auto = prefs.getAutomationOn();

        // Runs the first poll synchronously; it then posts itself again every APP_POLL_MS until
        // stopListeners removes it.
        if (auto && appRulesOn()) appPoll.run();
        else foregroundPackage = null;

        if (auto && prefs.getAwakeOnHeadset()) {
            // The sticky reply gives the current headset state at once; a state extra of 1 means
            // plugged.
            Intent sticky = register(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            headsetPlugged = sticky != null && sticky.getIntExtra("state", 0) == 1;
        } else {
            headsetPlugged = false;
        }

        // Unlike headset and power, no current state is read here; inCall keeps its last value
        // until the next phone-state broadcast.
        if (auto && prefs.getAwakeOnCall()) register(callReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        else inCall = false;

        // Power is tracked when any USB option is set or the battery limit is above 0.
        if (auto && (prefs.getUsbAutomation() != 0 || prefs.getBattery() > 0)) {
            readPower(register(powerReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        } else {
            powerState = PowerState.DISABLED;
            batteryLevel = -1;
        }

        if (auto && !BluetoothRules.modes.isEmpty()) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // A device connected before the first rule was made is seen at its next connection.
            register(bluetoothReceiver, filter);
        } else {
            // With no Bluetooth rules the set is cleared; with rules it survives re-registration,
            // keeping devices already seen.
            connectedDevices.clear();
        }

        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // One accelerometer listener serves tilt automation and the tilt and flip sleep and wake
        // options.
        if (accelerometer != null && ((auto && prefs.getTilt()) || prefs.getTiltSleep() || prefs.getTiltWake()
                || prefs.getFlipToSleep() || prefs.getFlipToWake())) {
            motionListener = new MotionListener();
            sensorManager.registerListener(motionListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            // Reset to null so the first reading after a new registration is not taken as a flip
            // or a tilt change.
            tiltInRange = null;
            faceDown = null;
        }

        if (prefs.getSleepOnCovered() || prefs.getWakeOnUncovered()) {
            String sensors = prefs.getCoverUncoverSensors();
            // "1" leaves out light and "2" leaves out proximity; any other value, such as "0",
            // uses both.
            Sensor proximity = "2".equals(sensors) ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            Sensor light = "1".equals(sensors) ? null : sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // A device without either sensor gets no cover listener at all.
            if (proximity != null || light != null) {
                coverListener = new CoverListener(proximity != null, light != null);
                if (proximity != null) sensorManager.registerListener(coverListener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
                if (light != null) sensorManager.registerListener(coverListener, light, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    public void stopListeners() {
        // Ends the app poll loop, which otherwise reposts itself forever.
        handler.removeCallbacks(appPoll);
        for (BroadcastReceiver receiver : registeredReceivers) {
            try {
                // register records a receiver before registering it, so a failed registration
                // shows up here as IllegalArgumentException.
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // its registration had failed
            }
        }
        registeredReceivers.clear();
        if (motionListener != null) sensorManager.unregisterListener(motionListener);
        motionListener = null;
        if (coverListener != null) {
            sensorManager.unregisterListener(coverListener);
            // Drops a cover change still waiting out its response time, so no sleep or wake fires
            // after the listener is gone.
            if (coverListener.pendingRunnable != null) handler.removeCallbacks(coverListener.pendingRunnable);
        }
        coverListener = null;
    }

    /** Registers and returns the sticky intent, if any, so the state is known at once. */
    public Intent register(BroadcastReceiver receiver, IntentFilter filter) {
        // Added first, so stopListeners tries to unregister this receiver even when
        // registerReceiver throws.
        registeredReceivers.add(receiver);
        return registerReceiver(receiver, filter);
    }

    public Runnable appPoll = new Runnable() {
        @Override
        public void run() {
            // Only the latest MOVE_TO_FOREGROUND counts, so an app that stays in front keeps its
            // package; the first look goes back an hour to find it.
            String pkg = DeviceUtils.getForegroundPackage(MainService.this,
                    foregroundPackage == null ? DateUtils.HOUR_IN_MILLIS : APP_LOOKBACK_MS);
            // A null result keeps the last known package.
            if (pkg != null) foregroundPackage = pkg;
            refresh();
            // Reposts after each run, so polling continues until stopListeners or onDestroy
            // removes it.
            handler.postDelayed(this, APP_POLL_MS);
        }
    };

    public BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A state extra of 1 means plugged and 0 unplugged; a missing extra counts as
            // unplugged.
            headsetPlugged = intent.getIntExtra("state", 0) == 1;
            refresh();
        }
    };

    public BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Ringing counts as a call as well as off-hook; IDLE or a missing state clears inCall.
            inCall = TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)
                    || TelephonyManager.EXTRA_STATE_RINGING.equals(state);
            refresh();
        }
    };

    public BroadcastReceiver powerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readPower(intent);
            refresh();
        }
    };

    /** Battery percent and charger type from an ACTION_BATTERY_CHANGED intent: USB is a PC, any other plug a charger. */
    public void readPower(Intent intent) {
        // Null when no battery intent is available, and the previous values are kept.
        if (intent == null) return;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percent: level 45 at scale 50 gives 90; a missing level or a scale of 0 gives
        // -1.
        batteryLevel = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // USB counts as a computer (CONNECTED); any other non-zero plug, such as AC or wireless,
        // counts as a charger.
        if (plugged == BatteryManager.BATTERY_PLUGGED_USB) powerState = PowerState.CONNECTED;
        else if (plugged != 0) powerState = PowerState.AC_ADAPTER;
        else powerState = PowerState.NOT_CONNECTED;
    }

    public BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) return;
            // Keyed by device address, which is what BluetoothRules.modes is looked up by in
            // refresh.
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) connectedDevices.add(device.getAddress());
            else connectedDevices.remove(device.getAddress());
            refresh();
        }
    };

    /** Accelerometer: the tilt angle (TILT, tilt_sleep, tilt_wake) and face down (flip_to_sleep, flip_to_wake). */
    public class MotionListener extends OrientationListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
            // Example: a z reading of -9.5 is below -8 and counts as face down; z around 0 (on
            // edge) does not.
            boolean down = event.values[2] < FACE_DOWN_Z;
            Boolean wasDown = faceDown;
            faceDown = down;
            // Only an actual change between two readings triggers sleep or wake, never the first
            // reading.
            if (wasDown != null && wasDown != down) {
                if (down && prefs.getFlipToSleep()) sleep();
                else if (!down && prefs.getFlipToWake()) wake();
            }
            // The event is handed on to OrientationListener as well.
            super.onSensorChanged(event);
        }

        @Override
        public void onAngleChanged(int angle) {
            // The calibration offset is added before the range test: angle 40 with calibration 5
            // becomes 45, which lies in a 30–60 range.
            angle += prefs.getTiltCalibration();
            boolean in = angle >= prefs.getTiltMin() && angle <= prefs.getTiltMax();
            Boolean wasIn = tiltInRange;
            tiltInRange = in;
            // Refreshes on the first reading too, so TILT can apply at once, but sleep and wake
            // need a real change.
            if (wasIn == null || wasIn != in) {
                if (wasIn != null) {
                    if (in && prefs.getTiltWake()) wake();
                    else if (!in && prefs.getTiltSleep()) sleep();
                }
                refresh();
            }
        }
    }

    /** Near is below the far reading; sensors report far as their maximum range (5 cm at most counts). */
    public static boolean isNear(SensorEvent proximity) {
        // Example: a range of 8 gives a threshold of 5, so 0 is near and 8 far; a range of 1 gives
        // 1, so 0 is near and 1 far; a range of 0 or less falls back to 5.
        float range = proximity.sensor.getMaximumRange();
        return proximity.values[0] < (range > 0 ? Math.min(range, 5f) : 5f);
    }

    /**
     * Proximity and/or light (cover_uncover_sensors "0" both, "1" proximity, "2" light): covered
     * when every sensor in use says so, held for the response time before it counts.
     */
    public class CoverListener extends DebouncedSensorListener {
        public final boolean useProximity;
        public final boolean useLight;
        public boolean near;
        public boolean dark;

        public CoverListener(boolean useProximity, boolean useLight) {
            // The response time is read once here, so a new value applies only after the next
            // registerListeners.
            super(MainService.this.handler, prefs.getProximityAndLightResponseTime());
            this.useProximity = useProximity;
            this.useLight = useLight;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor == null) return;
            int type = event.sensor.getType();
            // Other sensor types are ignored before they reach the debounce logic.
            if (type == Sensor.TYPE_PROXIMITY || type == Sensor.TYPE_LIGHT) super.onSensorChanged(event);
        }

        @Override
        public boolean readState(SensorEvent event) {
            // near and dark persist across events, so each reading updates only its own half: with
            // both sensors, near but still bright is not covered.
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                near = isNear(event);
            } else {
                // Dark means a reading at or below the light threshold.
                dark = event.values[0] <= prefs.getLightSens();
            }
            return (!useProximity || near) && (!useLight || dark);
        }

        @Override
        public void onStateChanged(boolean covered) {
            // the first reading is where we start from, not a change
        }

        @Override
        public void onDelayedChange(SensorEvent event, boolean covered) {
            // Runs only after the state has held for the response time, so a brief pass of a hand
            // triggers nothing.
            if (covered && prefs.getSleepOnCovered()) sleep();
            else if (!covered && prefs.getWakeOnUncovered()) wake();
        }
    }

    /** Turns the screen off through SleepActivity while it is on; nothing is kept on meanwhile. */
    public void sleep() {
        // Skips when SleepActivity is already up or no display is on.
        if (SleepActivity.active || !DeviceUtils.isAnyDisplayOn(this)) return;
        // sleeping is set before the activity starts, so the overlay and detector are gone and no
        // longer hold the screen on.
        sleeping = true;
        updateFaceDetector();
        updateKeepOn();
        Intent intent = new Intent(this, SleepActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** Turns the screen on for a moment (then the normal timeout runs) and closes SleepActivity. */
    @SuppressWarnings("deprecation")
    public void wake() {
        sleeping = false; // also when SleepActivity never came up
        updateFaceDetector();
        updateKeepOn();
        // The previous lock is released first, so at most one is held.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE lets it stay on briefly
        // after the lock ends.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "screenon:wake");
        // The timeout releases the lock by itself after WAKE_MS.
        wakeLock.acquire(WAKE_MS);
        // Posted even when no SleepActivity is open, for whichever subscriber is listening.
        EventBus.getDefault().post(new CloseSleepEvent());
    }
}
