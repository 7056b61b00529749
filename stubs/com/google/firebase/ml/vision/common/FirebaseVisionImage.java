// Stand-in for Firebase ML Kit Vision's FirebaseVisionImage: a camera frame handed to a detector.
// It keeps the frame's size, format and rotation (read at once, since callers close the Image
// soon after); no pixels are kept, as no model here would read them.
package com.google.firebase.ml.vision.common;

import android.media.Image;

public final class FirebaseVisionImage {
    private final int width;
    private final int height;
    private final int format;
    private final int rotation;

    private FirebaseVisionImage(int width, int height, int format, int rotation) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.rotation = rotation;
    }

    /**
     * Wraps a camera frame. {@code rotation} is one of FirebaseVisionImageMetadata.ROTATION_*.
     *
     * @throws IllegalArgumentException for a null image or an unknown rotation
     */
    public static FirebaseVisionImage fromMediaImage(Image image, int rotation) {
        if (image == null) {
            throw new IllegalArgumentException("image must not be null");
        }
        if (rotation < FirebaseVisionImageMetadata.ROTATION_0 || rotation > FirebaseVisionImageMetadata.ROTATION_270) {
            throw new IllegalArgumentException("Invalid rotation: " + rotation);
        }
        return new FirebaseVisionImage(image.getWidth(), image.getHeight(), image.getFormat(), rotation);
    }

    @Override
    public String toString() {
        return "FirebaseVisionImage{" + width + "x" + height + ", format=" + format + ", rotation=" + rotation + "}";
    }
}
