// Stand-in for Firebase ML Kit Vision's FirebaseVisionFace: one face a detector found, with its
// eye-open probabilities and head angles. The stand-in detector has no model and finds none.
package com.google.firebase.ml.vision.face;

public final class FirebaseVisionFace {
    /** A probability that was not computed. */
    static final float UNCOMPUTED_PROBABILITY = -1f;

    private final float leftEyeOpenProbability;
    private final float rightEyeOpenProbability;
    private final float headEulerAngleY;
    private final float headEulerAngleZ;

    FirebaseVisionFace(float leftEyeOpenProbability, float rightEyeOpenProbability,
            float headEulerAngleY, float headEulerAngleZ) {
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.headEulerAngleY = headEulerAngleY;
        this.headEulerAngleZ = headEulerAngleZ;
    }

    /** 0..1, or -1 when not computed. */
    public float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    /** 0..1, or -1 when not computed. */
    public float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    /** Degrees the head is turned left or right. */
    public float getHeadEulerAngleY() {
        return headEulerAngleY;
    }

    /** Degrees the head is tilted sideways. */
    public float getHeadEulerAngleZ() {
        return headEulerAngleZ;
    }
}
