// Stand-in for android-gif-drawable's GifDrawable, whose decoder is a native library that only
// loads on Android devices. This one reads the GIF's structure in Java: the logical screen size,
// the background colour and every frame's delay (from the Graphic Control Extension blocks). It
// plays by the clock (SystemClock.uptimeMillis) from construction, looping forever, so
// getCurrentPosition moves as the real one does. It does not decode pixels: it draws a plain fill
// of the GIF's background colour (transparent when the GIF has no global colour table).
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable {
    /** Delays this short (in ms) are shown at 100 ms, as browsers do. */
    private static final int MIN_DELAY_MS = 20;
    private static final int DEFAULT_DELAY_MS = 100;

    private final int width;
    private final int height;
    private final int backgroundColor;
    private final int[] frameDelaysMs;
    private final int durationMs;
    private final long startUptimeMs;
    private final Paint paint = new Paint();

    /**
     * Reads the GIF in raw resource {@code id}.
     *
     * @throws IOException when the resource can't be read or is not a well-formed GIF
     */
    public GifDrawable(Resources res, int id) throws IOException {
        byte[] data;
        try (InputStream in = res.openRawResource(id)) {
            data = readAll(in);
        } catch (Resources.NotFoundException e) {
            throw new IOException("No raw resource 0x" + Integer.toHexString(id), e);
        }
        Parsed parsed = parse(data);
        width = parsed.width;
        height = parsed.height;
        backgroundColor = parsed.backgroundColor;
        frameDelaysMs = parsed.delays;
        int total = 0;
        for (int delay : frameDelaysMs) {
            total += delay;
        }
        durationMs = total;
        paint.setColor(backgroundColor);
        startUptimeMs = SystemClock.uptimeMillis();
    }

    /** True while the animation runs: always, for a GIF of more than one frame (it loops forever). */
    public boolean isPlaying() {
        return frameDelaysMs.length > 1;
    }

    /** Position in ms within the current loop, counted from construction. */
    public int getCurrentPosition() {
        if (durationMs <= 0 || frameDelaysMs.length <= 1) {
            return 0;
        }
        return (int) ((SystemClock.uptimeMillis() - startUptimeMs) % durationMs);
    }

    @Override
    public void draw(Canvas canvas) {
        if (Color.alpha(paint.getColor()) != 0) {
            canvas.drawRect(getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        int alpha = paint.getAlpha();
        return alpha == 0 ? PixelFormat.TRANSPARENT : alpha == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    // ---- GIF structure ----

    static final class Parsed {
        int width;
        int height;
        int backgroundColor = Color.TRANSPARENT;
        int[] delays;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Walks the GIF's blocks (GIF87a/GIF89a) for the screen size, background and frame delays. */
    static Parsed parse(byte[] data) throws IOException {
        Reader r = new Reader(data);
        String signature = new String(data, 0, Math.min(6, data.length), "US-ASCII");
        if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
            throw new IOException("Not a GIF: bad signature");
        }
        r.skip(6);
        Parsed parsed = new Parsed();
        parsed.width = r.u16();
        parsed.height = r.u16();
        int packed = r.u8();
        int backgroundIndex = r.u8();
        r.u8(); // pixel aspect ratio
        if ((packed & 0x80) != 0) {
            int entries = 1 << ((packed & 0x07) + 1);
            int tableStart = r.pos;
            r.skip(entries * 3);
            if (backgroundIndex < entries) {
                int at = tableStart + backgroundIndex * 3;
                parsed.backgroundColor = Color.rgb(data[at] & 0xFF, data[at + 1] & 0xFF, data[at + 2] & 0xFF);
            }
        }

        int[] delays = new int[16];
        int frames = 0;
        int pendingDelayMs = -1;
        while (true) {
            int block = r.u8();
            if (block == 0x3B) { // trailer
                break;
            } else if (block == 0x21) { // extension
                int label = r.u8();
                if (label == 0xF9) { // Graphic Control Extension
                    int size = r.u8();
                    int blockStart = r.pos;
                    if (size >= 4) {
                        r.u8(); // packed: disposal, user input, transparency
                        pendingDelayMs = r.u16() * 10;
                    }
                    r.pos = blockStart;
                    r.skip(size);
                }
                r.skipSubBlocks();
            } else if (block == 0x2C) { // image descriptor: one frame
                r.skip(8); // left, top, width, height
                int imagePacked = r.u8();
                if ((imagePacked & 0x80) != 0) {
                    r.skip((1 << ((imagePacked & 0x07) + 1)) * 3);
                }
                r.u8(); // LZW minimum code size
                r.skipSubBlocks();
                if (frames == delays.length) {
                    int[] bigger = new int[delays.length * 2];
                    System.arraycopy(delays, 0, bigger, 0, frames);
                    delays = bigger;
                }
                delays[frames++] = pendingDelayMs < MIN_DELAY_MS ? DEFAULT_DELAY_MS : pendingDelayMs;
                pendingDelayMs = -1;
            } else {
                throw new IOException("Malformed GIF: unknown block 0x" + Integer.toHexString(block) + " at " + (r.pos - 1));
            }
        }
        if (frames == 0) {
            throw new IOException("Malformed GIF: no frames");
        }
        parsed.delays = new int[frames];
        System.arraycopy(delays, 0, parsed.delays, 0, frames);
        return parsed;
    }

    /** Little-endian reader that fails with IOException past the end. */
    private static final class Reader {
        final byte[] data;
        int pos;

        Reader(byte[] data) {
            this.data = data;
        }

        int u8() throws IOException {
            if (pos >= data.length) {
                throw new IOException("Malformed GIF: truncated at " + pos);
            }
            return data[pos++] & 0xFF;
        }

        int u16() throws IOException {
            int low = u8();
            return low | (u8() << 8);
        }

        void skip(int n) throws IOException {
            if (n < 0 || pos + n > data.length) {
                throw new IOException("Malformed GIF: truncated at " + pos);
            }
            pos += n;
        }

        void skipSubBlocks() throws IOException {
            int size;
            while ((size = u8()) != 0) {
                skip(size);
            }
        }
    }
}
