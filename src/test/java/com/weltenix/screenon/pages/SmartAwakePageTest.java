/*
 * Tests the smart-awake page for paid and unpaid users. For a paid user, the camera permission
 * screen is replayed twice through PageOpener.answer: cancelled, then granted. The on/off switch
 * is then checked against a real MainService, whose static mode follows the commands the page
 * sends. The capture-mode buttons store a value and send a face-detect update, and the info
 * buttons open an explanation dialog. An unpaid user sees a marked title, and the switch opens the
 * purchase screen and stays off.
 */
package com.weltenix.screenon.pages;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.weltenix.screenon.*;
import com.weltenix.screenon.permissions.PermissionRequestActivity;
import com.weltenix.screenon.settings.ui.MainActivity;
import com.weltenix.screenon.tutorial.Tutorial4PurchaseActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import app.settings.screen.SettingsFragment;
import app.settings2.SensorPrefs;
import app.ui.smartawake.SmartAwakeFragment;

/** Smart awake, reached through the "smart" row after the camera permission. */
@RunWith(RobolectricTestRunner.class)
public class SmartAwakePageTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    @Test
    public void paidSmartToggleCaptureModesAndInfo() throws Exception {
        MainActivity main = PageOpener.main(true);
        SensorPrefs prefs = SensorPrefs.getInstance(main);
        PageOpener.click(main, "smart");
        // Cancelling the camera permission screen leaves the user on the settings list.
        assertEquals(PermissionRequestActivity.class.getName(), PageOpener.answer(main, true));
        assertTrue(PageOpener.page(main) instanceof SettingsFragment);
        PageOpener.click(main, "smart");
        // The second time, the permission is granted before the result is delivered, so the smart
        // page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PageOpener.answer(main, false);
        SmartAwakeFragment page = (SmartAwakeFragment) PageOpener.page(main);
        View view = page.getView();
        // A paid user's title has no trailing marker character.
        assertFalse(page.titleView2.getText().toString().endsWith("\uD83D\uDD12"));
        // The capture settings stay hidden while smart awake is off.
        assertEquals(View.GONE, view.findViewById(R.id.settings).getVisibility());

        view.findViewById(R.id.on_off).performClick();
        assertTrue(prefs.getSmartOn());
        assertEquals(View.VISIBLE, view.findViewById(R.id.settings).getVisibility());
        // Turning it on also shows the settings block and a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A real MainService started with the toggle command sets the static mode to NORMAL.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class,
                new Intent(main, MainService.class).setAction("command_start_toggle")).create().startCommand(0, 1);
        assertEquals(MainService.Mode.NORMAL, MainService.mode);
        PageOpener.commands();
        view.findViewById(R.id.on_off).performClick();
        assertFalse(prefs.getSmartOn());
        // Turning off sends command_cancel_current_node. Feeding that intent to the same service
        // moves it to OFF.
        Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("command_cancel_current_node", cancel.getAction());
        service.withIntent(cancel).startCommand(0, 2);
        assertEquals(MainService.Mode.OFF, MainService.mode);

        // The performance button stores 3 and the battery button stores 0, and each sends one
        // face-detect update.
        view.findViewById(R.id.performance_mode).performClick();
        assertEquals(3, (int) prefs.getCameraCaptureMode());
        view.findViewById(R.id.battery_mode).performClick();
        assertEquals(0, (int) prefs.getCameraCaptureMode());
        assertEquals(asList("command_update_face_detect", "command_update_face_detect"), PageOpener.commands());

        view.findViewById(R.id.info_performance).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.facedetect_mode_performance), shadowOf(info).getTitle().toString());
        assertEquals(main.getString(R.string.facedetect_mode_performance_info), shadowOf(info).getMessage().toString());
    }

    @Test
    public void unpaidPageIsLockedAndToggleOpensThePurchaseScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = PageOpener.main(false);
        SmartAwakeFragment page = (SmartAwakeFragment) PageOpener.click(main, "smart");
        // An unpaid user's title ends with a space and the marker character.
        assertTrue(page.titleView2.getText().toString().endsWith(" \uD83D\uDD12"));
        // For an unpaid user the switch opens the purchase screen, stays off and keeps the
        // settings hidden.
        page.getView().findViewById(R.id.on_off).performClick();
        assertEquals(Tutorial4PurchaseActivity.class.getName(), PageOpener.next(main));
        assertFalse(SensorPrefs.getInstance(main).getSmartOn());
        assertEquals(View.GONE, page.getView().findViewById(R.id.settings).getVisibility());
    }
}
