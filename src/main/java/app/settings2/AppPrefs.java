package app.settings2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import org.jraf.android.prefs.SharedPreferencesWrapper;

/**
 * Acceso lazy singleton a las preferencias compartidas predeterminadas de la aplicación.
 * Envuelve {@link SharedPreferencesWrapper} y devuelve un {@link AppPrefsEditor} al editar.
 */
public class AppPrefs extends SharedPreferencesWrapper {

    /** Instancia única del singleton. */
    public static AppPrefs instance;

    /**
     * Obtiene la instancia única de {@code AppPrefs} (patrón lazy singleton).
     *
     * @param context Contexto de la aplicación utilizado para acceder a las preferencias.
     * @return La instancia única de {@code AppPrefs}.
     */
    @NonNull
    public static AppPrefs getInstance(Context context) {
        // Only the first call's context is used. Later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            instance = new AppPrefs(sharedPreferences);
        }
        return instance;
    }

    /**
     * Public, so separate instances can still be built outside getInstance.
     */
    public AppPrefs(SharedPreferences wrapped) {
        super(wrapped);
    }

    /**
     * Devuelve un {@link AppPrefsEditor} que envuelve el editor de las preferencias.
     * Las modificaciones se aplican al llamar a {@link AppPrefsEditor#apply()} o {@link AppPrefsEditor#commit()}.
     *
     * @return Un editor para modificar preferencias.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    @NonNull
    public AppPrefsEditor edit() {
        // Each call wraps a fresh editor, so pending changes on one editor are not in another.
        return new AppPrefsEditor(super.edit());
    }

}
