/*
 * Fills its whole canvas with a repeating two-colour checker pattern. The constructor paints one
 * tile twice the square size, with color1 on the top-left and bottom-right quarters and color2 on
 * the other two. It then installs that tile as a repeating BitmapShader on the paint field, which
 * draw, setAlpha and setColorFilter all use.
 */
package app.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class StripeDrawable extends Drawable {
    public int size;
    public int color1;
    public int color2;
    /**
     * Holds the tile shader; the constructor's local paint of the same name is used only to paint
     * the tile.
     */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StripeDrawable(StripeStyle style) {
        size = style.size;
        color1 = style.color1;
        color2 = style.color2;

        Bitmap bm = Bitmap.createBitmap(size * 2, size * 2, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        Canvas canv = new Canvas(bm);
        Rect rect = new Rect(0, 0, size, size);
        paint.setColor(color1);
        canv.drawRect(rect, paint);

        // With size 40, the color1 squares are (0,0)-(40,40) and then (40,40)-(80,80); the offsets
        // below give (0,40)-(40,80) and (40,0)-(80,40) for color2.
        rect.offset(size, size);
        canv.drawRect(rect, paint);

        paint.setColor(color2);
        rect.offset(-size, 0);
        canv.drawRect(rect, paint);

        rect.offset(size, -size);
        canv.drawRect(rect, paint);

        this.paint.setShader(new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        // drawPaint fills the canvas clip rather than getBounds, and the repeating pattern is
        // anchored at the canvas origin.
        canvas.drawPaint(paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Opaque stripes turn translucent with an alpha under 255.
        return paint.getAlpha() < 255 ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }

    /**
     * Default tile settings; the fields are mutable, so callers can change them before building
     * the drawable.
     */
    public static final class StripeStyle {
        public int size = 40;
        public int color1 = 0xFFC2C2C2;
        public int color2 = 0xFFF3F3F3;
    }
}
