/*
 * Gathers what the automation tests share: the application and its SensorPrefs, and a premium
 * purchase. It starts MainService with the intent the app itself sends and hands it later
 * commands. It also builds the broadcasts and sensor events the service reacts to, and checks for
 * a keep-screen-on window. Each input helper idles the main looper afterwards, so receivers and
 * posted work have run before the caller asserts.
 */
package com.weltenix.screenon.automation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.weltenix.screenon.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import app.billing.BillingManager;
import app.settings2.SensorPrefs;

/** What the automation tests share: the app, a purchase, the service as the app starts it, inputs. */
final class Rig {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SensorPrefs prefs() {
        return SensorPrefs.getInstance(app());
    }

    /**
     * Runs what is due now without moving the clock. idleFor below moves the clock and also runs
     * delayed tasks as they come due.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The only way to pay: the test's own purchase, which queryPurchases turns into premium. */
    static void buyPremium() {
        BillingClient.addTestPurchase("premium");
        // This call needs BillingManager.instance, which application startup creates. The idle
        // lets the query's result reach listeners on the main thread.
        BillingManager.instance.queryPurchases();
        idle();
    }

    /** Starts MainService with the intent sendAutomationStart sends, as the settings screens do. */
    static ServiceController<MainService> startService() {
        // Clearing first makes getNextStartedService return the intent sent just below rather than
        // an older one.
        shadowOf(app()).clearStartedServices();
        MainService.sendAutomationStart(app());
        ServiceController<MainService> service = Robolectric.buildService(MainService.class,
                shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        idle();
        return service;
    }

    /** Hands the running service the next command the app sent, as Android would. */
    static void deliverNextCommand(ServiceController<MainService> service) {
        service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        idle();
    }

    static void sticky(Intent intent) {
        // A sticky broadcast stays with the application, so a receiver registered later still gets
        // the last one. Headset and battery changes are sent this way.
        app().sendStickyBroadcast(intent);
        idle();
    }

    static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        idle();
    }

    static Intent headset(int state) {
        // The state is 1 for plugged in and 0 for unplugged.
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
    }

    static Intent call(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    static Intent battery(int level, int plugged) {
        // Scale 100 makes the level a percentage, so battery(19, 0) means 19 % with plugged 0,
        // that is, unplugged.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    static Intent bluetooth(String action, BluetoothDevice device) {
        return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    /** The app now in front, as the usage stats record it; the service polls every APP_POLL_MS. */
    static void foreground(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is dated one millisecond before the current clock time.
        shadowOf(usm).addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // Moving the clock one full poll interval gives the service one poll after the event.
        idleFor(MainService.APP_POLL_MS);
    }

    /** Whether a window with FLAG_KEEP_SCREEN_ON is up. */
    static boolean screenKeptOn() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // The Robolectric shadow of the window manager lists every view added through it.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            // The cast assumes WindowManager.LayoutParams, and the first view with the flag set
            // ends the search.
            if ((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) return true;
        }
        return false;
    }

    static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    static SensorManager sensorManager() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    static void sense(Sensor sensor, float... values) {
        // The event is delivered to every listener registered for this sensor. Accelerometer
        // values are x, y and z in m/s², so (0, 0, 9.8) is a device lying face up.
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
        idle();
    }
}
