/*
 * Drives the timed-delays settings page under Robolectric: it opens the page from the main screen,
 * adds delays through the add button's number-picker dialog, deletes one from its row, and
 * switches the feature off and on. Each step is checked against the in-memory DelayList.delays,
 * the text of a row's label and the string stored under "DELAYS" in the default shared
 * preferences. The helpers work in sequence: pick clicks add, finds the dialog's pickers through
 * collect, sets them and presses OK, and row reads a laid-out RecyclerView holder by adapter
 * position.
 */
package com.weltenix.screenon.settings;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.settings.screen.SettingsFragment;
import app.settings.screen.TimedFragment;
import app.settings2.DelayList;
import app.settings2.SensorPrefs;

/** The timed delays. */
public class TimedDelaysTest extends MainScreenRun {
    /**
     * Depth-first walk that appends every NumberPicker under view in layout order. A picker's own
     * children are not searched, and a view that is neither a picker nor a group adds nothing.
     */
    static void collect(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker) pickers.add((NumberPicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), pickers);
    }

    /** Taps add, sets minutes and seconds in the picker and presses OK. */
    static void pick(TimedFragment timed, int minutes, int seconds) {
        timed.addButton.performClick();
        // The dialog is taken as the latest one ShadowDialog recorded, so this relies on the add
        // click having just opened an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), pickers);
        // Pickers 1 and 2, in collect's order, take minutes and seconds, and the first picker
        // found keeps its value; for example, pick(timed, 1, 30) asks for 1 min 30 s, which is
        // 90000 ms.
        pickers.get(1).setValue(minutes);
        pickers.get(2).setValue(seconds);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static View row(TimedFragment timed, int position) {
        // findViewHolderForAdapterPosition gives null for a position that has no laid-out holder,
        // so only rows on screen can be reached this way.
        return timed.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    String saved() {
        // Gives the empty string while nothing is stored under "DELAYS"; otherwise it gives the
        // text the app wrote, such as "[90000,300000,600000]".
        return PreferenceManager.getDefaultSharedPreferences(app).getString("DELAYS", "");
    }

    @Test
    public void addSortedWithoutEmptyOrDuplicateDeleteAndToggle() {
        MainActivity activity = start();
        click((SettingsFragment) page(activity), "timed");
        TimedFragment timed = (TimedFragment) page(activity);
        // There are two rows before any pick, and three picks end with three delays, so only one
        // pick is kept: per the test's name, 0:00 is dropped as empty and another pick repeats a
        // delay already there.
        assertEquals(2, timed.recyclerView.getChildCount());

        pick(timed, 0, 0);
        pick(timed, 5, 0);
        pick(timed, 1, 30);
        // Kept sorted ascending in milliseconds: 1:30 is 90000 and 5:00 is 300000.
        assertEquals(asList(90000L, 300000L, 600000L), DelayList.delays);
        // Row 0 holds the smallest delay, 90000 ms, shown as minutes then seconds: "00:01.30".
        assertEquals("00:01.30", ((TextView) row(timed, 0).findViewById(R.id.label)).getText().toString());
        assertEquals("[90000,300000,600000]", saved());

        // the row pushed down by the new delay deletes its own delay
        row(timed, 2).findViewById(R.id.delete).performClick();
        idle();
        assertEquals("[90000,300000]", saved());

        // off: stored, and neither add nor delete does anything
        timed.toggleButton.performClick();
        assertFalse(SensorPrefs.getInstance(app).getTimedEnabled());
        Dialog last = ShadowDialog.getLatestDialog();
        timed.addButton.performClick();
        // The same latest dialog as before the click shows that add opened no new dialog while
        // off.
        assertSame(last, ShadowDialog.getLatestDialog());
        row(timed, 0).findViewById(R.id.delete).performClick();
        assertEquals(2, DelayList.delays.size());
        // Switched back on so the stored flag is shown to follow the toggle both ways.
        timed.toggleButton.performClick();
        assertTrue(SensorPrefs.getInstance(app).getTimedEnabled());
    }
}
