/*
 * Holds one table, MODES, pairing each MainService.Mode with an icon, a name and a help text, and
 * uses it in two ways. The static lookup of answers other code asking how to show a mode, such as
 * the widget's label. onCreate turns every row that has help text into a list entry. The list
 * follows the array from top to bottom, so the array order is the display order.
 */
package com.weltenix.screenon.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.main.BaseActivity;

import com.weltenix.screenon.MainService;
import com.weltenix.screenon.R;

/**
 * Lists every MainService mode with its icon, its name and what starts it. The table is also used
 * by the widget and the service's notification for the mode's name and icon.
 */
public class HelpModesActivity extends BaseActivity {

	/**
	 * One row of the table: resource ids for the icon drawable, the name string and the help
	 * string.
	 */
	public static final class ModeInfo {
		public final MainService.Mode mode;
		public final int icon;
		public final int name;
		/**
		 * What starts the mode. 0 leaves the mode out of the help list.
		 */
		public final int help;

		public ModeInfo(MainService.Mode mode, int icon, int name, int help) {
			this.mode = mode;
			this.icon = icon;
			this.name = name;
			this.help = help;
		}
	}

	/**
	 * Icons as MainTileService.updateTile draws them. ALWAYS_ON is entered by nothing, so it has no
	 * help line.
	 */
	public static final ModeInfo[] MODES = {
			new ModeInfo(MainService.Mode.OFF, R.drawable.off, R.string.mode_name_off, R.string.mode_help_off),
			new ModeInfo(MainService.Mode.NORMAL, R.drawable.auto_normal, R.string.mode_name_normal, R.string.mode_help_normal),
			new ModeInfo(MainService.Mode.TIMED, R.drawable.ic_eye_black_32dp, R.string.mode_name_timed, R.string.mode_help_timed),
			new ModeInfo(MainService.Mode.SMART, R.drawable.auto_smart, R.string.mode_name_smart, R.string.mode_help_smart),
			new ModeInfo(MainService.Mode.STAY_ON, R.drawable.ic_baseline_disabled_visible_24, R.string.mode_name_stay_on, R.string.mode_help_stay_on),
			new ModeInfo(MainService.Mode.APPS, R.drawable.ic_eye_black_32dp, R.string.mode_name_apps, R.string.mode_help_apps),
			new ModeInfo(MainService.Mode.SMART_FACE, R.drawable.facedetect_icon, R.string.mode_name_smart_face, R.string.mode_help_smart_face),
			new ModeInfo(MainService.Mode.HEADSET, R.drawable.auto_headset, R.string.mode_name_headset, R.string.mode_help_headset),
			new ModeInfo(MainService.Mode.CALL, R.drawable.auto_call, R.string.mode_name_call, R.string.mode_help_call),
			new ModeInfo(MainService.Mode.USB_CHARGER, R.drawable.auto_charger, R.string.mode_name_usb_charger, R.string.mode_help_usb_charger),
			new ModeInfo(MainService.Mode.USB_PC, R.drawable.auto_usb, R.string.mode_name_usb_pc, R.string.mode_help_usb_pc),
			new ModeInfo(MainService.Mode.BLUETOOTH_NORMAL, R.drawable.bluetooth_normal, R.string.mode_name_bluetooth_normal, R.string.mode_help_bluetooth_normal),
			new ModeInfo(MainService.Mode.BLUETOOTH_SMART, R.drawable.bluetooth_smart, R.string.mode_name_bluetooth_smart, R.string.mode_help_bluetooth_smart),
			new ModeInfo(MainService.Mode.TILT, R.drawable.auto_tilt, R.string.mode_name_tilt, R.string.mode_help_tilt),
			new ModeInfo(MainService.Mode.LOW_BATTERY, R.drawable.low_battery, R.string.mode_name_low_battery, R.string.mode_help_low_battery),
			new ModeInfo(MainService.Mode.ALWAYS_ON, R.drawable.ic_baseline_disabled_visible_24, R.string.mode_name_always_on, 0)
	};

	/**
	 * The row of the given mode; OFF's row for a mode missing from the table.
	 */
	public static ModeInfo of(MainService.Mode mode) {
		// With sixteen rows a linear scan is cheap; if a mode appeared twice, the first row would
		// win.
		for (ModeInfo info : MODES) {
			if (info.mode == mode) {
				return info;
			}
		}
		// OFF is the first row, so a mode missing from the table shows as off and callers such as
		// MyWidgetProvider.createViews never get null.
		return MODES[0];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_modes);

		ViewGroup list = findViewById(R.id.list);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (ModeInfo info : MODES) {
			// Skips rows whose help is 0; in the table that is only ALWAYS_ON, so fifteen of the
			// sixteen rows are listed.
			if (info.help == 0) {
				continue;
			}
			// Inflated with the list as parent for its layout params but not attached, since
			// addView below attaches it.
			View row = inflater.inflate(R.layout.item_help_mode, list, false);
			((ImageView) row.findViewById(R.id.icon)).setImageResource(info.icon);
			((TextView) row.findViewById(R.id.label)).setText(info.name);
			((TextView) row.findViewById(R.id.text)).setText(info.help);
			list.addView(row);
		}
	}
}
