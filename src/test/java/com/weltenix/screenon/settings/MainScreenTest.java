/*
 * Tests the main screen as a whole: the status icon and its overlay-permission gate, the page
 * stack with the sensor box shown on sensor pages, the rating prompt's cool-down, and launches
 * that must first pass the purchase screen. Sensor readings are pushed through the shadow
 * SensorManager by send. The box's three rows are compared as a single string of visibility codes,
 * where 0 is VISIBLE and 8 is GONE.
 */
package com.weltenix.screenon.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.service.quicksettings.TileService;
import android.view.View;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.common.ReviewActivity;
import com.weltenix.screenon.permissions.OverPermissionActivity;
import com.weltenix.screenon.settings.ui.MainActivity;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import app.settings.screen.MovementFragment;
import app.settings.screen.ProximityFragment;
import app.settings.screen.ProximityTuningFragment;
import app.settings.screen.SettingsFragment;
import app.settings2.CoolDownPrefs;
import app.settings2.SensorPrefs;

/** The main screen. */
public class MainScreenTest extends MainScreenRun {
    void send(int type, float... values) {
        // getDefaultSensor finds only sensors added to the shadow manager, which is why the test
        // registers them before starting.
        Sensor sensor = app.getSystemService(SensorManager.class).getDefaultSensor(type);
        shadowOf(app.getSystemService(SensorManager.class))
                .sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    static int icon(MainActivity activity) {
        // Compares the drawable by the resource id it was created from.
        return shadowOf(activity.tileImage.getDrawable()).getCreatedFromResId();
    }

    /** Visibility of the tilt, light and proximity rows of the sensor box. */
    static String rows(MainActivity activity) {
        return activity.tiltSensorView.getVisibility() + " " + activity.lightSensorView.getVisibility()
                + " " + activity.proximitySensorView.getVisibility();
    }

    @Test
    public void statusIconPageStackAndSensorBox() {
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY})
            shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(type));
        MainActivity activity = start();
        SettingsFragment root = (SettingsFragment) page(activity);

        // the icon shows OFF once faded in; a tap asks for the overlay permission, then toggles
        assertEquals(R.drawable.off, icon(activity));
        // 255 is full opacity, so the fade-in has finished within the idle in start.
        assertEquals(255, activity.tileImage.getImageAlpha());
        activity.tileImage.performClick();
        assertEquals(OverPermissionActivity.class.getName(), started());
        ShadowSettings.setCanDrawOverlays(true);
        // Drops services queued during start so that the next pop is the toggle.
        shadowOf(app).clearStartedServices();
        activity.tileImage.performClick();
        Intent toggle = shadowOf(app).getNextStartedService();
        assertEquals("command_start_toggle", toggle.getAction());
        // The toggle intent has to reach a real MainService before the icon can change.
        Robolectric.buildService(MainService.class, toggle).create().startCommand(0, 1);
        idle();
        assertEquals(R.drawable.auto_normal, icon(activity));

        // movement page: only the tilt row, live, and its calibration stores the negated angle
        click(root, "movement");
        assertTrue(page(activity) instanceof MovementFragment);
        assertEquals(View.VISIBLE, activity.sensorsBox.getVisibility());
        assertEquals("0 8 8", rows(activity));
        // Gravity is split as y 4.9 and z 8.487; atan2(4.9, 8.487) is 30 degrees, so the reading
        // shows 30.
        send(Sensor.TYPE_ACCELEROMETER, 0f, 4.9f, 8.487f);
        assertEquals(activity.getString(R.string.tilt_angle, 30), activity.tiltReading.getText().toString());
        activity.calibrateTiltButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(-30, (int) SensorPrefs.getInstance(app).getTiltCalibration());
        // Calling updateSensors directly switches the box to light and proximity without leaving
        // the page.
        activity.updateSensors(new int[]{Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY}); // a page with other sensors
        assertEquals("8 0 0", rows(activity));

        // back rebuilds the root page and the box goes
        activity.onBackPressed();
        idle();
        assertTrue(page(activity) instanceof SettingsFragment);
        assertEquals(View.GONE, activity.sensorsBox.getVisibility());

        // tuning page: light and proximity rows only
        click((SettingsFragment) page(activity), "proximity");
        click((ProximityFragment) page(activity), "advanced");
        assertTrue(page(activity) instanceof ProximityTuningFragment);
        assertEquals("8 0 0", rows(activity));
        // A proximity value of 0 is shown as covered.
        send(Sensor.TYPE_PROXIMITY, 0f);
        assertEquals(activity.getString(R.string.proximity_reading, 0f, activity.getString(R.string.covered)),
                activity.proximityReading.getText().toString());

        // a second back while the page still slides is dropped, so the stack stays whole
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        // Only one of the two backs took effect: the tuning page popped to its parent.
        assertTrue(page(activity) instanceof ProximityFragment);
        activity.onBackPressed();
        idle();
        assertTrue(page(activity) instanceof SettingsFragment);
    }

    @Test
    public void ratingPromptAfterTwoDaysOffersNeverFromTheSecondShowing() {
        CoolDownPrefs coolDown = CoolDownPrefs.getInstance(app);
        // Two days in ms is 2 × 24 × 60 × 60 × 1000 = 172800000.
        long twoDaysAgo = System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000;
        // A start time one minute later than two days ago is not yet due, so no prompt appears.
        coolDown.setCoolDownStartTime(twoDaysAgo + 60000);
        start();
        assertNull(ShadowDialog.getLatestDialog());

        // Exactly two days back the prompt shows, and on this first showing the cancel button is
        // hidden.
        coolDown.setCoolDownStartTime(twoDaysAgo);
        start();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, first.findViewById(R.id.cancel_button).getVisibility());
        // The neutral button closes the dialog and restarts the cool-down from the current time.
        first.findViewById(R.id.neutral_button).performClick();
        idle();
        assertFalse(first.isShowing());
        assertTrue(coolDown.getCoolDownStartTime() > twoDaysAgo + 60000);

        coolDown.setCoolDownStartTime(twoDaysAgo);
        start();
        Dialog second = ShadowDialog.getLatestDialog();
        // On the second showing the cancel button is visible.
        assertEquals(View.VISIBLE, second.findViewById(R.id.cancel_button).getVisibility());
        second.findViewById(R.id.confirm_button).performClick();
        assertEquals(ReviewActivity.class.getName(), started());

        coolDown.setCoolDownStartTime(twoDaysAgo);
        start();
        // After confirm, a due cool-down shows no new dialog; the latest dialog is still the
        // second one.
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void quickSettingsOrPremiumCheckLaunchUnpaidGoesToThePurchaseScreen() {
        // The two launches are the quick-settings tile-preferences action and the check_premium
        // extra.
        for (Intent launch : new Intent[]{new Intent(TileService.ACTION_QS_TILE_PREFERENCES).setClass(app, MainActivity.class),
                new Intent(app, MainActivity.class).putExtra("check_premium", true)}) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
            // Unpaid, MainActivity finishes at once and starts the purchase screen with a
            // next_intent back to itself.
            assertTrue(controller.get().isFinishing());
            Intent purchase = nextActivity();
            assertEquals(Tutorial4PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
            Intent next = purchase.getParcelableExtra("next_intent");
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // The default of true makes a missing extra fail, so the forwarded intent must carry
            // check_premium set to false.
            assertFalse(next.getBooleanExtra("check_premium", true));
            controller.destroy();
        }
    }
}
