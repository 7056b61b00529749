// Stand-in for the jraf "prefs" library's EditorWrapper: a SharedPreferences.Editor that hands
// every call to the Editor it wraps. The put/remove/clear calls return this wrapper, so chained
// calls stay on it.
package org.jraf.android.prefs;

import android.content.SharedPreferences;

import java.util.Set;

public class EditorWrapper implements SharedPreferences.Editor {
    private final SharedPreferences.Editor wrapped;

    public EditorWrapper(SharedPreferences.Editor wrapped) {
        if (wrapped == null) {
            throw new IllegalArgumentException("wrapped must not be null");
        }
        this.wrapped = wrapped;
    }

    @Override
    public EditorWrapper putString(String key, String value) {
        wrapped.putString(key, value);
        return this;
    }

    @Override
    public EditorWrapper putStringSet(String key, Set<String> values) {
        wrapped.putStringSet(key, values);
        return this;
    }

    @Override
    public EditorWrapper putInt(String key, int value) {
        wrapped.putInt(key, value);
        return this;
    }

    @Override
    public EditorWrapper putLong(String key, long value) {
        wrapped.putLong(key, value);
        return this;
    }

    @Override
    public EditorWrapper putFloat(String key, float value) {
        wrapped.putFloat(key, value);
        return this;
    }

    @Override
    public EditorWrapper putBoolean(String key, boolean value) {
        wrapped.putBoolean(key, value);
        return this;
    }

    @Override
    public EditorWrapper remove(String key) {
        wrapped.remove(key);
        return this;
    }

    @Override
    public EditorWrapper clear() {
        wrapped.clear();
        return this;
    }

    @Override
    public boolean commit() {
        return wrapped.commit();
    }

    @Override
    public void apply() {
        wrapped.apply();
    }
}
