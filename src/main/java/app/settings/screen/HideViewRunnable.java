/*
 * Runnable that hides the activity's sensors box with GONE, which also removes it from layout, and
 * then calls showActiveSensorViews, in that order, each time it runs.
 */
package app.settings.screen;

import android.view.View;

import com.weltenix.screenon.settings.ui.MainActivity;

public class HideViewRunnable implements Runnable {
    public final MainActivity activity;

    public HideViewRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sensorsBox.setVisibility(View.GONE);
        activity.showActiveSensorViews();
    }
}
