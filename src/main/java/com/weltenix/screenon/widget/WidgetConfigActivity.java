/*
 * Edits a private copy of one widget's settings. Each choice button opens showChoiceDialog for one
 * target. A tap in the dialog writes the value into the copy through apply, and dismissing the
 * dialog redraws the preview through refreshPreview. The active switch only changes which colours
 * the preview shows. save stores the copy as JSON, caches it, redraws the real widget and returns
 * RESULT_OK with the widget id.
 */
package com.weltenix.screenon.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.device.DeviceUtils;
import app.main.BaseActivity;
import app.widget.DismissCallback;
import app.widget.StripeDrawable;
import app.widget.WidgetSettings;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;
import com.google.gson.Gson;

/**
 * Edits one widget's WidgetSettings over a preview of the widget, and stores them on save. Opened
 * by the launcher when the widget is added, or by the pin callback of SettingsFragment; both pass
 * AppWidgetManager.EXTRA_APPWIDGET_ID.
 */
public class WidgetConfigActivity extends BaseActivity {
	/**
	 * Targets for apply and showChoiceDialog, each naming the settings field a choice writes to;
	 * ICON also switches the dialog to the icon list.
	 */
	public static final int ICON_COLOR = 0;
	public static final int BACK_COLOR = 1;
	public static final int ICON_COLOR_ACTIVE = 2;
	public static final int BACK_COLOR_ACTIVE = 3;
	public static final int ICON = 4;

	/**
	 * Ten opaque ARGB colours, offered for all four colour targets.
	 */
	public static final int[] COLORS = {0xFF000000, 0xFF616161, 0xFFFFFFFF, 0xFFE53935, 0xFFFB8C00,
			0xFFFDD835, 0xFF43A047, 0xFF00ACC1, 0xFF1E88E5, 0xFF8E24AA};
	/**
	 * Drawable ids offered for ICON; apply stores the chosen id itself in settings.iconRes.
	 */
	public static final int[] ICONS = {R.drawable.black_circle, R.drawable.auto_normal,
			R.drawable.ic_eye_black_32dp, R.drawable.auto_smart, R.drawable.facedetect_icon, R.drawable.off};

	/**
	 * Stays INVALID_APPWIDGET_ID when the intent lacks the extra, and then onCreate finishes at
	 * once.
	 */
	public int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	public WidgetSettings settings;
	/**
	 * The preview shows the active colours while this is set.
	 */
	public boolean previewActive = false;
	public FrameLayout previewBox;
	/**
	 * A single field, so every dialog's dismissal callback runs the same refresh.
	 */
	public Runnable refreshPreview = new Runnable() {
		@Override
		public void run() {
			updatePreview();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Backing out leaves the launcher's widget unconfirmed.
		setResult(RESULT_CANCELED);
		if (getIntent() != null) {
			widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		// A copy, so the cached settings change only on save.
		Gson gson = new Gson();
		settings = gson.fromJson(gson.toJson(WidgetSettings.load(this, widgetId)), WidgetSettings.class);

		setContentView(R.layout.activity_widget_config);
		previewBox = findViewById(R.id.preview_box);
		previewBox.setBackground(new StripeDrawable(new StripeDrawable.StripeStyle()));

		setChoiceButton(R.id.choose_icon, R.string.widget_icon, ICON);
		setChoiceButton(R.id.choose_icon_color, R.string.widget_icon_color, ICON_COLOR);
		setChoiceButton(R.id.choose_back_color, R.string.widget_back_color, BACK_COLOR);
		setChoiceButton(R.id.choose_icon_color_active, R.string.widget_icon_color_active, ICON_COLOR_ACTIVE);
		setChoiceButton(R.id.choose_back_color_active, R.string.widget_back_color_active, BACK_COLOR_ACTIVE);

		((CompoundButton) findViewById(R.id.preview_active)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				previewActive = isChecked;
				// Redraws at once, whereas colour choices wait for the dialog to be dismissed.
				updatePreview();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
		// The first draw uses the inactive colours, since previewActive starts false.
		updatePreview();
	}

	public final void setChoiceButton(int viewId, final int titleRes, final int target) {
		findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showChoiceDialog(titleRes, target);
			}
		});
	}

	/**
	 * A grid of colour swatches, or for ICON of icons in the widget's colours. A tap applies the
	 * choice and closes the dialog; its dismissal refreshes the preview.
	 */
	public final void showChoiceDialog(int titleRes, final int target) {
		// Example: ICON_COLOR gives ten colour swatches in two rows of five; ICON gives six icons,
		// a full row and one more.
		final int[] values = target == ICON ? ICONS : COLORS;
		GridLayout grid = new GridLayout(this);
		grid.setColumnCount(5);
		int size = (int) DeviceUtils.dpToPx(40, this);
		int margin = (int) DeviceUtils.dpToPx(6, this);
		grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(titleRes).setView(grid).create();
		for (final int value : values) {
			View choice;
			if (target == ICON) {
				ImageView image = new ImageView(this);
				image.setImageResource(value);
				// Icons are shown in the inactive icon and back colours, whatever the active ones
				// are.
				image.setColorFilter(settings.iconColor);
				image.setBackgroundColor(settings.backColor);
				choice = image;
			}
			else {
				choice = new View(this);
				choice.setBackgroundColor(value);
			}
			choice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Writes into the copy first; the preview catches up when dismiss fires the
					// DismissCallback with refreshPreview.
					apply(target, value);
					dialog.dismiss();
				}
			});
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = size;
			params.height = size;
			params.setMargins(margin, margin, margin, margin);
			grid.addView(choice, params);
		}
		// Runs on every dismissal, including back or a tap outside, when nothing was applied.
		dialog.setOnDismissListener(new DismissCallback(this, refreshPreview));
		dialog.show();
	}

	public final void apply(int target, int value) {
		// A target that matches no case changes nothing.
		switch (target) {
			case ICON_COLOR:
				settings.iconColor = value;
				break;
			case BACK_COLOR:
				settings.backColor = value;
				break;
			case ICON_COLOR_ACTIVE:
				settings.iconColorActive = value;
				break;
			case BACK_COLOR_ACTIVE:
				settings.backColorActive = value;
				break;
			case ICON:
				settings.iconRes = value;
				break;
		}
	}

	/**
	 * Applies the widget's own views to the preview box: NORMAL's look when previewing active, OFF's
	 * otherwise.
	 */
	public final void updatePreview() {
		MainService.Mode mode = previewActive ? MainService.Mode.NORMAL : MainService.Mode.OFF;
		// apply inflates the RemoteViews into a real View with previewBox as parent, so the
		// preview uses the same views the home-screen widget gets.
		View widget = MyWidgetProvider.createViews(this, settings, previewActive, mode).apply(getApplicationContext(), previewBox);
		int size = (int) DeviceUtils.dpToPx(72, this);
		// Clears the previous preview, so each redraw leaves exactly one widget view in the box,
		// centred and 72 dp square.
		previewBox.removeAllViews();
		previewBox.addView(widget, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
	}

	public final void save() {
		// Stored as JSON of the edited copy under widget_ plus the id, for example widget_42.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("widget_" + widgetId, new Gson().toJson(settings))
				.apply();
		// The cache entry is replaced with the edited copy itself.
		WidgetSettings.cache.put(widgetId, settings);
		// Pushes the new look to the placed widget right away, before the result goes back.
		MyWidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this), widgetId);

		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// The result carries EXTRA_APPWIDGET_ID, which the launcher needs in order to accept the
		// widget.
		setResult(RESULT_OK, result);
		finish();
	}
}
