package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lista de tiempos de espera configurados.
 * Los valores se almacenan en milisegundos y se ordenan de menor a mayor al agregarlos.
 */
public class DelayList {

    /** Lista ordenada de duraciones de espera en milisegundos. */
    public static List<Long> delays = new ArrayList<>();

    /**
     * Agrega un nuevo tiempo de espera a la lista a partir de horas, minutos y segundos.
     * Solo se agrega si el valor no existe ya en la lista.
     *
     * @param hours Número de horas del tiempo de espera.
     * @param minutes Número de minutos del tiempo de espera.
     * @param seconds Número de segundos del tiempo de espera.
     * @return La posición del nuevo elemento en la lista ordenada, o {@code -1} si ya existía.
     */
    public static int addDelay(int hours, int minutes, int seconds) {
        // Example: 1 h 2 min 3 s gives 3,600,000 + 120,000 + 3,000 = 3,723,000 ms.
        long delay = hours * 60 * 60 * 1000;
        delay += minutes * 60 * 1000;
        delay += seconds * 1000;
        // Duplicates are rejected before insertion, so the list keeps unique values.
        if (delays.contains(delay)) return -1;
        delays.add(delay);
        // Sorting after each add keeps the list ascending. The returned index is the value's place
        // after sorting.
        Collections.sort(delays);
        return delays.indexOf(delay);
    }

    /**
     * Carga la lista de tiempos de espera desde las preferencias compartidas.
     * Si no existen valores previos, inicializa la lista con 5 y 10 minutos por defecto.
     *
     * @param context El contexto de la aplicación.
     */
    public static void load(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The sentinel "no" marks a key never saved, distinct from a saved empty list.
        String json = prefs.getString("DELAYS", "no");
        if(json.equals("no")) {
            // Adding 10 minutes before 5 still yields [300000, 600000] because addDelay sorts.
            addDelay(0, 10, 0);
            addDelay(0, 5, 0);
        } else {
            Type t = new TypeToken<List<Long>>(){}.getType();
            // A saved list is used as stored. It is not re-sorted or deduplicated on load, and it
            // may be empty.
            delays = (new Gson()).fromJson(json, t);
            if (delays == null) delays = new ArrayList<>();
        }
    }

    /**
     * Persiste la lista de tiempos de espera actual en las preferencias compartidas.
     * Permite elegir entre guardado asíncrono con {@code apply()} o síncrono con {@code commit()}.
     *
     * @param context El contexto de la aplicación.
     * @param asynchronous {@code true} para guardar de forma asíncrona.
     */
    public static void save(Context context, boolean asynchronous) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        String json = (new Gson()).toJson(delays);
        editor.putString("DELAYS", json);

        if (asynchronous) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
