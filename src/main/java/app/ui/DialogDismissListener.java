/*
 * When a dialog is dismissed, stores the current epoch time in milliseconds as the cool-down
 * start, then runs the optional extra action if one was given.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.annotation.Nullable;

import app.settings2.CoolDownPrefs;

import java.util.Date;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final CoolDownPrefs prefs;
    public final Runnable onDismissAction;

    public DialogDismissListener(CoolDownPrefs prefs, @Nullable Runnable onDismissAction) {
        this.prefs = prefs;
        this.onDismissAction = onDismissAction;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        prefs.setCoolDownStartTime(new Date().getTime());
        if (onDismissAction != null) {
            onDismissAction.run();
        }
    }
}
