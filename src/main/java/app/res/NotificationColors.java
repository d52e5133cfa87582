/*
 * Holds four int constants named for notification colors, each inlined at compile time into any
 * code that reads it.
 */
package app.res;

public final class NotificationColors
{
	public static final int notification_action_color_filter = 2131099948;
	public static final int notification_icon_bg_color = 2131099949;
	public static final int ripple_material_light = 2131100313;
	public static final int secondary_text_default_material_light = 2131100328;
}
