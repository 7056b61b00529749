package app.settings.chooser;

import android.view.View;

import app.settings2.AppAutomation;

import com.weltenix.screenon.R;

/**
 * Advances a rule to its next mode on tap and saves it. Moving to SMART also checks the camera
 * permission.
 */
public class AppModeClickListener implements View.OnClickListener {

    public final AppsAdapter adapter;
    public final AppsAdapter.AppViewHolder holder;
    public final AppAutomation.AppRule rule;

    public AppModeClickListener(AppsAdapter adapter, AppsAdapter.AppViewHolder holder, AppAutomation.AppRule rule) {
        this.adapter = adapter;
        this.holder = holder;
        this.rule = rule;
    }

    @Override
    public void onClick(View v) {
        // A disabled list changes no rule, so the icon stays as it is.
        if (adapter.listener != null && !((AppsFragment) adapter.listener).enabled) return;

        // Show the icon of the mode that follows the current one
        // Ordinal 0 and any unmatched ordinal show the eye icon. This mapping must match the one
        // in AppsAdapter.
        int res = R.drawable.ic_eye_black_32dp;
        switch (rule.getMode().ordinal()) {
            case 1:
                res = R.drawable.facedetect_icon;
                break;
            case 2:
                res = R.drawable.ic_disabled;
                break;
        }
        holder.modeIcon.setImageResource(res);

        if (adapter.listener != null) {
            AppsFragment listener = (AppsFragment) adapter.listener;

            // The icon above was picked from getMode() on the same, still unchanged mode, so it
            // shows the value stored here.
            rule.mode = rule.getMode();

            // The snackbar call dismisses itself when the camera permission is already granted.
            if (rule.mode == AppAutomation.AppRuleMode.SMART) {
                listener.showPermissionSnackbar();
            }

            AppAutomation.save(listener.getContext(), true);
        }
    }
}
