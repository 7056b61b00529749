/*
 * Exercises MainTileService together with MainService and DozeCheckService, delivering by hand
 * each intent the tile queues so that state flows tile, service, tile. The first test grants
 * overlay permission and answers the doze check. It then clicks twice, moving from OFF to NORMAL
 * and on to the timed mode, whose icon is a drawn bitmap; TextMetricsShadow gives that text a
 * non-zero height. The second test withholds both, so the tile opens the permission screen at once
 * and the EvmeLix screen after a delay.
 */
package com.weltenix.screenon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.MainService;
import com.weltenix.screenon.MainTileService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.evmelix.DozeCheckService;
import com.weltenix.screenon.evmelix.EvmeLixActivity;
import com.weltenix.screenon.permissions.OverPermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import app.main.TileManager;
import dev.doubledot.doki.ui.DokiActivity;

/** The quick-settings tile draws the mode, toggles it and checks that the app may start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextMetricsShadow.class)
public class TileTest {
    Application app;
    MainTileService tileService;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        tileService = Robolectric.buildService(MainTileService.class).create().get();
        shadowOf(app).clearStartedServices(); // App's and the tile's command_automation
    }

    @After
    public void tearDown() {
        // Undoes the onStartListening that both tests call, before the static state is reset.
        tileService.onStopListening();
        AppState.reset();
    }

    @Test
    public void tileShowsTheModeAndItsClickToggles() {
        ShadowSettings.setCanDrawOverlays(true);
        tileService.onStartListening();
        // onStartListening queues a DozeCheckService start; running that service answers the doze
        // check, which is why no screen opens at the end of this test.
        Intent doze = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DozeCheckService.class, doze).create().startCommand(0, 1);
        Tile tile = tileService.getQsTile();
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
        assertEquals(R.drawable.off, tile.getIcon().getResId());
        assertTrue(TileManager.tileAdded);

        tileService.onClick();
        // The click only queues a start for MainService. Building the service from that intent is
        // what changes the mode, and idling lets the tile redraw.
        MainService service = Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        assertEquals(MainService.Mode.NORMAL, MainService.mode);
        assertEquals(Tile.STATE_ACTIVE, tile.getState());
        assertEquals("Screen On", tile.getLabel().toString());
        assertEquals(R.drawable.auto_normal, tile.getIcon().getResId());

        tileService.onClick();
        // The second toggle goes to the same service instance with the next start id.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("Timed", tile.getLabel().toString());
        assertEquals(Icon.TYPE_BITMAP, tile.getIcon().getType()); // the countdown

        // One second is well past the 500 ms after which, in the other test, an unanswered doze
        // check opens EvmeLixActivity.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(app).getNextStartedActivity()); // the doze check was answered
    }

    @Test
    public void withoutOverlayPermissionOrDozeAnswerTheTileOpensItsScreens() {
        tileService.onStartListening();
        shadowOf(app).clearStartedServices(); // DozeCheckService is held back

        tileService.onClick();
        // Without overlay permission the click starts no service at all; it opens the permission
        // activity instead.
        assertNull(shadowOf(app).getNextStartedService());
        Intent permission = shadowOf(app).getNextStartedActivity();
        assertEquals(OverPermissionActivity.class.getName(), permission.getComponent().getClassName());

        // Half a second of fake time is enough for the unanswered doze check to open its screen.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent evmeLix = shadowOf(app).getNextStartedActivity();
        assertEquals(EvmeLixActivity.class.getName(), evmeLix.getComponent().getClassName());
        EvmeLixActivity activity = Robolectric.buildActivity(EvmeLixActivity.class, evmeLix).setup().get();
        // The optimize button starts the guide from the activity itself, so the activity's shadow,
        // not the app's, holds the intent.
        activity.findViewById(R.id.optimize).performClick();
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(DokiActivity.class.getName(), guide.getComponent().getClassName());
    }
}
