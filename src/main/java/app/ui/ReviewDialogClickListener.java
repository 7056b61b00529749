/*
 * On a click, stores true as the never-ask preference, opens ReviewActivity from the given context
 * and closes the dialog at once, without the dismiss animation used by the other click listeners.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.settings2.CoolDownPrefs;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weltenix.screenon.common.ReviewActivity;

public final class ReviewDialogClickListener implements SweetAlertDialog.OnSweetClickListener {
    public final CoolDownPrefs prefs;
    public final Context context;

    public ReviewDialogClickListener(CoolDownPrefs prefs, Context context) {this.prefs = prefs;
        this.context = context;
    }

    @Override public final void onClick(@NonNull SweetAlertDialog sweetAlertDialog) {
        prefs.setNeverAsk(Boolean.TRUE);
        context.startActivity(new Intent(context, ReviewActivity.class));
        sweetAlertDialog.dismiss();
    }
}
