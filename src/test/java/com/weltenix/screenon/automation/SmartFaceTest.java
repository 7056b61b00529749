/*
 * Tests face detection under a smart mode. A Bluetooth device with a SMART rule puts MainService
 * into BLUETOOTH_SMART, and the service, as host, runs a FaceDetector on the shadow front camera
 * that reports looking or not looking. Before each test a front camera, camera permission, overlay
 * permission and a 30 s screen timeout are set up. After each test the service is destroyed before
 * the static reset. The tests call the detector's callbacks and listeners directly to drive it.
 */
package com.weltenix.screenon.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.ImageReader;
import android.provider.Settings;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import app.facedetect.FaceDetector;
import app.settings2.BluetoothRules;

/** Smart face. The detector runs with the service as host while a smart mode is on. */
@RunWith(RobolectricTestRunner.class)
public class SmartFaceTest {
    final BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
    /**
     * smartMode sets this field. It stays null in a test that never enters the mode, which
     * tearDown checks for.
     */
    ServiceController<MainService> service;

    @Before
    public void frontCamera() {
        // Sets up a front camera with id "1": sensor orientation 270, one frame-rate range of 15
        // to 30, and a single YUV_420_888 output size of 352 by 288.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(front);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadow.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[] {new Range<>(15, 30)});
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(352, 288)).build());
        shadowOf((CameraManager) Rig.app().getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        shadowOf(Rig.app()).grantPermissions(Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.System.putInt(Rig.app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy(); // stops the detector's capture timer
        AppState.reset();
    }

    static int camerasOpened() {
        // Reads Robolectric's private static set by reflection. Closed cameras leave the set, so
        // its size counts the open ones.
        Set<?> created = ReflectionHelpers.getStaticField(ShadowCameraManager.class, "createdCameras");
        return created.size();
    }

    /** Enters BLUETOOTH_SMART: a device whose rule is SMART connects. */
    MainService smartMode() {
        Rig.buyPremium();
        BluetoothRules.modes.put(device.getAddress(), BluetoothRules.BluetoothMode.SMART);
        BluetoothRules.save(Rig.app(), false);
        service = Rig.startService();
        Rig.broadcast(Rig.bluetooth(BluetoothDevice.ACTION_ACL_CONNECTED, device));
        assertEquals(MainService.Mode.BLUETOOTH_SMART, MainService.mode);
        return service.get();
    }

    @Test
    public void lookingKeepsTheScreenOnWhileASmartModeRuns() {
        MainService main = smartMode();
        FaceDetector detector = main.faceDetector;
        assertTrue(detector.running && detector.host == main && main.cameraReady);
        assertFalse(Rig.screenKeptOn());
        assertFalse(detector.liveMode); // battery capture mode (0): a quarter of the 30 s timeout
        assertEquals(7500, (int) detector.captureInterval);

        FaceDetector.notifyLooking(detector);
        // Looking shows a keep-screen-on window and not looking removes it, both without idling.
        assertTrue(Rig.screenKeptOn());
        FaceDetector.notifyNotLooking(detector);
        assertFalse(Rig.screenKeptOn());

        // At a 60 s timeout a quarter would be 15000 ms, which is above the 10 s cap.
        Settings.System.putInt(Rig.app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        MainService.sendUpdateFaceDetect(Rig.app()); // SmartAwakeFragment, battery mode chosen again
        // The new interval applies once this command is delivered.
        Rig.deliverNextCommand(service);
        assertEquals(10000, (int) detector.captureInterval); // a quarter, at most 10 s

        Rig.broadcast(Rig.bluetooth(BluetoothDevice.ACTION_ACL_DISCONNECTED, device));
        assertEquals(MainService.Mode.OFF, MainService.mode);
        // Leaving the mode stops the detector, and the service drops its reference to it.
        assertFalse(detector.running);
        assertNull(main.faceDetector);
    }

    @Test
    public void theCameraOpensOnceAndAnErrorPausesThenRetries() {
        MainService main = smartMode();
        // Entering the mode opens the camera exactly once.
        assertEquals(1, camerasOpened());
        FaceDetector detector = main.faceDetector;
        FaceDetector.notifyLooking(detector);
        CameraDevice first = detector.cameraDevice;

        // The callback is called directly, as the camera would call it. The detector pauses, and
        // the service no longer treats the camera as ready.
        detector.deviceCallback.onError(first, CameraDevice.StateCallback.ERROR_CAMERA_IN_USE);
        assertFalse(Rig.screenKeptOn() || main.cameraReady);
        assertTrue(detector.paused);
        // Two seconds later the detector has reopened the camera and is no longer paused.
        Rig.idleFor(2000);
        // reopened: a new device (the shadow's count of created cameras forgets closed ones)
        assertNotSame(first, detector.cameraDevice);
        assertTrue(main.cameraReady && !detector.paused);
    }

    @Test
    public void aFrameIsHeldUntilItsDetectionEndsAndAReplacedReaderIsClosed() throws Exception {
        MainService main = smartMode();
        FaceDetector detector = main.faceDetector;
        FaceDetector.notifyLooking(detector);
        ImageReader reader = detector.imageReader;
        Surface surface = reader.getSurface();
        // Posting one blank frame to the reader's surface gives onImageAvailable an image to
        // acquire.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        detector.imageListener.onImageAvailable(reader); // as the reader's own callback does
        Thread analysis = detector.analysisThread;
        // The analysis thread has ended, yet the field still points to it until work on the main
        // looper runs, and idling clears it.
        analysis.join();
        assertSame(analysis, detector.analysisThread); // detection still pending
        Rig.idle();
        assertNull(detector.analysisThread);
        assertFalse(Rig.screenKeptOn()); // no face in the frame

        // An error followed by the 2 s retry replaces the reader, and the old reader is closed.
        detector.deviceCallback.onError(detector.cameraDevice, CameraDevice.StateCallback.ERROR_CAMERA_IN_USE);
        Rig.idleFor(2000);
        assertThrows(IllegalStateException.class, reader::acquireLatestImage); // closed
        ImageReader reopened = detector.imageReader;
        // stop closes the current reader as well.
        detector.stop();
        assertThrows(IllegalStateException.class, reopened::acquireLatestImage);
    }
}
