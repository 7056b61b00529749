/*
 * Keeps every placed widget in step with MainService. Toggle taps come back to this provider as
 * broadcasts and go either to the service or, without overlay permission, to
 * OverPermissionActivity. Mode-change broadcasts redraw all widgets. Each redraw loads the
 * widget's WidgetSettings, builds the views through createViews and attaches a fresh toggle
 * PendingIntent; WidgetConfigActivity uses the same path after a save.
 */
package com.weltenix.screenon.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import app.device.DeviceUtils;
import app.widget.WidgetSettings;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.weltenix.screenon.permissions.OverPermissionActivity;
import com.weltenix.screenon.tutorial.HelpModesActivity;

/**
 * Home-screen widget: the widget's icon on its back colour (the active colours while the mode
 * keeps the screen on) and the mode's name. A tap toggles the service.
 */
public class MyWidgetProvider extends AppWidgetProvider {
	public static final String ACTION_TOGGLE = "com.weltenix.screenon.widget.ACTION_TOGGLE";
	/**
	 * onReceive handles it by redrawing every widget with the service's current mode.
	 */
	public static final String ACTION_MODE_CHANGED = "com.weltenix.screenon.EVENT_MODE_CHANGED";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_TOGGLE.equals(action)) {
			// Same rule as the tile: without overlay permission the permission screen opens instead.
			if (DeviceUtils.hasOverlayPermission(context)) {
				MainService.sendToggle(context);
			}
			else {
				Intent permissionIntent = new Intent(context, OverPermissionActivity.class);
				// A broadcast receiver's context has no task, so the activity needs a new one.
				permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(permissionIntent);
			}
		}
		else if (ACTION_MODE_CHANGED.equals(action)) {
			updateAll(context);
		}
		else {
			// Everything else, including the system's update and delete broadcasts, goes to
			// AppWidgetProvider, which dispatches them to onUpdate and onDeleted.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, widgetId);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		for (int widgetId : appWidgetIds) {
			WidgetSettings.deleteSettings(context, widgetId);
			// Clears both the stored settings and the cached copy, so neither outlives the deleted
			// widget.
			WidgetSettings.cache.remove(widgetId);
		}
	}

	public static void updateAll(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class));
		for (int widgetId : widgetIds) {
			updateWidget(context, manager, widgetId);
		}
	}

	public static void updateWidget(Context context, AppWidgetManager manager, int widgetId) {
		RemoteViews views = createViews(context, WidgetSettings.load(context, widgetId),
				MainService.isActiveMode(), MainService.mode);
		Intent toggle = new Intent(context, MyWidgetProvider.class);
		toggle.setAction(ACTION_TOGGLE);
		// The toggle intent carries no widget id, and the request code is always 0, so all widgets
		// share one PendingIntent; FLAG_UPDATE_CURRENT refreshes it and FLAG_IMMUTABLE keeps its
		// contents fixed.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, toggle,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		views.setOnClickPendingIntent(R.id.widget, pendingIntent);
		manager.updateAppWidget(widgetId, views);
	}

	/**
	 * The widget as it looks for a mode; WidgetConfigActivity applies the same views as its preview.
	 */
	public static RemoteViews createViews(Context context, WidgetSettings settings, boolean active, MainService.Mode mode) {
		// Example: when active is true, iconColorActive and backColorActive are used; when it is
		// false, iconColor and backColor. The icon tint and the mode label share the same colour.
		int iconColor = active ? settings.iconColorActive : settings.iconColor;
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		views.setInt(R.id.widget, "setBackgroundColor", active ? settings.backColorActive : settings.backColor);
		views.setImageViewResource(R.id.icon, settings.iconRes);
		views.setInt(R.id.icon, "setColorFilter", iconColor);
		// The label's string comes from the mode's row in HelpModesActivity.MODES.
		views.setTextViewText(R.id.mode, context.getString(HelpModesActivity.of(mode).name));
		views.setTextColor(R.id.mode, iconColor);
		return views;
	}
}
