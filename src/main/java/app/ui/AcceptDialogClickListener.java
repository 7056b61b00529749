/*
 * Handles a dialog button click by storing true as the never-ask preference and then dismissing
 * the dialog with its dismiss animation.
 */
package app.ui;

import androidx.annotation.NonNull;

import app.settings2.CoolDownPrefs;

import cn.pedant.SweetAlert.SweetAlertDialog;

public final class AcceptDialogClickListener implements SweetAlertDialog.OnSweetClickListener {
    public final CoolDownPrefs prefs;

    public AcceptDialogClickListener(CoolDownPrefs prefs) {
        this.prefs = prefs;
    }

    @Override public final void onClick(@NonNull SweetAlertDialog sweetAlertDialog) {
        prefs.setNeverAsk(Boolean.TRUE);
        sweetAlertDialog.dismissWithAnimation();

    }
}
