package com.weltenix.screenon.settings;

import static com.weltenix.screenon.settings.MainScreenRun.click;
import static com.weltenix.screenon.settings.MainScreenRun.idle;
import static com.weltenix.screenon.settings.MainScreenRun.nextActivity;
import static com.weltenix.screenon.settings.MainScreenRun.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.service.quicksettings.TileService;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.common.ReviewActivity;
import com.weltenix.screenon.permissions.OverPermissionActivity;
import com.weltenix.screenon.settings.ui.MainActivity;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSettings;

import app.settings.screen.MovementFragment;
import app.settings.screen.ProximityFragment;
import app.settings.screen.ProximityTuningFragment;
import app.settings.screen.SettingsFragment;
import app.settings2.CoolDownPrefs;
import app.settings2.SensorPrefs;

/** Job 3: the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));

    @After
    public void tearDown() {
        AppState.reset();
    }

    void send(int type, float... values) {
        Sensor sensor = app.getSystemService(SensorManager.class).getDefaultSensor(type);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    int iconRes(MainActivity activity) {
        return shadowOf(activity.tileImage.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void statusIconPageStackAndSensorBox() {
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY})
            sensors.addSensor(ShadowSensor.newInstance(type));
        MainActivity activity = MainScreenRun.start();
        SettingsFragment root = (SettingsFragment) page(activity);

        // the icon shows OFF and has faded in
        assertEquals(R.drawable.off, iconRes(activity));
        assertEquals(255, activity.tileImage.getImageAlpha());
        assertEquals(1f, activity.tileImage.getAlpha(), 0);

        activity.tileImage.performClick();
        assertEquals(OverPermissionActivity.class.getName(), nextActivity().getComponent().getClassName());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).clearStartedServices();
        activity.tileImage.performClick();
        Intent toggle = MainScreenRun.nextService();
        assertEquals("command_start_toggle", toggle.getAction());
        Robolectric.buildService(MainService.class, toggle).create().startCommand(0, 1);
        idle();
        assertEquals(MainService.Mode.NORMAL, MainService.mode);
        assertEquals(R.drawable.auto_normal, iconRes(activity));

        // movement page: only the tilt row, with its live reading and calibration
        click(root, "movement");
        assertTrue(page(activity) instanceof MovementFragment);
        assertEquals(View.VISIBLE, activity.sensorsBox.getVisibility());
        assertEquals(View.VISIBLE, activity.tiltSensorView.getVisibility());
        assertEquals(View.GONE, activity.lightSensorView.getVisibility());
        assertEquals(View.GONE, activity.proximitySensorView.getVisibility());
        send(Sensor.TYPE_ACCELEROMETER, 0f, 4.9f, 8.487f);
        assertEquals(activity.getString(R.string.tilt_angle, 30), activity.tiltReading.getText().toString());
        activity.calibrateTiltButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(-30, (int) SensorPrefs.getInstance(app).getTiltCalibration());

        // back rebuilds the root page and the box goes away
        activity.onBackPressed();
        idle();
        assertTrue(page(activity) instanceof SettingsFragment);
        assertEquals(1, activity.fragmentStack.size());
        assertEquals(View.GONE, activity.sensorsBox.getVisibility());

        // tuning page: light and proximity rows, no tilt row
        click((SettingsFragment) page(activity), "proximity");
        click((ProximityFragment) page(activity), "advanced");
        assertTrue(page(activity) instanceof ProximityTuningFragment);
        assertEquals(View.GONE, activity.tiltSensorView.getVisibility());
        assertEquals(View.VISIBLE, activity.lightSensorView.getVisibility());
        assertEquals(View.VISIBLE, activity.proximitySensorView.getVisibility());
        send(Sensor.TYPE_PROXIMITY, 0f);
        assertEquals(activity.getString(R.string.proximity_reading, 0f, activity.getString(R.string.covered)),
                activity.proximityReading.getText().toString());
        assertEquals(3, activity.fragmentStack.size());
    }

    @Test
    public void ratingPromptAfterTwoDaysOffersNeverFromTheSecondShowing() {
        CoolDownPrefs coolDown = CoolDownPrefs.getInstance(app);
        long twoDays = 2L * 24 * 60 * 60 * 1000;
        coolDown.setCoolDownStartTime(System.currentTimeMillis() - twoDays + 60000);
        MainScreenRun.start();
        assertNull(ShadowDialog.getLatestDialog());

        coolDown.setCoolDownStartTime(System.currentTimeMillis() - twoDays);
        MainScreenRun.start();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, first.findViewById(R.id.cancel_button).getVisibility());
        first.findViewById(R.id.neutral_button).performClick();
        idle();
        assertFalse(first.isShowing());
        assertTrue(coolDown.getCoolDownStartTime() > System.currentTimeMillis() - 60000);

        coolDown.setCoolDownStartTime(System.currentTimeMillis() - twoDays);
        MainScreenRun.start();
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, second.findViewById(R.id.cancel_button).getVisibility());
        second.findViewById(R.id.confirm_button).performClick();
        assertEquals(ReviewActivity.class.getName(), nextActivity().getComponent().getClassName());

        coolDown.setCoolDownStartTime(System.currentTimeMillis() - twoDays);
        MainScreenRun.start();
        assertSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void quickSettingsOrPremiumCheckLaunchWithoutPremiumGoesToThePurchaseScreen() {
        Intent[] launches = {new Intent(TileService.ACTION_QS_TILE_PREFERENCES).setClass(app, MainActivity.class),
                new Intent(app, MainActivity.class).putExtra("check_premium", true)};
        for (Intent launch : launches) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
            assertTrue(controller.get().isFinishing());
            Intent purchase = nextActivity();
            assertEquals(Tutorial4PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
            Intent next = purchase.getParcelableExtra("next_intent");
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertFalse(next.getBooleanExtra("check_premium", true));
            controller.destroy();
        }
    }
}
