// Stand-in for the TimePickerWithSeconds library's TimePicker: a row of three NumberPickers for
// hours, minutes and seconds. Hours are always 0..23 (hour of day); in 12-hour mode they are
// only labelled "12 AM" .. "11 PM".
package com.ikovac.timepickerwithseconds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

public class TimePicker extends LinearLayout {
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
    private boolean is24HourView = true;
    private OnTimeChangedListener onTimeChangedListener;

    /** Told whenever one of the three pickers changes. */
    interface OnTimeChangedListener {
        /**
         * This listener interface is package-private in this stub, while the library's is public,
         * so only code in this package can implement it.
         */
        void onTimeChanged(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        hourPicker = newPicker(context, 23);
        minutePicker = newPicker(context, 59);
        secondPicker = newPicker(context, 59);
        addView(hourPicker);
        addView(separator(context));
        addView(minutePicker);
        addView(separator(context));
        addView(secondPicker);

        hourPicker.setContentDescription("Hours");
        minutePicker.setContentDescription("Minutes");
        secondPicker.setContentDescription("Seconds");
        updateHourLabels();

        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onTimeChangedListener != null) {
                    onTimeChangedListener.onTimeChanged(TimePicker.this, getCurrentHour(), getCurrentMinute(),
                            getCurrentSeconds());
                }
            }
        };
        hourPicker.setOnValueChangedListener(changeListener);
        minutePicker.setOnValueChangedListener(changeListener);
        secondPicker.setOnValueChangedListener(changeListener);
    }

    private static NumberPicker newPicker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        String[] labels = new String[max + 1];
        for (int i = 0; i <= max; i++) {
            labels[i] = String.format(Locale.US, "%02d", i);
        }
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(true);
        return picker;
    }

    private static TextView separator(Context context) {
        TextView colon = new TextView(context);
        colon.setText(":");
        colon.setTextSize(20);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        colon.setPadding(pad, 0, pad, 0);
        return colon;
    }

    private void updateHourLabels() {
        String[] labels = new String[24];
        for (int h = 0; h < 24; h++) {
            labels[h] = is24HourView
                    ? String.format(Locale.US, "%02d", h)
                    : ((h % 12 == 0) ? 12 : h % 12) + (h < 12 ? " AM" : " PM");
        }
        hourPicker.setDisplayedValues(labels);
    }

    /** Hour of day, 0..23. */
    public Integer getCurrentHour() {
        return hourPicker.getValue();
    }

    /** 0..59. */
    public Integer getCurrentMinute() {
        return minutePicker.getValue();
    }

    /** 0..59. */
    public Integer getCurrentSeconds() {
        return secondPicker.getValue();
    }

    /**
     * These setters and setIs24HourView are package-private in this stub, while the library's are
     * public, so only code in this package, such as MyTimePickerDialog, can set the time.
     */
    void setCurrentHour(int hourOfDay) {
        hourPicker.setValue(clamp(hourOfDay, 23));
    }

    void setCurrentMinute(int minute) {
        minutePicker.setValue(clamp(minute, 59));
    }

    void setCurrentSeconds(int seconds) {
        secondPicker.setValue(clamp(seconds, 59));
    }

    void setIs24HourView(boolean is24HourView) {
        if (this.is24HourView != is24HourView) {
            this.is24HourView = is24HourView;
            updateHourLabels();
        }
    }

    void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.onTimeChangedListener = listener;
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }
}
