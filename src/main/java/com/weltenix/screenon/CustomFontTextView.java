/*
 * Text view whose typeface can come from an asset path, and which can underline its text and
 * render it as HTML, all set from XML attributes. The text field keeps the raw text that getText
 * returns, while the display shows the parsed HTML when allowHtml is on. The constructor reads the
 * attributes only after the superclass has applied the XML text, so it sets that text again to
 * parse it.
 */
package com.weltenix.screenon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;


public class CustomFontTextView extends AppCompatTextView {
    public String fontPath;
    public boolean underline = false;
    public boolean allowHtml = false;
    /**
     * This field has no initializer, so the value written by setText during the superclass
     * constructor survives. The initializers of underline and allowHtml run afterwards and reset
     * them to false.
     */
    public CharSequence text;

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.CustomFontTextView, 0, 0);
        try {
            fontPath = a.getString(R.styleable.CustomFontTextView_fontPath);
            underline = a.getBoolean(R.styleable.CustomFontTextView_underline, false);
            allowHtml = a.getBoolean(R.styleable.CustomFontTextView_allowHtml, false);
            // allowHtml was still false when the superclass constructor set the text, so text
            // holds the unparsed markup here.
            if (allowHtml && text != null) {
                // setText below parses the markup, once.
                setText(text);
            }
            if (!TextUtils.isEmpty(fontPath)) {
                // A missing asset throws, and the catch below only logs it, leaving the default
                // typeface.
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
                setTypeface(tf);
            }
            if (underline) setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // recycle runs even after a failure, which returns the pooled TypedArray.
            a.recycle();
        }
    }

    public String getFontPath() {
        return fontPath;
    }

    /**
     * An empty or null path restores the default typeface. The layout is requested again because
     * glyph widths change.
     */
    public void setFontPath(String path) {
        fontPath = path;
        if (TextUtils.isEmpty(fontPath)) {
            setTypeface(null);
        } else {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            setTypeface(tf);
        }
        invalidate();
        requestLayout();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        this.text = text;
        if (allowHtml && text != null) {
            final String str = text.toString();
            // COMPACT mode separates block elements with a single newline.
            super.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(str), type);
        } else super.setText(text, type);
        // In the layout editor the font is applied again on every text change.
        if (isInEditMode() && fontPath != null) {
            setFontPath(fontPath);
        }
    }

    @Override
    public CharSequence getText() {
        // When HTML is on, this returns the raw markup, not the spans shown. It falls back to the
        // displayed text only when nothing was stored.
        if (allowHtml && text == null) return super.getText();
        return text;
    }
}
