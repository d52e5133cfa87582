/*
 * Collects int constants named for notification backgrounds and icon backgrounds, including
 * normal, low and pressed variants of the background. Because they are literal static finals,
 * their values are inlined at compile time into every class that uses them.
 */
package app.res;

public final class NotificationDrawables
{
	public static final int notification_action_background = 2131231062;
	public static final int notification_bg = 2131231063;
	public static final int notification_bg_low = 2131231064;
	public static final int notification_bg_low_normal = 2131231065;
	public static final int notification_bg_low_pressed = 2131231066;
	public static final int notification_bg_normal = 2131231067;
	public static final int notification_bg_normal_pressed = 2131231068;
	public static final int notification_icon_background = 2131231069;
	public static final int notification_template_icon_bg = 2131231070;
	public static final int notification_template_icon_low_bg = 2131231071;
	public static final int notification_tile_bg = 2131231072;
	public static final int notify_panel_notification_icon_bg = 2131231073;
}
