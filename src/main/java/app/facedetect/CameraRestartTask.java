/*
 * Reopens the detector's camera when posted, but only while detection runs and no camera is open.
 */
package app.facedetect;

public class CameraRestartTask implements Runnable {
	public final FaceDetector owner;
	public CameraRestartTask(FaceDetector owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if(owner.running&&!owner.cameraOpen)
			owner.openCamera();
	}
}
