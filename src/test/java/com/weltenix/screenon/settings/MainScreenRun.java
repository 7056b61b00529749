/*
 * Helpers for the settings tests, which run on Robolectric's paused main looper. Every action is
 * followed by idle(), which moves fake time forward two seconds so that transitions and posted
 * work settle before the next assertion. Rows are found by preference key through the list
 * adapter, scrolled into view, and then clicked, touched, dragged or picked from a dialog. The
 * started-activity and started-service helpers pop from the app's queues, so each call consumes
 * one intent.
 */
package com.weltenix.screenon.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.settings2.SensorPrefs;

/**
 * Base of the settings tests: starts MainActivity as SplashActivity does once the tutorial is
 * finished and works its rows as a finger would. Resets the app's static state after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MainScreenRun {
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetAppState() {
        AppState.reset();
    }

    MainActivity start(Intent intent) {
        // commit writes synchronously, so the flag is stored before the activity reads it during
        // setup.
        SensorPrefs.getInstance(app).edit().putBoolean("tutorialFinished", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    MainActivity start() {
        return start(new Intent(app, MainActivity.class).putExtra("extra_splash", true));
    }

    static void idle() {
        // Runs every main-looper task that falls due within the next two seconds of fake time, not
        // only those already due.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** The row of a preference, scrolled into view. */
    static View row(PreferenceFragmentCompat fragment, String key) {
        RecyclerView list = fragment.getListView();
        // The adapter maps a key to its adapter position, so a row can be found even when it is
        // off-screen.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // The row gets a view holder only after scrolling and a layout pass; without them
        // findViewHolderForAdapterPosition returns null for rows below the visible area.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(PreferenceFragmentCompat fragment, String key) {
        row(fragment, key).performClick();
        idle();
    }

    /** A finger lifted over the row: what a disabled row's list still gets. */
    static void tap(PreferenceFragmentCompat fragment, String key) {
        View row = row(fragment, key);
        // The touch lands at x 10 and at the row's vertical middle in list coordinates. Both
        // events share the same down time and the up comes 50 ms later, so the pair reads as a
        // short tap.
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        fragment.getListView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        fragment.getListView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }

    /** Drags a SeekBarPreference's bar to value and lets go. */
    static void slide(PreferenceFragmentCompat fragment, String key, int value) {
        SeekBar bar = row(fragment, key).findViewById(R.id.seekbar);
        // The bar's listener is called by hand around setProgress so the preference sees a
        // complete drag. Progress counts from the preference's minimum: with min 1 and value 5 the
        // bar is set to 4.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(value - ((SeekBarPreference) fragment.findPreference(key)).getMin());
        listener.onStopTrackingTouch(bar);
        idle();
    }

    /** Opens a ListPreference's dialog and picks the entry at index. */
    static void choose(PreferenceFragmentCompat fragment, String key, int index) {
        click(fragment, key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        idle();
    }

    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The class, or else the address, of the next activity started. */
    String started() {
        Intent intent = nextActivity();
        // Explicit intents yield their class name, while implicit ones such as links fall back to
        // their data string. An intent must have been queued.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    String nextServiceAction() {
        return shadowOf(app).getNextStartedService().getAction();
    }
}
