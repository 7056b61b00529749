// Stand-in for Firebase ML Kit Vision's FirebaseVisionImageMetadata: the rotation constants an
// image is tagged with (how far the frame must be turned clockwise to stand upright).
package com.google.firebase.ml.vision.common;

public final class FirebaseVisionImageMetadata {
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private FirebaseVisionImageMetadata() {
    }
}
