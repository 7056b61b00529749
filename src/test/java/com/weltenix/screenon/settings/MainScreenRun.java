package com.weltenix.screenon.settings;

import static org.robolectric.Shadows.shadowOf;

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

import com.weltenix.screenon.R;
import com.weltenix.screenon.settings.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.settings2.SensorPrefs;

/** Drives MainActivity the way a user reaches it: started as SplashActivity starts it, rows tapped in their list. */
final class MainScreenRun {
    static MainActivity start(Intent intent) {
        SensorPrefs.getInstance(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorialFinished", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_splash", true));
    }

    static void idle() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    static Fragment page(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    /** The row of a preference, scrolled into view. */
    static View row(PreferenceFragmentCompat fragment, String key) {
        RecyclerView list = fragment.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(PreferenceFragmentCompat fragment, String key) {
        row(fragment, key).performClick();
        idle();
    }

    /** Drags a SeekBarPreference's bar to value and lets go. */
    static void slide(PreferenceFragmentCompat fragment, String key, int value) {
        SeekBar bar = row(fragment, key).findViewById(R.id.seekbar);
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

    /** A finger lifted over the row: what reaches a disabled row's list. */
    static void tap(PreferenceFragmentCompat fragment, String key) {
        View row = row(fragment, key);
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        RecyclerView list = fragment.getListView();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }

    static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
}
