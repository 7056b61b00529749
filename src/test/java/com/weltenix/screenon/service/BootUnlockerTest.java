/*
 * Simulates a phone being switched off and back on, then checks what the service restores.
 * runUntilShutdown feeds the start the application issues into MainService, toggles it a given
 * number of times, destroys it and leaves a screen-off timeout behind. boot then sends
 * BOOT_COMPLETED and feeds the service starts that follow into a fresh service. A separate test
 * sends the unlocker broadcasts, checking that the Android ID comes back through a ResultReceiver
 * and that premium is not granted. setUp allows overlays in every test, because the modes being
 * restored draw one.
 */
package com.weltenix.screenon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.MainService;
import com.weltenix.screenon.MainService.Mode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import app.billing.BillingManager;
import app.settings2.SensorPrefs;

/** Boot restores the last mode and the timeout; the unlocker gets the id and re-syncs premium. */
@RunWith(RobolectricTestRunner.class)
public class BootUnlockerTest {
    Application app;
    ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        AppState.reset();
    }

    /** A first run toggled into a mode that the phone switches off in, leaving the given timeout. */
    MainService runUntilShutdown(int toggles, int timeout) {
        // The first queued start is the one the application issued at launch and is handled as
        // start id 1. Each toggle after it gets id i + 2, so no two starts share an id.
        MainService service = Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        for (int i = 0; i < toggles; i++) {
            MainService.sendToggle(app);
            service.onStartCommand(shadowOf(app).getNextStartedService(), 0, i + 2);
        }
        // The service is destroyed before the timeout is written, so the value set here is the one
        // boot finds. Queued starts are then cleared so that boot sees only the starts its own
        // broadcast causes.
        service.onDestroy();
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        shadowOf(app).clearStartedServices();
        return service;
    }

    MainService boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent restore = shadowOf(app).getNextStartedService();
        // Boot leads to two starts. The first becomes the creation command of a fresh service, and
        // the second is handled as id 2.
        MainService service = Robolectric.buildService(MainService.class, restore).create().startCommand(0, 1).get();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        return service;
    }

    @Test
    public void bootRestoresTheLastModeAndTheTimeout() throws Exception {
        runUntilShutdown(1, 1); // SleepActivity's 1 ms timeout left over
        // One toggle from OFF reaches NORMAL, yet the mode reads OFF once the service is
        // destroyed. Only the stored last mode carries NORMAL across the restart.
        assertEquals(Mode.OFF, MainService.mode);

        MainService service = boot();
        // Boot brings NORMAL back along with its keep-on view, and replaces the leftover 1 ms
        // timeout with 15000 ms.
        assertEquals(Mode.NORMAL, MainService.mode);
        assertNotNull(service.keepOnView);
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void bootDoesNotBringBackTimedNorTouchAnOrdinaryTimeout() throws Exception {
        // Two toggles go from OFF to NORMAL to TIMED, so TIMED is the stored last mode, and an
        // ordinary 30000 ms timeout is left behind.
        runUntilShutdown(2, 30000);
        assertEquals(Mode.TIMED.ordinal(), (int) SensorPrefs.getInstance(app).getLastMode());

        MainService service = boot();
        // TIMED is not brought back, so the service stays OFF with no keep-on view and the 30000
        // ms timeout is left as it was.
        assertEquals(Mode.OFF, MainService.mode);
        assertNull(service.keepOnView);
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void unlockerGetsTheAndroidIdAndStaysUnpaid() {
        // A known ANDROID_ID is set so that the GET_ID reply can be compared with it.
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "a1b2c3");
        // The one-element array lets the anonymous receiver pass its bundle out. Because the
        // receiver has a null handler, its callback runs during the send instead of being posted.
        final Bundle[] result = new Bundle[1];
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                result[0] = resultData;
            }
        };
        app.sendBroadcast(new Intent("com.weltenix.unlocker.GET_ID").putExtra("result", receiver));
        ShadowLooper.idleMainLooper();
        assertEquals("a1b2c3", result[0].getString("id"));

        // The APP_UNLOCKED broadcast on its own must leave premium unset.
        app.sendBroadcast(new Intent("com.weltenix.unlocker.APP_UNLOCKED"));
        ShadowLooper.idleMainLooper();
        assertFalse(BillingManager.instance.isPremium());
    }
}
