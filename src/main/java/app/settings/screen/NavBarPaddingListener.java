/*
 * Global-layout listener that, on every layout pass, sets the main view's bottom padding from the
 * window root view's bottom padding and keeps its other three paddings.
 */
package app.settings.screen;

import android.view.View;
import android.view.ViewTreeObserver;

import app.device.DeviceUtils;

import com.weltenix.screenon.settings.ui.MainActivity;

public class NavBarPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;

    public NavBarPaddingListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        View rootView = activity.getWindow().getDecorView().getRootView();
        // Root padding converted from px to dp (densityDpi / 160). At 420 dpi, 126 px is 48 dp,
        // over 40, so the pad is 0; 42 px is 16 dp, giving 5 dp; 10 dp or less gives 15 dp.
        float bottomPadding = rootView.getPaddingBottom() / (activity.getResources().getDisplayMetrics().densityDpi / 160f);
        int pad;
        if (bottomPadding > 40) {
            pad = 0;
        } else if (bottomPadding > 10) {
            pad = (int) DeviceUtils.dpToPx(5, activity);
        } else {
            pad = (int) DeviceUtils.dpToPx(15, activity);
        }
        activity.mainView.setPadding(activity.mainView.getPaddingLeft(), activity.mainView.getPaddingTop(), activity.mainView.getPaddingRight(), pad);
    }
}
