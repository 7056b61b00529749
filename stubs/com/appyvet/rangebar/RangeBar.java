// Stand-in for the material-range-bar library's RangeBar: a horizontal two-thumb range view over
// evenly spaced ticks (tickStart, tickStart + tickInterval, ... up to tickEnd). It draws the track,
// the ticks, the selected stretch between the thumbs, the two thumbs and a label above each
// (the pin value, passed through the PinTextFormatter). A touch moves the nearer thumb to the
// nearest tick; the left thumb never passes the right one.
package com.appyvet.rangebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.math.BigDecimal;

public class RangeBar extends View {

    /** Told when a thumb moves to another tick. */
    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                String leftPinValue, String rightPinValue);
    }

    /** Turns a pin value into the text of its label. */
    public interface PinTextFormatter {
        String getText(String value);
    }

    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int DISABLED_ALPHA = 0x61;

    private float tickStart = 0f;
    private float tickEnd = 5f;
    private float tickInterval = 1f;
    private int leftIndex = 0;
    private int rightIndex = 5;

    private OnRangeBarChangeListener listener;
    private PinTextFormatter pinTextFormatter;
    private int dragging = NONE;

    private final float thumbRadius;
    private final float pressedThumbRadius;
    private final float labelGap;
    private final float tickRadius;
    private final float minWidth;
    private final int accentColor;
    private final int trackColor = 0xFFBDBDBD;
    private final int labelColor;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        this(context, null);
    }

    /**
     * attrs reach only the View superclass; none of the library's own XML attributes, such as tick
     * start, end, interval or colours, are read, so such settings must be made in code.
     */
    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 8 * density;
        pressedThumbRadius = 11 * density;
        labelGap = 4 * density;
        tickRadius = 1.5f * density;
        minWidth = 160 * density;

        accentColor = themeColor(context, android.R.attr.colorAccent, 0xFF009688);
        labelColor = themeColor(context, android.R.attr.textColorPrimary, Color.DKGRAY);

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(2 * density);
        activePaint.setStyle(Paint.Style.STROKE);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setStrokeWidth(4 * density);
        tickPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        setClickable(true);
        setFocusable(true);
    }

    private static int themeColor(Context context, int attr, int fallback) {
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        try {
            return a.getColor(0, fallback);
        } catch (RuntimeException e) {
            return fallback;
        } finally {
            a.recycle();
        }
    }

    // ---- ticks and pins ----

    /** Value of the first tick. Moves the thumbs to the two ends. */
    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        ticksChanged();
    }

    /** Value of the last tick (the last whole interval at or below it). Moves the thumbs to the two ends. */
    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        ticksChanged();
    }

    /** Distance between ticks; must be above 0. Moves the thumbs to the two ends. */
    public void setTickInterval(float tickInterval) {
        if (!(tickInterval > 0f)) {
            throw new IllegalArgumentException("tickInterval must be above 0: " + tickInterval);
        }
        this.tickInterval = tickInterval;
        ticksChanged();
    }

    private void ticksChanged() {
        leftIndex = 0;
        rightIndex = getTickCount() - 1;
        requestLayout();
        invalidate();
    }

    /** Number of ticks; at least 1 (while tickEnd is below tickStart there is just the start). */
    private int getTickCount() {
        if (!(tickEnd >= tickStart)) {
            return 1;
        }
        double steps = (tickEnd - tickStart) / (double) tickInterval;
        return (int) Math.floor(steps + 1e-6) + 1;
    }

    private int indexOfValue(float value) {
        int index = Math.round((value - tickStart) / tickInterval);
        return Math.max(0, Math.min(getTickCount() - 1, index));
    }

    /** The value of tick {@code index} as text, without float noise: e.g. "30", "0.3". */
    private String valueText(int index) {
        BigDecimal value = new BigDecimal(Float.toString(tickStart))
                .add(new BigDecimal(Float.toString(tickInterval)).multiply(BigDecimal.valueOf(index)));
        if (value.signum() == 0) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }

    /**
     * Puts the thumbs on the ticks nearest to the two values (clamped to the ticks; the lower value
     * goes to the left thumb). Tells the listener when a thumb moved.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        int left = indexOfValue(Math.min(leftPinValue, rightPinValue));
        int right = indexOfValue(Math.max(leftPinValue, rightPinValue));
        setIndices(left, right);
    }

    public String getLeftPinValue() {
        return valueText(leftIndex);
    }

    public String getRightPinValue() {
        return valueText(rightIndex);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    /** Formats the labels drawn above the thumbs; null shows the values as they are. */
    public void setPinTextFormatter(PinTextFormatter pinTextFormatter) {
        this.pinTextFormatter = pinTextFormatter;
        invalidate();
    }

    /** A disabled bar is drawn faded and ignores touches. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled && dragging != NONE) {
            dragging = NONE;
            setPressed(false);
        }
        invalidate();
    }

    private void setIndices(int left, int right) {
        if (left == leftIndex && right == rightIndex) {
            return;
        }
        leftIndex = left;
        rightIndex = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, getLeftPinValue(), getRightPinValue());
        }
    }

    private String labelText(int index) {
        String value = valueText(index);
        return pinTextFormatter != null ? pinTextFormatter.getText(value) : value;
    }

    // ---- geometry ----

    private float trackLeft() {
        return getPaddingLeft() + pressedThumbRadius;
    }

    private float trackRight() {
        return Math.max(trackLeft(), getWidth() - getPaddingRight() - pressedThumbRadius);
    }

    private float trackY() {
        return getHeight() - getPaddingBottom() - pressedThumbRadius;
    }

    private float xOfIndex(int index) {
        int count = getTickCount();
        if (count <= 1) {
            return trackLeft();
        }
        return trackLeft() + (trackRight() - trackLeft()) * index / (count - 1);
    }

    private int indexOfX(float x) {
        int count = getTickCount();
        float width = trackRight() - trackLeft();
        if (count <= 1 || width <= 0f) {
            return 0;
        }
        int index = Math.round((x - trackLeft()) / width * (count - 1));
        return Math.max(0, Math.min(count - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float labelHeight = fm.descent - fm.ascent;
        int wantedHeight = (int) Math.ceil(getPaddingTop() + labelHeight + labelGap
                + 2 * pressedThumbRadius + getPaddingBottom());
        int wantedWidth = (int) Math.ceil(minWidth + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(
                resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int alpha = isEnabled() ? 0xFF : DISABLED_ALPHA;
        trackPaint.setColor(trackColor);
        trackPaint.setAlpha(alpha);
        activePaint.setColor(accentColor);
        activePaint.setAlpha(alpha);
        tickPaint.setColor(trackColor);
        tickPaint.setAlpha(alpha);
        thumbPaint.setColor(accentColor);
        thumbPaint.setAlpha(alpha);
        labelPaint.setColor(labelColor);
        labelPaint.setAlpha(alpha);

        float y = trackY();
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);

        int count = getTickCount();
        if (count > 1 && (trackRight() - trackLeft()) / (count - 1) >= 6 * tickRadius) {
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(xOfIndex(i), y, tickRadius, tickPaint);
            }
        }

        float leftX = xOfIndex(leftIndex);
        float rightX = xOfIndex(rightIndex);
        canvas.drawLine(leftX, y, rightX, y, activePaint);
        canvas.drawCircle(leftX, y, dragging == LEFT ? pressedThumbRadius : thumbRadius, thumbPaint);
        canvas.drawCircle(rightX, y, dragging == RIGHT ? pressedThumbRadius : thumbRadius, thumbPaint);

        // The values are drawn as plain text above the thumbs; the library shows each value inside
        // a pin bubble over its thumb.
        float labelY = y - pressedThumbRadius - labelGap - labelPaint.getFontMetrics().descent;
        String leftLabel = labelText(leftIndex);
        if (leftIndex == rightIndex) {
            canvas.drawText(leftLabel, leftX, labelY, labelPaint);
            return;
        }
        String rightLabel = labelText(rightIndex);
        float leftHalf = labelPaint.measureText(leftLabel) / 2f;
        float rightHalf = labelPaint.measureText(rightLabel) / 2f;
        if (leftX + leftHalf + labelGap > rightX - rightHalf) {
            // The labels would overlap: one label for both, centred between the thumbs.
            canvas.drawText(leftLabel + " \u2013 " + rightLabel, (leftX + rightX) / 2f, labelY, labelPaint);
        } else {
            canvas.drawText(leftLabel, leftX, labelY, labelPaint);
            canvas.drawText(rightLabel, rightX, labelY, labelPaint);
        }
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float toLeft = Math.abs(x - xOfIndex(leftIndex));
                float toRight = Math.abs(x - xOfIndex(rightIndex));
                if (toLeft < toRight) {
                    dragging = LEFT;
                } else if (toRight < toLeft) {
                    dragging = RIGHT;
                } else {
                    // Thumbs on the same tick: the side touched decides.
                    dragging = x < xOfIndex(leftIndex) ? LEFT : RIGHT;
                }
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                moveDraggedThumb(x);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging != NONE) {
                    moveDraggedThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging != NONE) {
                    moveDraggedThumb(x);
                    dragging = NONE;
                    setPressed(false);
                    invalidate();
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                setPressed(false);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveDraggedThumb(float x) {
        int index = indexOfX(x);
        if (dragging == LEFT) {
            setIndices(Math.min(index, rightIndex), rightIndex);
        } else if (dragging == RIGHT) {
            setIndices(leftIndex, Math.max(index, leftIndex));
        }
    }
}
