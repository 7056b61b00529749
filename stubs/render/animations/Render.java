// Stand-in for the "render" animation helper library's Render: plays an AnimatorSet (from Fade,
// Slide or Zoom) with a given duration.
package render.animations;

import android.animation.AnimatorSet;
import android.content.Context;

public class Render {
    private static final long DEFAULT_DURATION = 1000L;

    private final Context context;
    private AnimatorSet animatorSet;
    private long duration = DEFAULT_DURATION;

    public Render(Context context) {
        this.context = context;
    }

    public void setAnimation(AnimatorSet animatorSet) {
        this.animatorSet = animatorSet;
    }

    /** Duration in ms of every animator of the set. */
    public void setDuration(long duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("duration must not be negative: " + duration);
        }
        this.duration = duration;
    }

    /** Starts the set, restarting it when it is already running; does nothing when none was set. */
    public void start() {
        if (animatorSet == null) {
            return;
        }
        if (animatorSet.isStarted()) {
            animatorSet.cancel();
        }
        animatorSet.setDuration(duration);
        animatorSet.start();
    }
}
