// Stand-in for the MotionToast library (a Kotlin library of styled, animated toasts): shows the
// title and message as a plain android.widget.Toast. The title is bold and, where the toast text
// is drawn by the app (before Android 11), set in the given font. The style only names the kind of
// message; the gravity is passed to Toast.setGravity, which Android 11+ ignores for text toasts.
// Called from Java in the Kotlin way: MotionToast.Companion.createColorToast(...).
package www.sanju.motiontoast;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.widget.Toast;

public final class MotionToast {
    /** Style of an information message. */
    public static final String TOAST_INFO = "INFO";
    /** Show at the bottom of the screen. */
    public static final int GRAVITY_BOTTOM = Gravity.BOTTOM;
    /** A long showing, in ms (Toast's long length). */
    public static final long LONG_DURATION = 3500L;

    public static final Companion Companion = new Companion();

    private MotionToast() {
    }

    public static final class Companion {
        private static final long SHORT_TOAST_MS = 2000L;

        private Companion() {
        }

        /**
         * Shows "title" over "message" as a Toast: Toast.LENGTH_LONG when {@code duration} (ms) is
         * longer than a short toast, else Toast.LENGTH_SHORT. {@code font} may be null.
         */
        public void createColorToast(Activity context, String title, String message, String style,
                int gravity, long duration, Typeface font) {
            SpannableStringBuilder text = new SpannableStringBuilder();
            if (title != null && !title.isEmpty()) {
                text.append(title);
                text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (message != null && !message.isEmpty()) {
                    text.append('\n');
                }
            }
            if (message != null) {
                text.append(message);
            }
            if (font != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                text.setSpan(new TypefaceSpan(font), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            int length = duration > SHORT_TOAST_MS ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, length);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                int yOffset = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL
                        ? 0 : (int) (64 * context.getResources().getDisplayMetrics().density);
                toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, yOffset);
            }
            toast.show();
        }
    }
}
