// Stand-in for Firebase ML Kit Vision's on-device face detector. The ML model is not available
// here, so detection cannot see anything: detectInImage completes successfully (through the real
// play-services-tasks, Tasks.forResult) with an empty list, i.e. no faces found.
package com.google.firebase.ml.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseVisionFaceDetector implements Closeable {
    private final FirebaseVisionFaceDetectorOptions options;

    /** Called by FirebaseVision.getVisionFaceDetector. */
    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
        this.options = options != null ? options : new FirebaseVisionFaceDetectorOptions.Builder().build();
    }

    /** A task already completed successfully with no faces (there is no model to find any). */
    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        if (image == null) {
            return Tasks.forException(new IllegalArgumentException("image must not be null"));
        }
        return Tasks.forResult(new ArrayList<FirebaseVisionFace>());
    }

    /** No model is held, so there is nothing to release. */
    @Override
    public void close() throws IOException {
    }
}
