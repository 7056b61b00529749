/*
 * Posted by FaceAnalysisThread so the detector records looking and tells the host on change.
 */
package app.facedetect;

public class LookingRunnable implements Runnable {
	public final FaceAnalysisThread thread;

	public LookingRunnable(FaceAnalysisThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		FaceDetector.notifyLooking(thread.owner);
	}
}
