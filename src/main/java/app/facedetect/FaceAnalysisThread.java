/*
 * Analyses one camera frame on its own thread with Firebase ML face detection and posts the
 * verdict back as a LookingRunnable or NotLookingRunnable on the given handler. The owner's
 * rotation and classifyEyes settings shape the detection. When detection completes, success or
 * failure, the frame and detector are closed and owner.analysisThread is cleared, which lets the
 * owner's image listener start the next analysis.
 */
package app.facedetect;

import android.media.Image;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;

import java.io.IOException;
import java.util.List;

public class FaceAnalysisThread extends Thread {
	public final FaceDetector owner;
	public final Image image;
	public final Handler handler;

	public FaceAnalysisThread(FaceDetector owner, Image image, Handler handler) {
		this.owner = owner;
		this.image = image;
		this.handler = handler;
	}

	@Override
	public void run() {
		// Rotation is read once here, so a later accelerometer change affects only the next frame.
		FirebaseVisionImage fbImage = FirebaseVisionImage.fromMediaImage(image,owner.rotation);

		// Faces must be at least half the image size, and the classification mode switches with
		// classifyEyes.
		FirebaseVisionFaceDetectorOptions options =
				new FirebaseVisionFaceDetectorOptions.Builder()
						.setMinFaceSize(0.5f)
						.setClassificationMode(owner.classifyEyes?FirebaseVisionFaceDetectorOptions.ACCURATE:FirebaseVisionFaceDetectorOptions.FAST)
						.build();
		FirebaseVisionFaceDetector detector = FirebaseVision.getInstance().getVisionFaceDetector(options);
		detector.detectInImage(fbImage)
				.addOnSuccessListener(
						new OnSuccessListener<List<FirebaseVisionFace>>() {
							@Override
							public void onSuccess(List<FirebaseVisionFace> faces) {
								boolean found = false;
								for (FirebaseVisionFace face : faces) {
									if(owner.classifyEyes) {
										// With eye checks on, a face is skipped only when neither
										// eye is above 0.5, so left 0.3 and right 0.7 still
										// passes.
										if (!(face.getLeftEyeOpenProbability() > 0.5f) && !(face.getRightEyeOpenProbability() > 0.5f))
											continue;
									}
									//eulerY is looking left/right
									float eulerY = Math.abs(face.getHeadEulerAngleY());
									//eulerZ is the head tilt
									float eulerZ = Math.abs(face.getHeadEulerAngleZ());
									// Only yaw decides: within 25 degrees either way counts, so
									// -20 passes and 30 fails, and the first passing face ends the
									// scan.
									if (eulerY <= 25) {
										handler.post(new LookingRunnable(FaceAnalysisThread.this));
										found = true;
										break;
									}
								}
								// An empty face list, or one where no face qualified, reports not
								// looking. A failed detection posts neither result.
								if(!found)
									handler.post(new NotLookingRunnable(FaceAnalysisThread.this));
							}
						})
				.addOnFailureListener(
						new OnFailureListener() {
							@Override
							public void onFailure(@NonNull Exception e) {
								Log.e("ramdev",Log.getStackTraceString(e));
							}
						})
				.addOnCompleteListener(
						new OnCompleteListener<List<FirebaseVisionFace>>() {
							@Override
							public void onComplete(@NonNull Task<List<FirebaseVisionFace>> task) {
								// The frame and the detector are released only once detection is done.
								image.close();
								try {
									detector.close();
								} catch (IOException e) {
									Log.e("ramdev",Log.getStackTraceString(e));
								}
								// Until this runs, the owner drops new frames instead of starting
								// another analysis.
								owner.analysisThread = null;
							}
						});
	}
}
