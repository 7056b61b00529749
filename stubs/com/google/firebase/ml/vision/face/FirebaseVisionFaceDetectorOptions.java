// Stand-in for Firebase ML Kit Vision's FirebaseVisionFaceDetectorOptions: the settings a face
// detector is built with (smallest face size as a fraction of the image width, and the mode).
package com.google.firebase.ml.vision.face;

public final class FirebaseVisionFaceDetectorOptions {
    /** Favour speed. */
    public static final int FAST = 1;
    /** Favour accuracy. */
    public static final int ACCURATE = 2;

    private final float minFaceSize;
    private final int classificationMode;

    private FirebaseVisionFaceDetectorOptions(float minFaceSize, int classificationMode) {
        this.minFaceSize = minFaceSize;
        this.classificationMode = classificationMode;
    }

    float getMinFaceSize() {
        return minFaceSize;
    }

    int getClassificationMode() {
        return classificationMode;
    }

    @Override
    public String toString() {
        return "FaceDetectorOptions{minFaceSize=" + minFaceSize + ", classificationMode=" + classificationMode + "}";
    }

    public static class Builder {
        private float minFaceSize = 0.1f;
        private int classificationMode = 1;

        public Builder() {
        }

        /** The smallest face to find, as a fraction (0..1) of the image width. */
        public Builder setMinFaceSize(float minFaceSize) {
            if (minFaceSize < 0f || minFaceSize > 1f) {
                throw new IllegalArgumentException("minFaceSize must be between 0 and 1: " + minFaceSize);
            }
            this.minFaceSize = minFaceSize;
            return this;
        }

        /**
         * Stores any int unchecked; in the real options FAST and ACCURATE are performance modes
         * for setPerformanceMode, while setClassificationMode takes NO_CLASSIFICATIONS or
         * ALL_CLASSIFICATIONS.
         */
        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions(minFaceSize, classificationMode);
        }
    }
}
