package app.settings2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import org.jraf.android.prefs.SharedPreferencesWrapper;

/**
 * Acceso lazy singleton a las preferencias de tiempo de enfriamiento.
 * Envuelve {@link SharedPreferencesWrapper} ofreciendo métodos tipados para cada
 * clave, con getters con valor por defecto y setters que crean un editor interno.
 * Los setters aplican los cambios de forma asíncrona ({@code apply}) y retornan
 * la misma instancia para permitir encadenamiento de llamadas.
 */
public class CoolDownPrefs extends SharedPreferencesWrapper {

    /** Instancia única del singleton. */
    public static CoolDownPrefs instance;

    /**
     * Obtiene la instancia única de {@code CoolDownPrefs} (patrón lazy singleton).
     *
     * @param context Contexto de la aplicación utilizado para acceder a las preferencias.
     * @return La instancia única de {@code CoolDownPrefs}.
     */
    @NonNull
    public static CoolDownPrefs getInstance(Context context) {
        // Only the first call's context is used. Later calls return the cached instance.
        if (instance == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            instance = new CoolDownPrefs(sharedPreferences);
        }
        return instance;
    }

    public CoolDownPrefs(SharedPreferences wrapped) {
        super(wrapped);
    }

    /**
     * Devuelve un {@link CoolDownPrefsEditor} que envuelve el editor de las preferencias.
     * Las modificaciones se aplican al llamar a {@link CoolDownPrefsEditor#apply()} o {@link CoolDownPrefsEditor#commit()}.
     *
     * @return Un editor para modificar preferencias.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    @NonNull
    public CoolDownPrefsEditor edit() {
        // Each call wraps a fresh editor, so pending edits are not shared.
        return new CoolDownPrefsEditor(super.edit());
    }

    /**
     * Obtiene la marca de tiempo del inicio del período de enfriamiento.
     *
     * @return Marca de tiempo, o {@code defaultCoolDownStartTime} si no hay valor guardado.
     */
    public Long getCoolDownStartTime() {
        // Absent returns 0L, the same as a stored 0, so the two cannot be told apart.
        if (!contains("coolDownStartTime")) return CoolDownDefaults.defaultCoolDownStartTime;
        // The value must have been stored with putLong. A key saved as an int makes getLong throw
        // ClassCastException.
        return getLong("coolDownStartTime", 0);
    }

    /**
     * Establece la marca de tiempo de inicio del período de enfriamiento de forma asíncrona.
     *
     * @param value Marca de tiempo; {@code null} para eliminar la clave.
     * @return La misma instancia de {@code CoolDownPrefs} para encadenar llamadas.
     */
    public CoolDownPrefs setCoolDownStartTime(Long value) {
        CoolDownPrefsEditor edit = edit();
        // Null removes the key, so getCoolDownStartTime goes back to 0.
        if (value == null) {
            edit.remove("coolDownStartTime");
        } else {
            edit.putLong("coolDownStartTime", value);
        }
        // apply makes the new value visible in memory at once, and the disk write happens later.
        edit.apply();
        return this;
    }

    /**
     * Establece la preferencia {@code neverAsk} de forma asíncrona.
     *
     * @param value Nuevo valor; {@code null} para eliminar la clave.
     * @return La misma instancia de {@code CoolDownPrefs} para encadenar llamadas.
     */
    public CoolDownPrefs setNeverAsk(Boolean value) {
        CoolDownPrefsEditor edit = edit();
        // Null removes neverAsk rather than storing false.
        if (value == null) {
            edit.remove("neverAsk");
        } else {
            edit.putBoolean("neverAsk", value);
        }
        edit.apply();
        return this;
    }
}
