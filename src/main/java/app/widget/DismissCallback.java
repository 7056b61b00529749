/*
 * Forwards a dialog's dismissal to a Runnable given at construction; with a null Runnable,
 * dismissal does nothing.
 */
package app.widget;

import android.content.DialogInterface;

import com.weltenix.screenon.widget.WidgetConfigActivity;

public class DismissCallback implements DialogInterface.OnDismissListener {
    public final Runnable onDismissAction;

    public DismissCallback(WidgetConfigActivity activity, Runnable onDismissAction) {
        this.onDismissAction = onDismissAction;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (onDismissAction != null) {
            onDismissAction.run();
        }
    }
}
