// Stand-in for android-gif-drawable's GifImageView: an ImageView meant to show a GifDrawable, which
// callers set with setImageDrawable (reading GIFs from XML attributes is not supported here).
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
