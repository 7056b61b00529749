// Stand-in for the ChocoBar library (decorated snackbars): builds a real Material Snackbar with
// the given text, leading icon, action and duration, on the given view or, when only an activity
// is given, on the activity's content view (android.R.id.content).
package com.pd.chocobar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

public final class ChocoBar {
    private ChocoBar() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private View view;
        private Activity activity;
        private String text = "";
        private String actionText;
        private View.OnClickListener actionClickListener;
        private int iconRes;
        private int duration = Snackbar.LENGTH_SHORT;

        private Builder() {
        }

        /** The view to find the snackbar's parent from; takes precedence over setActivity. */
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        /** Shows on the activity's content view when no view is set. */
        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setText(String text) {
            this.text = text == null ? "" : text;
            return this;
        }

        public Builder setActionText(String actionText) {
            this.actionText = actionText;
            return this;
        }

        public Builder setActionClickListener(View.OnClickListener listener) {
            this.actionClickListener = listener;
            return this;
        }

        /** A drawable resource shown before the text; 0 for none. */
        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /** Snackbar.LENGTH_SHORT, LENGTH_LONG, LENGTH_INDEFINITE or a time in ms. */
        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * The snackbar, not yet shown.
         *
         * @throws IllegalStateException when neither a view nor an activity was given
         */
        public Snackbar build() {
            View anchor = view;
            if (anchor == null && activity != null) {
                anchor = activity.findViewById(android.R.id.content);
            }
            if (anchor == null) {
                throw new IllegalStateException("ChocoBar needs a view or an activity");
            }
            Snackbar snackbar = Snackbar.make(anchor, text, duration);
            if (actionText != null) {
                final View.OnClickListener listener = actionClickListener;
                snackbar.setAction(actionText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
            }
            if (iconRes != 0) {
                TextView messageView = findMessageView(snackbar.getView());
                if (messageView != null) {
                    Drawable icon = messageView.getContext().getDrawable(iconRes);
                    messageView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
                    messageView.setCompoundDrawablePadding(
                            (int) (12 * messageView.getResources().getDisplayMetrics().density));
                }
            }
            return snackbar;
        }

        /** The snackbar's message: its first TextView that is not the action button. */
        private static TextView findMessageView(View root) {
            if (root instanceof TextView && !(root instanceof Button)) {
                return (TextView) root;
            }
            if (root instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) root;
                for (int i = 0; i < group.getChildCount(); i++) {
                    TextView found = findMessageView(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
