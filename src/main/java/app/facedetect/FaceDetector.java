/*
 * Drives front-camera attention detection for a MainService host. start registers the
 * accelerometer and opens the camera. When the device opens, it either runs a repeating preview
 * session (live mode) or schedules CaptureSessionTask on a Timer so one frame is taken per
 * interval. Frames reach imageReader, where imageListener throttles them and hands at most one at
 * a time to FaceAnalysisThread. Its results return through notifyLooking and notifyNotLooking,
 * which call the host only when the state changes. Accelerometer readings keep rotation current
 * for analysis, and camera errors or disconnects tear the camera down and reopen it two seconds
 * later through CameraRestartTask.
 */
package app.facedetect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.settings2.PrefDefaults;
import app.settings2.SensorPrefs;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.util.Arrays;
import java.util.Date;
import java.util.Timer;

public class FaceDetector implements SensorEventListener {
	public final Context context;
	public final SensorPrefs prefs;
	public final SensorManager sensorManager;
	public final Sensor accelerometer;
	public final CameraManager cameraManager;
	/**
	 * Milliseconds between single-frame captures outside live mode, set by configureFromSettings
	 * and raised to at least 2000 when the timer is scheduled.
	 */
	public Integer captureInterval;
	public Timer captureTimer;
	public ImageReader imageReader;
	public CameraCaptureSession captureSession;
	public CameraDevice cameraDevice;
	public boolean running=false;
	public boolean classifyEyes=false;
	public Boolean looking=null; //null means unknown
	/**
	 * Last bucketed accelerometer angle, -1 when the device lies flat. Rotation is recomputed only
	 * when this changes.
	 */
	public int lastAngle =0;
	/**
	 * ML Kit rotation constant from computeRotation, read by each FaceAnalysisThread.
	 */
	public int rotation =0;

	/**
	 * Static, so it is shared by every detector. chooseOutputSize depends on findFrontCameraId
	 * having filled it first.
	 */
	public static String cachedCameraId;

	/**
	 * Non-null while a frame is being analysed. FaceAnalysisThread clears it on completion.
	 */
	public Thread analysisThread;
	public FaceDetectorHost host;
	/**
	 * -1 means no frame has been accepted since start.
	 */
	public long lastCaptureTime=-1;
	public boolean liveMode=false;

	public Handler handler;
	/**
	 * Set when the camera is lost while running, so the pause toast shows once and onOpened shows
	 * a resumed toast.
	 */
	public boolean paused=false;
	public boolean cameraOpen=false;
	/**
	 * onDisconnected ignores disconnects within 500 ms of this time.
	 */
	public long openedTime=0;

	/**
	 * Only its pixel count, 90000, is used, by chooseOutputSize.
	 */
	public final static Size targetSize = new Size(300, 300);

	/**
	 * Guards captureSession between the session callbacks and closeSession.
	 */
	public Object sessionLock=new Object();

	public FaceDetector(Context context)
	{
		this.context = context;
		prefs = SensorPrefs.getInstance(context);
		handler = new Handler();
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
	}

	/**
	 * Picks live mode and the capture interval from preferences, then restarts the detector with
	 * the current host.
	 */
	public void configureFromSettings()
	{
		// capture mode 0 derives the interval from the screen timeout
		if(prefs.getCameraCaptureMode()==0)
		{
			int timeout=0;
			try {
				// Example: a 30000 ms screen timeout gives 7500 ms captures, and 60000 gives
				// 15000, capped to 10000. 6000 gives 1500, which is under 2000, so live mode is
				// used instead.
				timeout=android.provider.Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
				if(timeout<10)
					timeout=10;
				int targetInterval=Math.min(Math.round(timeout / 4f), 10000);
				if(targetInterval>=2000)
				{
					captureInterval=targetInterval;
					liveMode=false;
				}else
					liveMode=true;
			} catch (Settings.SettingNotFoundException e) {
				// Without the system setting, the detector falls back to 3000 ms single captures.
				captureInterval=3000;
				liveMode=false;
			}
		}else
		{
			// capture mode 3 is live mode
			liveMode= prefs.getCameraCaptureMode()==3;
			// Modes other than 0 take the stored interval when present, else the default, even in
			// live mode.
			captureInterval=prefs.contains("face_capture_interval")?prefs.getInt("face_capture_interval",0): PrefDefaults.defaultFaceCaptureInterval;
		}
		Log.i("ramdev666","mIsLive="+liveMode+", mCaptureInterval="+captureInterval);
		// stop clears running, so start proceeds. Passing false avoids calling back into this
		// method.
		stop();
		start(host,false);
	}

