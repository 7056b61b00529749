// Stand-in for the "render" animation helper library's Slide: an AnimatorSet that slides a view
// down into place from above its parent's top edge while fading it in.
package render.animations;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

public final class Slide {
    private Slide() {
    }

    /**
     * Slides the view down from just above its parent's top (translationY from -(top + height)
     * to 0) and fades it in. The distance is read on every frame, so the set may be built before
     * the view is laid out.
     */
    public static AnimatorSet InDown(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, SLIDE_IN_DOWN, 0f, 1f),
                ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f));
        return set;
    }

    /** Progress 0..1 of a slide from above the parent's top into place. */
    private static final Property<View, Float> SLIDE_IN_DOWN = new Property<View, Float>(Float.class, "slideInDown") {
        @Override
        public Float get(View view) {
            float distance = view.getTop() + view.getHeight();
            return distance == 0f ? 1f : 1f + view.getTranslationY() / distance;
        }

        @Override
        public void set(View view, Float progress) {
            float distance = view.getTop() + view.getHeight();
            view.setTranslationY(-distance * (1f - progress));
        }
    };
}
