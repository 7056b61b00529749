/*
 * Drives MainService's automation through Rig and checks the static MainService.mode. Where
 * overlay permission is granted, it also checks whether a keep-screen-on window is up. Each test
 * buys premium, turns settings on in SensorPrefs and starts the service the way the app does, then
 * feeds it broadcasts, sensor events and foreground apps. Together the tests cover each condition
 * alone, precedence when several hold, cancelling the current condition, the low-battery and
 * disable holds, and that settings left off register nothing.
 */
package com.weltenix.screenon.automation;

import static com.weltenix.screenon.MainService.Mode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSettings;

import app.settings2.AppAutomation;
import app.settings2.BluetoothRules;

/** Automation. Each condition sets its mode while it holds and its setting is on. */
@RunWith(RobolectricTestRunner.class)
public class AutomationTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    /**
     * Adds the rule to the static list only. The service sees it when AppAutomation.save is called
     * afterwards, or when the rule is in place before the service starts.
     */
    static void rule(String pkg, AppAutomation.AppRuleMode mode) {
        AppAutomation.AppRule rule = new AppAutomation.AppRule(pkg, pkg, null);
        rule.mode = mode;
        AppAutomation.rules.add(rule);
    }

    @Test
    public void eachConditionSetsItsModeWhileItHolds() {
        // Overlay permission is granted in the tests that assert screenKeptOn, which looks for a
        // window added through the window manager.
        ShadowSettings.setCanDrawOverlays(true);
        Rig.buyPremium();
        Rig.prefs().setAwakeOnHeadset(true).setAwakeOnCall(true).setUsbAutomation(1).setTilt(true);
        Sensor accelerometer = Rig.addSensor(Sensor.TYPE_ACCELEROMETER);
        Rig.startService();
        // The settings alone change nothing: with no headset, call, charger, tilt, device or
        // foreground app, the mode stays OFF.
        assertEquals(Mode.OFF, MainService.mode);

        Rig.sticky(Rig.headset(1));
        assertEquals(Mode.HEADSET, MainService.mode);
        assertTrue(Rig.screenKeptOn());
        assertEquals(Mode.HEADSET.ordinal(), (int) Rig.prefs().getLastMode());
        Rig.sticky(Rig.headset(0));
        assertEquals(Mode.OFF, MainService.mode);
        assertFalse(Rig.screenKeptOn());

        Rig.broadcast(Rig.call(TelephonyManager.EXTRA_STATE_OFFHOOK));
        assertEquals(Mode.CALL, MainService.mode);
        Rig.broadcast(Rig.call(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(Mode.OFF, MainService.mode);

        // With USB automation set to 1, an AC plug at 80 % counts as a charger.
        Rig.sticky(Rig.battery(80, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals(Mode.USB_CHARGER, MainService.mode);
        Rig.sticky(Rig.battery(80, BatteryManager.BATTERY_PLUGGED_USB)); // a computer: not chosen
        assertEquals(Mode.OFF, MainService.mode);

        Rig.sense(accelerometer, 0f, 6.93f, 6.93f); // 45°, inside 30..80
        assertEquals(Mode.TILT, MainService.mode);
        // Lying flat gives 0°, under the 30° floor, so tilt ends.
        Rig.sense(accelerometer, 0f, 0f, 9.8f);
        assertEquals(Mode.OFF, MainService.mode);

        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothRules.modes.put(device.getAddress(), BluetoothRules.BluetoothMode.NORMAL);
        BluetoothRules.save(Rig.app(), false); // RulesChangedEvent: the service reloads
        // The device now has a NORMAL rule, so its ACL connection selects BLUETOOTH_NORMAL until
        // it disconnects.
        Rig.broadcast(Rig.bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, device));
        assertEquals(Mode.BLUETOOTH_NORMAL, MainService.mode);
        Rig.broadcast(Rig.bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, device));
        assertEquals(Mode.OFF, MainService.mode);

        rule("com.example.reader", AppAutomation.AppRuleMode.NORMAL);
        AppAutomation.save(Rig.app(), false);
        Rig.foreground("com.example.reader");
        assertEquals(Mode.APPS, MainService.mode);
        Rig.foreground("com.example.launcher");
        assertEquals(Mode.OFF, MainService.mode);
    }

    @Test
    public void theHighestConditionWinsAndTheNextReturnsWhenItEnds() {
        Rig.buyPremium();
        Rig.prefs().setAwakeOnHeadset(true).setAwakeOnCall(true);
        rule("com.example.reader", AppAutomation.AppRuleMode.NORMAL);
        // The broadcast is sent sticky before the service exists, so the service's receiver gets
        // it on registering and the service starts in HEADSET.
        Rig.sticky(Rig.headset(1)); // plugged before the service starts
        ServiceController<MainService> service = Rig.startService();
        assertEquals(Mode.HEADSET, MainService.mode);

        Rig.broadcast(Rig.call(TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(Mode.CALL, MainService.mode);
        Rig.foreground("com.example.reader");
        // The order of precedence shown here is APPS over CALL over HEADSET. When the higher
        // condition ends, the next one still holding takes over.
        assertEquals(Mode.APPS, MainService.mode);
        Rig.foreground("com.example.launcher");
        assertEquals(Mode.CALL, MainService.mode);
        Rig.broadcast(Rig.call(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(Mode.HEADSET, MainService.mode);

        // SmartAwakeFragment's command_cancel_current_node: left until its condition ends
        MainService.sendCommand(Rig.app(), "command_cancel_current_node");
        // The command stays a started-service intent until deliverNextCommand hands it to the
        // running service.
        Rig.deliverNextCommand(service);
        assertEquals(Mode.OFF, MainService.mode);
        Rig.sticky(Rig.headset(0));
        // Unplugging ends the cancelled condition, so plugging in again brings HEADSET back.
        Rig.sticky(Rig.headset(1));
        assertEquals(Mode.HEADSET, MainService.mode);
    }

    @Test
    public void lowBatteryAndADisableRuleHoldTheScreenBack() {
        ShadowSettings.setCanDrawOverlays(true);
        Rig.buyPremium();
        Rig.prefs().setAwakeOnHeadset(true).setBattery(20);
        rule("com.example.game", AppAutomation.AppRuleMode.DISABLE);
        Rig.sticky(Rig.headset(1));
        // The threshold is 20 at scale 100, and plugged 0 means running on battery. Level 19 is
        // below the threshold and gives LOW_BATTERY, which outranks the plugged headset.
        Rig.sticky(Rig.battery(19, 0));
        Rig.startService();
        assertEquals(Mode.LOW_BATTERY, MainService.mode);
        assertFalse(MainService.isActiveMode() || Rig.screenKeptOn());

        // Level 20 is not below the threshold, so the hold ends and HEADSET returns.
        Rig.sticky(Rig.battery(20, 0));
        assertEquals(Mode.HEADSET, MainService.mode);
        assertTrue(Rig.screenKeptOn());
        // When an app with a DISABLE rule comes to the front, the mode drops to OFF even with the
        // headset still plugged in.
        Rig.foreground("com.example.game");
        assertEquals(Mode.OFF, MainService.mode);
        assertFalse(Rig.screenKeptOn());
    }

    @Test
    public void aSettingOffRegistersNoReceiverOrListener() {
        Sensor accelerometer = Rig.addSensor(Sensor.TYPE_ACCELEROMETER);
        // A proximity sensor exists, but no setting enabled here uses it, so it gets no listener.
        Rig.addSensor(Sensor.TYPE_PROXIMITY);
        Rig.buyPremium();
        Rig.prefs().setAwakeOnHeadset(true);
        ServiceController<MainService> service = Rig.startService();
        ShadowApplication app = shadowOf(Rig.app());
        assertTrue(app.hasReceiverForIntent(Rig.headset(1)));
        assertFalse(app.hasReceiverForIntent(Rig.call(TelephonyManager.EXTRA_STATE_RINGING)));
        assertFalse(app.hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        assertFalse(app.hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)));
        assertTrue(shadowOf(Rig.sensorManager()).getListeners().isEmpty());

        Rig.prefs().setAwakeOnHeadset(false).setTilt(true);
        // Changed settings reach the running service through a new automation start command. After
        // it, the headset receiver is gone and the one listener left is the motion listener on the
        // accelerometer.
        MainService.sendAutomationStart(Rig.app());
        Rig.deliverNextCommand(service);
        assertFalse(app.hasReceiverForIntent(Rig.headset(1)));
        assertTrue(shadowOf(Rig.sensorManager()).hasListener(service.get().motionListener, accelerometer));
        assertEquals(1, shadowOf(Rig.sensorManager()).getListeners().size());
    }
}
