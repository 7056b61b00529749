package app.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

import app.device.RulesChangedEvent;

/**
 * Reglas de automatización por aplicación, persistidas en las preferencias compartidas.
 */
public class AppAutomation {

    /**
     * Modo de automatización configurado para una aplicación.
     */
    public enum AppRuleMode {
        /**
         * Stored by name in the JSON, so renaming a constant breaks rules already saved.
         */
        NORMAL,
        SMART,
        DISABLE;
    }

    /**
     * Regla de automatización que asocia un paquete de aplicación con un modo específico.
     */
    public static class AppRule {
        /** Nombre del paquete de la aplicación objetivo. */
        public String packageName;
        /** Modo de automatización a aplicar para esta app. */
        public AppRuleMode mode;
        /** Etiqueta legible de la aplicación. */
        public String label;
        /** Ícono de la aplicación (no se serializa en JSON). */
        public transient Drawable icon;

        /**
         * Obtiene el modo efectivo de la regla: {@link AppRuleMode#NORMAL} se traduce en
         * {@link AppRuleMode#SMART}; cualquier otro modo en {@link AppRuleMode#NORMAL}.
         *
         * @return El modo de automatización efectivo.
         */
        public AppRuleMode getMode() {
            // The effective mode differs from the stored one. A stored NORMAL yields SMART, and
            // SMART or DISABLE yield NORMAL. Code that reads mode directly sees the stored value.
            // A null mode throws NullPointerException in the switch.
            return switch (mode) {
                case NORMAL -> AppRuleMode.SMART;
                case SMART -> AppRuleMode.NORMAL;
                case DISABLE -> AppRuleMode.NORMAL;
                default -> AppRuleMode.NORMAL;
            };
        }

        /**
         * Crea una nueva regla de aplicación con modo inicial {@link AppRuleMode#NORMAL}.
         *
         * @param packageName Nombre del paquete de la app.
         * @param label Etiqueta legible de la app.
         * @param icon Ícono de la app.
         */
        public AppRule(String packageName, String label, Drawable icon) {
            this.packageName = packageName;
            // New rules always start as NORMAL, which getMode reports as SMART.
            mode = AppRuleMode.NORMAL;
            this.label = label;
            this.icon = icon;
        }
    }

    /** Lista en memoria de todas las reglas de aplicación configuradas. */
    public static List<AppRule> rules = new ArrayList<>();

    /**
     * Busca la regla correspondiente a un paquete de aplicación específico.
     *
     * @param packageName Nombre del paquete a buscar.
     * @return La {@link AppRule} correspondiente, o {@code null} si no existe.
     */
    public static AppRule findRule(String packageName) {
        // Null or empty names return null without scanning. With duplicate entries, the first
        // match wins.
        if (!TextUtils.isEmpty(packageName)) {
            for (AppRule rule : rules) {
                if (rule.packageName.equals(packageName)) return rule;
            }
        }
        return null;
    }

    /**
     * Obtiene el conjunto de nombres de paquetes de todas las reglas configuradas.
     *
     * @return Conjunto ordenado de nombres de paquetes con regla.
     */
    public static Set<String> packageNames() {
        // TreeSet sorts the names and drops duplicates.
        Set<String> result = new TreeSet<>();
        for (AppRule rule : rules) {
            result.add(rule.packageName);
        }
        return result;
    }

    /**
     * Carga las reglas de automatización desde las preferencias compartidas y enriquece
     * cada regla con su ícono correspondiente desde el {@link android.content.pm.PackageManager}.
     *
     * @param context El contexto de la aplicación.
     */
    public static void load(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString("AUTOMATION_RULES", "");
        Type t = new TypeToken<List<AppRule>>(){}.getType();
        // A missing key gives an empty string, for which Gson returns null, so fall back to an
        // empty list. This replaces the list object, so references held to the old list go stale.
        rules = (new Gson()).fromJson(json, t);
        if (rules == null) rules = new ArrayList<>();

        PackageManager pm = context.getPackageManager();
        // The icon is transient and never saved, so it is restored here from the installed package
        // on every load.
        for (AppRule rule : rules) {
            try {
                PackageInfo info = pm.getPackageInfo(rule.packageName, 0);
                rule.icon = info.applicationInfo.loadIcon(pm);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Persiste las reglas actuales en las preferencias compartidas y publica un
     * {@link RulesChangedEvent}. Permite elegir entre guardado asíncrono con {@code apply()} o
     * síncrono con {@code commit()}.
     *
     * @param context El contexto de la aplicación.
     * @param asynchronous {@code true} para guardar de forma asíncrona.
     */
    public static void save(Context context, boolean asynchronous) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        String json = (new Gson()).toJson(rules);
        editor.putString("AUTOMATION_RULES", json);

        if (asynchronous) {
            // apply updates memory at once and writes to disk later, while commit blocks until
            // written.
            editor.apply();
        } else {
            editor.commit();
        }

        // The event is posted in either mode, even before an asynchronous write reaches disk.
        EventBus.getDefault().post(new RulesChangedEvent());
    }
}
