// Stand-in for the "render" animation helper library's Zoom: AnimatorSets that grow a view in from
// small while fading it in, or shrink it away while fading it out.
package render.animations;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class Zoom {
    private static final float SMALL = 0.3f;

    private Zoom() {
    }

    /** Scale 0.3 to 1 and alpha 0 to 1, together. */
    public static AnimatorSet In(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, SMALL, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, SMALL, 1f),
                ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f));
        return set;
    }

    /** Scale 1 to 0.3 and alpha 1 to 0, together. */
    public static AnimatorSet Out(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, SMALL),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, SMALL),
                ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f));
        return set;
    }
}
