package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import app.device.RulesChangedEvent;

/**
 * Reglas de automatización Bluetooth, persistidas en las preferencias compartidas.
 * Asocia una clave de texto con un modo de operación específico.
 */
public class BluetoothRules {

    /**
     * Modos posibles de automatización Bluetooth.
     */
    public enum BluetoothMode {
        /**
         * Stored by name in the JSON map, so renaming a constant breaks saved rules.
         */
        OFF,
        NORMAL,
        SMART;
    }

    /** Mapa de clave de regla Bluetooth a su modo de automatización. */
    public static Map<String, BluetoothMode> modes = new HashMap<>();

    /**
     * Carga las reglas Bluetooth desde las preferencias compartidas.
     *
     * @param context El contexto de la aplicación.
     */
    public static void load(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString("BLUETOOTH_RULES", "");
        Type t = new TypeToken<Map<String, BluetoothMode>>(){}.getType();
        // An absent key yields an empty string, for which Gson returns null, so fall back to an
        // empty map. The map object is replaced, not refilled.
        modes = (new Gson()).fromJson(json, t);
        if (modes == null) modes = new HashMap<>();
    }

    /**
     * Persiste las reglas Bluetooth actuales en las preferencias compartidas y
     * publica un {@link RulesChangedEvent}.
     *
     * @param context El contexto de la aplicación.
     * @param asynchronous {@code true} para guardar de forma asíncrona.
     */
    public static void save(Context context, boolean asynchronous) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        String json = (new Gson()).toJson(modes);
        editor.putString("BLUETOOTH_RULES", json);

        if (asynchronous) {
            editor.apply();
        } else {
            editor.commit();
        }

        // Posted whether the write was asynchronous or not, before an apply reaches disk.
        EventBus.getDefault().post(new RulesChangedEvent());
    }
}
