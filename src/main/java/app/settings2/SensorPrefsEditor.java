package app.settings2;

import android.content.SharedPreferences;

import org.jraf.android.prefs.EditorWrapper;

/**
 * Editor especializado para {@link SensorPrefs} que envuelve {@link android.content.SharedPreferences.Editor}.
 * Las modificaciones se aplican cuando se llama explícitamente a {@code apply()} o {@code commit()}.
 */
public class SensorPrefsEditor extends EditorWrapper {

    /**
     * Wraps the given editor. Its changes stay pending until apply or commit is called.
     */
    public SensorPrefsEditor(SharedPreferences.Editor wrapped) {
        super(wrapped);
    }
}