	/**
	 * State is reset on every call, but when already running only the host and the sensor
	 * registration change.
	 */
	public synchronized void start(FaceDetectorHost host,boolean configure)
	{
		Log.d("ramdev666","start face detector");
		if(sensorManager!=null)
		{
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		looking=null;
		cameraOpen=false;
		paused=false;
		lastCaptureTime=-1;
		this.host = host;
		if(running)
			return;

		running=true;
		// configureFromSettings itself stops and restarts, ending in openCamera.
		if(configure)
			configureFromSettings();
		else
			openCamera();
	}

	public void stop()
	{
		synchronized (this) {
			running = false;
			if (captureTimer != null) {
				captureTimer.purge();
				captureTimer.cancel();
			}
			// The session is closed before the device it belongs to. The cameraDevice reference is
			// kept after closing.
			closeSession();
			if (cameraDevice != null) {
				cameraDevice.close();
			}
			if (imageReader != null) {
				imageReader.close();
				imageReader = null;
			}
			if (availabilityCallback != null) {
				cameraManager.unregisterAvailabilityCallback(availabilityCallback);
				availabilityCallback = null;
			}
			if (sensorManager != null) {
				sensorManager.unregisterListener(this);
			}
		}
	}

	/**
	 * Permission is checked after the id lookup, and the lookup fills cachedCameraId, which
	 * chooseOutputSize needs.
	 */
	public void openCamera()
	{
		Log.d("ramdev666","readyCamera");
		try {
			String frontCameraId =findFrontCameraId(cameraManager);
			int permissionCheck = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED)
				return;

			Size selectedSize= chooseOutputSize();
			Log.d("ramdev666","Open camera");
			// With a null handler the callbacks run on this thread's looper, so onOpened cannot
			// run before the reader below exists.
			cameraManager.openCamera(frontCameraId, deviceCallback, null);
			Log.d("ramdev666","Creating imageReader");
			// Holds up to 30 images. acquireLatestImage drops the older ones. A restart replaces
			// the previous reader, which is closed first.
			if (imageReader != null)
				imageReader.close();
			imageReader = ImageReader.newInstance(selectedSize.getWidth(), selectedSize.getHeight(), ImageFormat.YUV_420_888, 30);
			imageReader.setOnImageAvailableListener(imageListener, null);
			Log.d("ramdev666","imageReader created");
		} catch (CameraAccessException e) {
			Log.e("ramdev666", Log.getStackTraceString(e));
		}
	}

