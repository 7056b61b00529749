/*
 * Timer task that, on each tick while the detector is running, opens a fresh capture session on
 * the image reader's surface. The detector's captureCallback then issues one capture on that
 * session. Failures are only logged.
 */
package app.facedetect;

import android.os.Handler;
import android.util.Log;

import java.util.Arrays;
import java.util.TimerTask;

public class CaptureSessionTask extends TimerTask {
	public final FaceDetector owner;
	public final Handler handler;

	public CaptureSessionTask(FaceDetector owner, Handler handler) {
		this.owner = owner;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			if(owner.running) {
				Log.i("ramdev666", "cameraDevice.createCaptureSession " + owner.captureInterval);
				owner.cameraDevice.createCaptureSession(Arrays.asList(owner.imageReader.getSurface()), owner.captureCallback, handler);
			}
		} catch (Exception e) {
			Log.e("ramdev",Log.getStackTraceString(e));
		}
	}
}
