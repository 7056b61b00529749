/*
 * Click handler that only closes the dialog with its dismiss animation and changes no preferences.
 */
package app.ui;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;

public final class DismissDialogClickListener implements SweetAlertDialog.OnSweetClickListener {
    @Override public final void onClick(@NonNull SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismissWithAnimation();

    }
}
