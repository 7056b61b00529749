// Stand-in for material-dialogs 0.9.6.0's MaterialDialog. The real library is built on the
// pre-AndroidX support library, which no registry here serves and which cannot run beside
// AndroidX. This one builds a plain android.app.AlertDialog from the Builder calls: title, icon
// (scaled down to fit maxIconSize, keeping its shape), content text and a positive button that
// closes the dialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

/**
 * Built on the platform AlertDialog, so the title, icon, message and button appear in the
 * platform's alert layout; the library's MaterialDialog is a plain Dialog that inflates its own
 * Material layout.
 */
public class MaterialDialog extends AlertDialog {

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        if (builder.titleRes != 0) {
            setTitle(context.getText(builder.titleRes));
        }
        if (builder.contentRes != 0) {
            setMessage(context.getText(builder.contentRes));
        }
        if (builder.iconRes != 0) {
            Drawable icon = context.getDrawable(builder.iconRes);
            if (icon != null) {
                setIcon(builder.maxIconSize > 0 ? fitInside(icon, builder.maxIconSize) : icon);
            }
        }
        if (builder.positiveTextRes != 0) {
            // A button with no listener closes the dialog when pressed.
            setButton(BUTTON_POSITIVE, context.getText(builder.positiveTextRes), (OnClickListener) null);
        }
    }

    /** {@code icon} at most {@code maxSize} px wide and high, keeping its aspect ratio. */
    private static Drawable fitInside(Drawable icon, int maxSize) {
        int w = icon.getIntrinsicWidth();
        int h = icon.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return new SizedDrawable(icon, maxSize, maxSize);
        }
        if (w <= maxSize && h <= maxSize) {
            return icon;
        }
        float scale = Math.min(maxSize / (float) w, maxSize / (float) h);
        return new SizedDrawable(icon, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)));
    }

    /** Draws the wrapped drawable over its bounds, reporting the given intrinsic size. */
    private static final class SizedDrawable extends InsetDrawable {
        private final int width;
        private final int height;

        SizedDrawable(Drawable drawable, int width, int height) {
            super(drawable, 0);
            this.width = width;
            this.height = height;
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }
    }

    public static class Builder {
        private final Context context;
        private int titleRes;
        private int iconRes;
        private int maxIconSize = -1;
        private int contentRes;
        private int positiveTextRes;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context must not be null");
            }
            this.context = context;
        }

        public Builder title(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder iconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /** Largest icon width and height, in px. */
        public Builder maxIconSize(int maxIconSize) {
            this.maxIconSize = maxIconSize;
            return this;
        }

        public Builder content(int contentRes) {
            this.contentRes = contentRes;
            return this;
        }

        public Builder positiveText(int positiveTextRes) {
            this.positiveTextRes = positiveTextRes;
            return this;
        }

        /** Builds the dialog and shows it. */
        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
