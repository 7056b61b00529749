/*
 * Checks MainService's manual modes by driving it the way the app does. handleNextCommand takes
 * the next queued service start and passes it to a single MainService, built on first use and
 * reused after that, then runs the looper and reads the static mode. setUp consumes the launch
 * start, so every test begins with a live service that is OFF. Depending on premium and
 * preferences, toggles walk through NORMAL, TIMED with a 5 and then a 10 minute delay, SMART,
 * STAY_ON and OFF. The tests check the keep-on overlay, timerEnd, the foreground notification, the
 * main-screen icon and the battery limit.
 */
package com.weltenix.screenon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.view.View;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.weltenix.screenon.AppState;
import com.weltenix.screenon.MainService;
import com.weltenix.screenon.MainService.Mode;
import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.billing.BillingManager;
import app.settings2.SensorPrefs;

/** The manual modes, the screen kept on, the notification and the mode broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextMetricsShadow.class)
public class ManualModesTest {
    Application app;
    SensorPrefs prefs;
    MainService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = SensorPrefs.getInstance(app);
        ShadowSettings.setCanDrawOverlays(true);
        handleNextCommand(); // App.onCreate's command_automation starts the service
    }

    @After
    public void tearDown() {
        AppState.reset();
    }

    /** Sends the toggle as the icon, widget and tile do and lets the service handle it. */
    Mode toggle() {
        MainService.sendToggle(app);
        return handleNextCommand();
    }

    Mode handleNextCommand() {
        Intent intent = shadowOf(app).getNextStartedService();
        // The first start builds and creates the service with start id 1, and later starts reuse
        // the same instance with id 2. Every check therefore reads one service's state.
        if (service == null) service = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1).get();
        else service.onStartCommand(intent, 0, 2);
        // The looper is run so that work the command posts, such as notifications and broadcasts,
        // has happened before the mode is read.
        ShadowLooper.idleMainLooper();
        return MainService.mode;
    }

    List<View> overlays() {
        // Reads the views added through the service's window manager from Robolectric's shadow.
        // The keep-on view appears there while a mode holds the screen on.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
    }

    /** timerEnd lies the delay (minutes) after a time taken before the toggle, and not after now + delay. */
    static void assertEnds(long before, int minutes) {
        // For example, with before at 1000 and a 5 minute delay, timerEnd minus 300000 must fall
        // between 1000 and the current time. That means the delay was counted from a moment during
        // the toggle.
        long end = MainService.timerEnd.getTime() - minutes * 60000L;
        assertTrue(end >= before && end <= System.currentTimeMillis());
    }

    /**
     * Adds a premium test purchase and queries it, running the looper so the billing callback
     * lands. It fails at once if premium is not set afterwards.
     */
    void pay() {
        BillingClient.addTestPurchase("premium");
        BillingManager.instance.queryPurchases();
        ShadowLooper.idleMainLooper();
        assertTrue(BillingManager.instance.isPremium());
    }

    @Test
    public void mainScreenIconTogglesNormalThenTimedUntilItPasses() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("extra_splash", true)).setup().get();

        // The click only queues the toggle, and handleNextCommand makes the service act on it.
        activity.tileImage.performClick();
        assertEquals(Mode.NORMAL, handleNextCommand());
        View kept = service.keepOnView;
        assertTrue(overlays().contains(kept));
        // The keep-on view must carry FLAG_KEEP_SCREEN_ON in its window flags, or the screen would
        // not stay on.
        int flags = ((WindowManager.LayoutParams) kept.getLayoutParams()).flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("On", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Mode.NORMAL.ordinal(), (int) prefs.getLastMode());
        assertEquals(R.drawable.auto_normal, shadowOf(activity.tileImage.getDrawable()).getCreatedFromResId());

        long before = System.currentTimeMillis();
        activity.tileImage.performClick();
        assertEquals(Mode.TIMED, handleNextCommand());
        assertEnds(before, 5);
        // In TIMED the icon is a bitmap created from no resource, so the shadow reports -1 for its
        // resource id.
        assertTrue(activity.tileImage.getDrawable() instanceof BitmapDrawable);
        assertEquals(-1, shadowOf(activity.tileImage.getDrawable()).getCreatedFromResId());

        // Five minutes of looper time use up the 5 minute delay, so the service falls back to OFF
        // and the icon shows the off drawable.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(R.drawable.off, shadowOf(activity.tileImage.getDrawable()).getCreatedFromResId());
        assertNull(activity.iconController.refreshTimer); // the countdown stopped
    }

    @Test
    public void theCountdownEndsWithTheMainScreen() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Mode.NORMAL, toggle());
        assertEquals(Mode.TIMED, toggle());
        // Timer.schedule throws IllegalStateException on a cancelled Timer, so the throw proves
        // that destroying the main screen cancelled the countdown timer it held.
        Timer countdown = screen.get().iconController.refreshTimer;
        screen.destroy();
        assertThrows(IllegalStateException.class, () -> countdown.schedule(new TimerTask() {
            @Override public void run() {
            }
        }, 0)); // cancelled
    }

    @Test
    public void unpaidCycleWalksEachDelayThenOffAndSkipsThePremiumSteps() {
        prefs.setSmartOn(true).setModeDisabled(true); // ignored unpaid
        // Unpaid, the cycle is NORMAL, then TIMED with 5 minutes, then TIMED with 10 minutes, then
        // OFF. Each TIMED step counts its delay from the time taken just before that toggle.
        assertEquals(Mode.NORMAL, toggle());
        View kept = service.keepOnView;
        long before = System.currentTimeMillis();
        assertEquals(Mode.TIMED, toggle());
        assertEnds(before, 5);
        before = System.currentTimeMillis();
        assertEquals(Mode.TIMED, toggle());
        assertEnds(before, 10);
        // OFF clears timerEnd, drops the keep-on view and removes it from the window manager.
        assertEquals(Mode.OFF, toggle());
        assertNull(MainService.timerEnd);
        assertNull(service.keepOnView);
        assertFalse(overlays().contains(kept));

        // With timed_enabled false both TIMED steps drop out, so NORMAL goes straight to OFF.
        prefs.edit().putBoolean("timed_enabled", false).apply();
        assertEquals(Mode.NORMAL, toggle());
        assertEquals(Mode.OFF, toggle());
    }

    @Test
    public void paidCycleOffersSmartWithSmartOnAndStayOnWithModeDisabled() {
        // Paid, with timed steps off: smartOn adds SMART after NORMAL, and modeDisabled adds
        // STAY_ON, which works without the keep-on view.
        pay();
        prefs.edit().putBoolean("timed_enabled", false).apply();
        prefs.setSmartOn(true).setModeDisabled(true);
        assertEquals(Mode.NORMAL, toggle());
        assertEquals(Mode.SMART, toggle());
        assertEquals(Mode.STAY_ON, toggle());
        assertNull(service.keepOnView);
        assertEquals(Mode.OFF, toggle());

        // Without smartOn, SMART drops out and NORMAL goes straight to STAY_ON.
        prefs.setSmartOn(false);
        assertEquals(Mode.NORMAL, toggle());
        assertEquals(Mode.STAY_ON, toggle());
        assertEquals(Mode.OFF, toggle());

        // Without modeDisabled, STAY_ON drops out, so SMART goes straight to OFF.
        prefs.setSmartOn(true).setModeDisabled(false);
        toggle();
        assertEquals(Mode.SMART, toggle());
        assertEquals(Mode.OFF, toggle());
    }

    @Test
    public void timedFallsBackWhenItsOwnDelayPassesAndAnnouncesIt() {
        // Three toggles go from OFF to NORMAL and then to the first and second TIMED steps.
        toggle();
        toggle();
        toggle(); // the 10 min delay replaces the 5 min one
        View kept = service.keepOnView;
        // Broadcasts are cleared so that the first broadcast found afterwards is the one sent by
        // the fallback.
        shadowOf(app).clearBroadcastIntents();
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        // At 5 minutes the replaced delay would have ended, yet the mode stays TIMED. Only the
        // full 10 minutes bring it to OFF.
        assertEquals(Mode.TIMED, MainService.mode);

        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(Mode.OFF, MainService.mode);
        assertNull(MainService.timerEnd);
        assertFalse(overlays().contains(kept));
        assertEquals(Mode.OFF.ordinal(), (int) prefs.getLastMode());
        // Falling back stores OFF as the last mode, announces EVENT_MODE_CHANGED and updates the
        // notification text to Off.
        assertEquals(MainService.EVENT_MODE_CHANGED, shadowOf(app).getBroadcastIntents().get(0).getAction());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Off", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void otherCommandsRefreshTheNotificationCancelAndCheckTheBattery() {
        assertEquals(Mode.NORMAL, toggle());
        assertEquals(R.drawable.auto_normal, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
        // With show_icon off, the notification update command swaps the mode drawable for the eye
        // icon.
        prefs.edit().putBoolean("show_icon", false).apply();
        MainService.sendUpdateNotification(app);
        handleNextCommand();
        assertEquals(R.drawable.ic_eye_black_32dp, shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());

        // The cancel command turns the current mode off.
        app.startService(new Intent(app, MainService.class).setAction("command_cancel_current_node"));
        assertEquals(Mode.OFF, handleNextCommand());

        pay();
        assertEquals(Mode.NORMAL, toggle());
        // With the limit at 50, a level of 20 out of a scale of 100 is below it. NORMAL therefore
        // gives way to LOW_BATTERY, which is not an active mode and drops the keep-on view.
        prefs.setBattery(50);
        assertEquals(Mode.LOW_BATTERY, checkBattery(20));
        assertFalse(MainService.isActiveMode());
        assertNull(service.keepOnView);
        long before = System.currentTimeMillis();
        assertEquals(Mode.LOW_BATTERY, toggle()); // TIMED waits behind the limit, its delay running
        // Back at 50, the waiting TIMED takes over with its delay counted from the toggle, and the
        // keep-on view returns.
        assertEquals(Mode.TIMED, checkBattery(50));
        assertEnds(before, 5);
        assertTrue(overlays().contains(service.keepOnView));
        assertEquals(Mode.LOW_BATTERY, checkBattery(20));
        // The level drops below the limit again and five minutes pass, so TIMED runs out while
        // held back, and a later level of 50 brings OFF.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals(Mode.OFF, checkBattery(50)); // the delay passed under the limit
    }

    /**
     * Posts a sticky battery broadcast that the service can read, then sends
     * command_check_battery. A level of 20 with a scale of 100 is 20 percent.
     */
    Mode checkBattery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        app.startService(new Intent(app, MainService.class).setAction("command_check_battery"));
        return handleNextCommand();
    }
}