	/**
	 * Gets the id of the front facing camera from the camera manager
	 */
	public static String findFrontCameraId(CameraManager manager) {
		// Only a found front camera is cached. When there is none or access fails, null is
		// returned and the next call searches again.
		if(cachedCameraId!=null)
			return cachedCameraId;
		try {
			for (String cameraId : manager.getCameraIdList()) {
				CameraCharacteristics cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
				int lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
				if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
					cachedCameraId = cameraId;
					return cameraId;
				}
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Closes the cameras capture session
	 */
	public final void closeSession() {
		synchronized (sessionLock) {
			if (captureSession != null)
			{
				// Any failure while stopping is printed, and the reference is still cleared.
				try {
					captureSession.abortCaptures();
					captureSession.stopRepeating();
					captureSession.close();
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				captureSession = null;
			}
		}
	}

	public ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
		@Override
		public void onImageAvailable(ImageReader reader) {
			Log.e("ramdev666", "onImageAvailable");
			Image image = reader.acquireLatestImage();
			if(image!=null)
			{
				// analyze at most one image per 500 ms and one at a time
				if(lastCaptureTime==-1 || new Date().getTime()- lastCaptureTime>500) {
					lastCaptureTime = new Date().getTime();
					if(analysisThread==null) {
						analysisThread = new FaceAnalysisThread(FaceDetector.this,image,new Handler());
						analysisThread.start();
					}else
						image.close();
				}else
					image.close();

				// Outside live mode each timer tick should yield one frame, so the session is
				// closed right after it.
				if(!liveMode)
				{
					closeSession();
				}
			}else
				Log.e("ramdev666","image=null");
		}
	};

	public CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {

		@Override
		public void onDisconnected(@NonNull CameraDevice cameraDevice) {
			cameraOpen=false;
			Log.w("ramdev666","CameraDevice.StateCallback onDisconnected "+cameraDevice.getId());
			long timeDiff=new Date().getTime()-openedTime;
			// A disconnect within 500 ms of opening is ignored without a restart.
			if(timeDiff<500) {
				return;
			}
			if(running) {
				if (!paused) {
					paused = true;
					Toast.makeText(context, R.string.facedetect_pause, Toast.LENGTH_SHORT).show();
				}
				restartCamera(FaceDetector.this);
			}
		}

		private void onErrorImpl(CameraDevice cameraDevice, String errorMsg)
		{
			Log.e("ramdev666","CameraDevice.StateCallback onError "+errorMsg);
		}

		@Override
		public void onError(@NonNull CameraDevice device, int error) {
			onErrorImpl(device,error+"");
			// Camera-in-use errors are treated as temporary: the host is told and the camera is
			// retried. Any other error shows an error toast and stops detection.
			if(error!=CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE&&error!=CameraDevice.StateCallback.ERROR_CAMERA_IN_USE) {
				Toast.makeText(context, R.string.facedetect_error, Toast.LENGTH_SHORT).show();
				stop();
			}else
			{
				cameraOpen=false;
				if(host!=null) {
					// Set directly, so notifyNotLooking's host call is skipped and onCameraError
					// is used instead.
					looking = false;
					((MainService) host).onCameraError();
				}
				if(running) {
					if (!paused) {
						paused = true;
						Toast.makeText(context, R.string.facedetect_pause, Toast.LENGTH_SHORT).show();
					}
					restartCamera(FaceDetector.this);
				}
			}
		}

		@Override
		public void onOpened(@NonNull CameraDevice device) {
			cameraOpen=true;
			openedTime=new Date().getTime();
			Log.d("ramdev666","CameraDevice.StateCallback onOpened "+device.getId());

			cameraDevice = device;
			if(paused)
			{
				Toast.makeText(context,R.string.facedetect_resumed, Toast.LENGTH_SHORT).show();
			}
			paused=false;
			actOnReadyCameraDevice();
			if(host!=null)
			{
				((MainService) host).onCameraReady();
			}
		}
	};

	/**
	 * Live mode opens one session whose onReady starts a repeating request. Otherwise a new Timer
	 * replaces any old one and fires immediately, then every interval, so 1500 becomes 2000 ms.
	 */
	private void actOnReadyCameraDevice() {
		try {
			Log.d("ramdev666", "actOnReadyCameraDevice");
			Handler handler=new Handler();
			if (liveMode) {
				cameraDevice.createCaptureSession(Arrays.asList(imageReader.getSurface()), sessionCallback, null);
			} else {
				if (captureTimer != null) {
					captureTimer.purge();
					captureTimer.cancel();
				}
				if (captureInterval <= 2000)
					captureInterval = 2000;
				captureTimer = new Timer();
				captureTimer.scheduleAtFixedRate(new CaptureSessionTask(this,handler), 0, captureInterval);
			}
		} catch (CameraAccessException e) {
			Log.e("ramdev666",e.getMessage());
		}
	}

	public CameraCaptureSession.StateCallback sessionCallback=new CameraCaptureSession.StateCallback(){
		public boolean released=false;
		@Override
		public void onConfigured(@NonNull CameraCaptureSession session) {
			Log.i("ramdev666","camera session - onConfigured");
		}

		@Override
		public void onConfigureFailed(@NonNull CameraCaptureSession session) {
			Log.i("ramdev666","camera session - onConfigureFailed");
		}

		@Override
		public void onReady(CameraCaptureSession session) {
			if(released)
				return;
			// Holding the lock keeps closeSession from clearing the session while the repeating
			// request is set.
			synchronized (sessionLock) {
				captureSession = session;
				try {
					session.setRepeatingRequest(createCaptureRequest(), null, null);
				}catch (Exception e)
				{
					Log.e("ramdev666", e.getMessage());
				}
			}
		}

		@Override
		public void onClosed(@NonNull CameraCaptureSession session) {
			super.onClosed(session);
			Log.i("ramdev666","camera session - onClosed");
		}
	};

	/**
	 * Uses the preview template aimed at the reader's surface. Returns null on camera access
	 * failure.
	 */
	public CaptureRequest createCaptureRequest()
	{
		Log.i("ramdev666","createCaptureRequest");

		try {
			CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			CameraManager cManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
			CameraCharacteristics characteristics = cManager.getCameraCharacteristics(findFrontCameraId(cManager));
			Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
			// use the first supported auto-exposure FPS range
			builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRanges[0]);
			builder.addTarget(imageReader.getSurface());

			return builder.build();

		} catch (CameraAccessException e) {
			Log.e("ramdev666", e.getMessage());
		}
		return null;
	}

	public CameraCaptureSession.StateCallback captureCallback = new CameraCaptureSession.StateCallback(){

		@Override
		public void onConfigured(CameraCaptureSession session)
		{

		}

		@Override
		public void onConfigureFailed(@NonNull CameraCaptureSession session) {

		}

		@Override
		public void onReady(CameraCaptureSession session) {
			synchronized (sessionLock) {

				// Stored so the next tick or stop can close it. Each single-shot session issues
				// exactly one capture.
				captureSession = session;
			}
			try {
				Handler handler=new Handler();
				session.capture(createCaptureRequest(), new CameraCaptureSession.CaptureCallback() {
					@Override
					public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
						super.onCaptureCompleted(session, request, result);
					}
				}, handler);
			} catch (IllegalStateException ex)
			{
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	public interface FaceDetectorHost
	{
	}

	public static final SparseIntArray orientationMap = new SparseIntArray();

	public final int computeRotation(int deviceRotation) throws CameraAccessException {
		int deviceDegrees = orientationMap.get(deviceRotation);

		// Get the camera sensor orientation.
		CameraManager cManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
		int sensorOrientation = cManager.getCameraCharacteristics(findFrontCameraId(cManager)).get(CameraCharacteristics.SENSOR_ORIENTATION);

		// Compute the final rotation based on device degrees and sensor orientation.
		int rotationCompensation = (deviceDegrees + sensorOrientation + 270) % 360;

		// Map the angle to an ML Kit rotation constant.
		int result;
		switch (rotationCompensation) {
			case 0:
				result = FirebaseVisionImageMetadata.ROTATION_0;
				break;
			case 90:
				result = FirebaseVisionImageMetadata.ROTATION_90;
				break;
			case 180:
				result = FirebaseVisionImageMetadata.ROTATION_180;
				break;
			case 270:
				result = FirebaseVisionImageMetadata.ROTATION_270;
				break;
			default:
				result = FirebaseVisionImageMetadata.ROTATION_0;
				Log.e("ramdev666", "Bad rotation value: " + rotationCompensation);
		}
		return result;
	}


	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float vec[] = event.values;
			float ax = -vec[0];
			float ay = -vec[1];
			float az = -vec[2];

			int angle=-1;
			// The device counts as flat when the squared vertical reading exceeds four times the
			// squared in-plane readings. The angle then stays -1 and maps to ROTATION_0.
			if ( 4*(ay*ay + ax*ax) >= az*az ) // skip when the device lies too flat to tell
			{
				// Compute the orientation
				int orientationDegrees = Math.round( (float) Math.atan2 (-ay, ax)*(float) (180/Math.PI) );
				// Example: held upright, ax≈0 and ay≈-9.8, so atan2 gives 90 and the angle is 0.
				angle = 90-orientationDegrees;

				while ( angle >= 360)
					angle -= 360;
				while (angle < 0)
					angle+=360;
			}
			if(angle!= lastAngle)
			{
				lastAngle = angle;
				int deviceRotation=Surface.ROTATION_0;
				// Bands: 240-300 is ROTATION_270, 160-210 is ROTATION_180, and 60-120 is
				// ROTATION_90. Angles in the gaps or within 30 degrees of 0 give ROTATION_0.
				if((angle> 30)&&(angle< 330))
				{
					if((angle<=300)&&(angle>=240))
						deviceRotation = Surface.ROTATION_270;
					else if((angle<=210)&&(angle>=160))
						deviceRotation = Surface.ROTATION_180;
					else if((angle<=120)&&(angle>=60))
						deviceRotation = Surface.ROTATION_90;
				}
				try {
					rotation = computeRotation(deviceRotation);
				} catch (CameraAccessException e) {
					//ignore
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public CameraManager.AvailabilityCallback availabilityCallback;

	public static void notifyLooking(FaceDetector detector)
	{
		Log.i("ramdev666","onLooking");
		// The host hears only transitions, from unknown or not looking to looking.
		if(detector.looking==null||!detector.looking) {
			detector.looking = true;
			if(detector.host!=null)
			((MainService)detector.host).onLooking();
		}
	}

	public static void notifyNotLooking(FaceDetector detector)
	{
		Log.i("ramdev666","onNotLooking");
		// The host hears only transitions, from unknown or looking to not looking.
		if(detector.looking==null||detector.looking) {
			detector.looking = false;
			if(detector.host!=null)
				((MainService)detector.host).onStopLooking();
		}
	}

	/**
	 * Tears down the timer, session and device now. After 2000 ms CameraRestartTask reopens the
	 * camera only if the detector is still running and the camera is closed.
	 */
	public static void restartCamera(FaceDetector detector)
	{
		if(detector.captureTimer!=null) {
			detector.captureTimer.purge();
			detector.captureTimer.cancel();
		}
		detector.closeSession();
		if(detector.cameraDevice!=null)
			detector.cameraDevice.close();
		detector.handler.postDelayed(new CameraRestartTask(detector),2000); //wait two seconds before reopening the camera
	}

	public final Size chooseOutputSize() throws CameraAccessException {

		CameraCharacteristics characteristics
				= cameraManager.getCameraCharacteristics(cachedCameraId);
		Size bestSize=null;
		StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		int minDistance=Integer.MAX_VALUE;
		// pick the size whose pixel count is closest to the target size
		for(Size s :map.getOutputSizes(ImageFormat.YUV_420_888))
		{
			// Example: 320x240 is 13200 pixels off and 352x288 is 11376 off, so 352x288 wins. On a
			// tie the first size listed stays.
			int distance=Math.abs((s.getHeight()*s.getWidth())-(targetSize.getHeight()*targetSize.getWidth()));
			if(distance<minDistance)
			{
				minDistance=distance;
				bestSize=s;
			}
		}

		Log.i("ramdev666","mostSimilar="+bestSize);
		return bestSize;
	}

	static {
		// Degrees per display rotation, as used by computeRotation.
		orientationMap.append(Surface.ROTATION_0, 90);
		orientationMap.append(Surface.ROTATION_90, 0);
		orientationMap.append(Surface.ROTATION_180, 270);
		orientationMap.append(Surface.ROTATION_270, 180);
	}
}
