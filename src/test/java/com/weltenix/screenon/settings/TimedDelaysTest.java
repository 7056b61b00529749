package com.weltenix.screenon.settings;

import static com.weltenix.screenon.settings.MainScreenRun.idle;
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

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.settings.screen.SettingsFragment;
import app.settings.screen.TimedFragment;
import app.settings2.DelayList;
import app.settings2.SensorPrefs;
import com.weltenix.screenon.settings.ui.MainActivity;

/** Job 5: the timed delays. */
@RunWith(RobolectricTestRunner.class)
public class TimedDelaysTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    /** Sets minutes and seconds in the picker and presses OK. */
    static void pick(TimedFragment timed, int minutes, int seconds) {
        timed.addButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), pickers);
        pickers.get(1).setValue(minutes);
        pickers.get(2).setValue(seconds);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void collect(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker) pickers.add((NumberPicker) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), pickers);
    }

    static View row(TimedFragment timed, int position) {
        return timed.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addSortedWithoutEmptyOrDuplicateDeleteAndToggle() {
        MainActivity activity = MainScreenRun.start();
        MainScreenRun.click((SettingsFragment) MainScreenRun.page(activity), "timed");
        TimedFragment timed = (TimedFragment) MainScreenRun.page(activity);
        assertEquals(2, timed.recyclerView.getChildCount());

        pick(timed, 0, 0);
        pick(timed, 5, 0);
        pick(timed, 1, 30);
        assertEquals(asList(90000L, 300000L, 600000L), DelayList.delays);
        assertEquals("00:01.30", ((TextView) row(timed, 0).findViewById(R.id.label)).getText().toString());
        assertEquals("[90000,300000,600000]", PreferenceManager.getDefaultSharedPreferences(activity).getString("DELAYS", ""));

        row(timed, 2).findViewById(R.id.delete).performClick();
        idle();
        assertEquals(asList(90000L, 300000L), DelayList.delays);
        assertEquals("[90000,300000]", PreferenceManager.getDefaultSharedPreferences(activity).getString("DELAYS", ""));

        // off: stored, and neither add nor delete does anything
        timed.toggleButton.performClick();
        assertFalse(SensorPrefs.getInstance(activity).getTimedEnabled());
        Dialog last = ShadowDialog.getLatestDialog();
        timed.addButton.performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
        row(timed, 0).findViewById(R.id.delete).performClick();
        assertEquals(2, DelayList.delays.size());
        timed.toggleButton.performClick();
        assertTrue(SensorPrefs.getInstance(activity).getTimedEnabled());
    }
}
