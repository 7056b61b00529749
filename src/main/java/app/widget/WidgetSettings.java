/*
 * Holds the look of each widget, meaning icon and background colours for the normal and active
 * states plus an icon drawable, stored as Gson JSON in the default shared preferences under
 * "widget_" plus the widget id. load checks the static LRU cache first, then the stored JSON, and
 * otherwise builds defaults from colour resources. deleteSettings removes the stored entry.
 */
package app.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.LruCache;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.weltenix.screenon.R;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public class WidgetSettings {
    /**
     * Keyed by widget id and holding at most 30 entries, dropping the least recently used first.
     */
    public static LruCache<Integer, WidgetSettings> cache = new LruCache<>(30);
    /**
     * transient keeps the id and context out of Gson's JSON form, leaving only the five annotated
     * fields.
     */
    public transient final int widgetId;
    public transient final Context context;
    @Expose
    public int iconColor;
    @Expose
    public int iconColorActive;
    @Expose
    public int backColor;
    @Expose
    public int backColorActive;
    @Expose
    @DrawableRes
    public int iconRes;

    public WidgetSettings(Context context, int widgetId) {
        this.backColor = ContextCompat.getColor(context, R.color.widget_back);
        this.backColorActive = ContextCompat.getColor(context, R.color.widget_back_active);
        this.iconColor = ContextCompat.getColor(context, R.color.widget_icon);
        this.iconColorActive = ContextCompat.getColor(context, R.color.widget_icon_active);
        this.iconRes = R.drawable.black_circle;
        this.widgetId = widgetId;
        this.context = context;
    }

    public static WidgetSettings load(Context context, int widgetId) {
        WidgetSettings settings = cache.get(widgetId);
        if(settings != null) {
            return settings;
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs.contains("widget_" + widgetId)) {
            // A stored entry is parsed whole, and the resource defaults apply only when no entry
            // exists.
            return new Gson().fromJson(prefs.getString("widget_" + widgetId, ""), WidgetSettings.class);
        } else {
            return new WidgetSettings(context, widgetId);
        }
    }

    public static void deleteSettings(Context context, int widgetId) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("widget_" + widgetId);
        // commit writes at once and blocks until the write is done, unlike apply.
        editor.commit();
    }
}
