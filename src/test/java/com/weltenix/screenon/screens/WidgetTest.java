/*
 * Exercises the home-screen widget from start to finish on Robolectric's AppWidgetManager shadow.
 * The widget is pinned from the settings screen and given a background color in its config
 * activity, and the test then checks both the stored settings and the drawn view. A tap on the
 * widget sends the service its toggle command, and the mode change that follows redraws the
 * widget. Without overlay permission the tap opens the permission screen instead. A deletion
 * broadcast to the provider removes the widget's stored widget_<id> preference.
 */
package com.weltenix.screenon.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.weltenix.screenon.AppState;
import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.permissions.OverPermissionActivity;
import com.weltenix.screenon.settings.ui.MainActivity;
import com.weltenix.screenon.widget.MyWidgetProvider;
import com.weltenix.screenon.widget.WidgetConfigActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import app.settings.screen.SettingsFragment;
import app.widget.WidgetSettings;

/** The widget, pinned from the settings, configured, drawn and tapped. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @After
    public void tearDown() {
        AppState.reset();
    }

    @Test
    public void pinConfigureDrawAndToggle() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // The shadow reports that pinning is supported, so clicking the widget preference takes
        // the pinning path, which creates a widget and opens its config screen.
        widgets.setRequestPinAppWidgetSupported(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper is run so that the settings fragment is attached before findFragmentById
        // looks it up.
        ShadowLooper.idleMainLooper();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.settings);
        settings.findPreference("widget").performClick();
        // The config intent is read from the application, not from MainActivity. The widget id it
        // carries must be the first id the manager holds for MyWidgetProvider.
        Intent configIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        int widgetId = configIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        assertEquals(manager.getAppWidgetIds(new ComponentName(main, MyWidgetProvider.class))[0], widgetId);
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class, configIntent).setup().get();
        config.findViewById(R.id.choose_back_color).performClick();
        // The color dialog's custom frame holds the grid as its first child. Clicking grid child 3
        // picks COLORS[3], the value the later checks expect.
        ViewGroup grid = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        grid.getChildAt(3).performClick();
        config.findViewById(R.id.save).performClick();

        // A widget config screen must finish with RESULT_OK and return the same widget id, or the
        // widget is not kept.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // Emptying the cache makes load read the saved settings back from storage instead of
        // returning the object that the config activity left in the cache.
        WidgetSettings.cache.evictAll();
        assertEquals(WidgetConfigActivity.COLORS[3], WidgetSettings.load(main, widgetId).backColor);
        View widget = widgets.getViewFor(widgetId);
        assertEquals(WidgetConfigActivity.COLORS[3], ((ColorDrawable) widget.getBackground()).getColor());
        assertEquals(main.getString(R.string.mode_name_off), ((TextView) widget.findViewById(R.id.mode)).getText().toString());

        // a tap toggles the service, whose mode change redraws the widget
        ShadowSettings.setCanDrawOverlays(true);
        // Started services are cleared first, so the next started service after the tap is the
        // toggle and not an earlier start.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        widget.performClick();
        ShadowLooper.idleMainLooper();
        Intent toggle = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("command_start_toggle", toggle.getAction());
        // The service is built from the toggle intent and handles it as start id 1. Starting from
        // OFF, one toggle reaches NORMAL.
        Robolectric.buildService(MainService.class, toggle).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(MainService.Mode.NORMAL, MainService.mode);
        // The view is fetched again because the redraw replaces the view that getViewFor returned
        // earlier.
        widget = widgets.getViewFor(widgetId);
        assertEquals(main.getString(R.string.mode_name_normal), ((TextView) widget.findViewById(R.id.mode)).getText().toString());
    }

    @Test
    public void tapWithoutOverlayAsksForItAndDeletingDropsTheSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // createWidget skips pinning and configuration, so an empty JSON object is stored directly
        // as this widget's settings. The final check confirms that deletion removes this key.
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("widget_" + widgetId, "{}").commit();

        // Overlays are never allowed in this test, so the tap must start OverPermissionActivity.
        // That start is read from the application.
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(OverPermissionActivity.class.getName(), next.getComponent().getClassName());

        // The deletion broadcast is addressed to MyWidgetProvider explicitly and names the widget
        // whose preference must go.
        Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, MyWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        app.sendBroadcast(deleted);
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("widget_" + widgetId));
    }
}
