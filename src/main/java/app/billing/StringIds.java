/*
 * Integer handles for the app's string resources, grouped into one class so code in this package
 * can name them without the generated R class. Android APIs that take a resource ID resolve these
 * against the packaged resources when called. Each value must match the generated resource table.
 * A stale ID would load a different string, or make the lookup throw Resources.NotFoundException.
 * Order and grouping here have no effect, because each constant is used only by its value.
 */
package app.billing;

/**
 * String resource IDs.
 */
public final class StringIds
{
	public static final int abc_action_bar_home_description = 0x7F120002;

	public static final int abc_action_bar_up_description = 0x7F120003;

	public static final int abc_action_menu_overflow_description = 0x7F120004;

	public static final int abc_action_mode_done = 0x7F120005;

	public static final int abc_activity_chooser_view_see_all = 0x7F120006;

	public static final int abc_activitychooserview_choose_application = 0x7F120007;

	public static final int abc_capital_off = 0x7F120008;

	public static final int abc_capital_on = 0x7F120009;

	public static final int abc_menu_alt_shortcut_label = 0x7F12000A;

	public static final int abc_menu_ctrl_shortcut_label = 0x7F12000B;

	public static final int abc_menu_delete_shortcut_label = 0x7F12000C;

	public static final int abc_menu_enter_shortcut_label = 0x7F12000D;

	public static final int abc_menu_function_shortcut_label = 0x7F12000E;

	public static final int abc_menu_meta_shortcut_label = 0x7F12000F;

	public static final int abc_menu_shift_shortcut_label = 0x7F120010;

	public static final int abc_menu_space_shortcut_label = 0x7F120011;

	public static final int abc_menu_sym_shortcut_label = 0x7F120012;

	public static final int abc_prepend_shortcut_label = 0x7F120013;

	public static final int abc_search_hint = 0x7F120014;

	public static final int abc_searchview_description_clear = 0x7F120015;

	public static final int abc_searchview_description_query = 0x7F120016;

	public static final int abc_searchview_description_search = 0x7F120017;

	public static final int abc_searchview_description_submit = 0x7F120018;

	public static final int abc_searchview_description_voice = 0x7F120019;

	public static final int abc_shareactionprovider_share_with = 0x7F12001A;

	public static final int abc_shareactionprovider_share_with_application = 0x7F12001B;

	public static final int abc_toolbar_collapse_description = 0x7F12001C;


	public static final int app_name = 0x7F120021;


	public static final int status_bar_notification_info_overflow = 0x7F120174;


	/**
	 * Passed to Toast.makeText by BillingManager.launchPurchase when no store app is found. The
	 * toast resolves it through the calling activity's resources.
	 */
	public static final int error_no_google_play = 0x7F120072;


	public static final int trial_notification_title = 0x7F120199;


	/**
	 * The remaining constants are listed without a set order. New IDs can go anywhere in the
	 * class, as long as each value matches its resource.
	 */
	public static final int cancel = 0x7F120037;

	public static final int dialog_content = 0x7F12005D;

	public static final int dialog_title = 0x7F120061;

	public static final int install = 0x7F1200A2;

	public static final int open = 0x7F1200F6;

	public static final int search_menu_title = 0x7F120154;
}
