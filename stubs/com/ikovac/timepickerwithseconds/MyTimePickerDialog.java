// Stand-in for the TimePickerWithSeconds library's MyTimePickerDialog: an AlertDialog holding a
// TimePicker (hour, minute and second pickers) with OK and Cancel buttons. OK hands the picked
// time to the OnTimeSetListener; Cancel just closes. The title shows the time being picked.
package com.ikovac.timepickerwithseconds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Locale;

public class MyTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /** Told the time picked when the user presses OK. */
    public interface OnTimeSetListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute, int seconds);
    }

    private final TimePicker timePicker;
    private final OnTimeSetListener callback;

    public MyTimePickerDialog(Context context, OnTimeSetListener callback, int hourOfDay, int minute,
            int seconds, boolean is24HourView) {
        super(context);
        this.callback = callback;

        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setCurrentSeconds(seconds);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int h, int m, int s) {
                updateTitle(h, m, s);
            }
        });
        setView(timePicker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        updateTitle(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), timePicker.getCurrentSeconds());
    }

    private void updateTitle(int hourOfDay, int minute, int seconds) {
        setTitle(String.format(Locale.US, "%02d:%02d:%02d", hourOfDay, minute, seconds));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && callback != null) {
            // Commits a value being typed into a picker before reading it.
            timePicker.clearFocus();
            callback.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute(),
                    timePicker.getCurrentSeconds());
        }
    }
}
