// Stand-in for the "render" animation helper library's Fade: AnimatorSets that fade a view in or
// out by its alpha.
package render.animations;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class Fade {
    private Fade() {
    }

    /** Alpha 0 to 1. */
    public static AnimatorSet In(View view) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f));
        return set;
    }

    /** Alpha 1 to 0. */
    public static AnimatorSet Out(View view) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f));
        return set;
    }
}
