/*
 * Posted by FaceAnalysisThread so the detector records not looking and tells the host on change.
 */
package app.facedetect;

public class NotLookingRunnable implements Runnable {
	public final FaceAnalysisThread thread;

	public NotLookingRunnable(FaceAnalysisThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		FaceDetector.notifyNotLooking(thread.owner);
	}
}
