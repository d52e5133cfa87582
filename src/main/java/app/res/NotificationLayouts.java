/*
 * Lists int constants named for notification action and template layouts; each is a constant
 * variable, so readers embed its value when they compile.
 */
package app.res;

public final class NotificationLayouts
{
	public static final int notification_action = 2131493001;
	public static final int notification_action_tombstone = 2131493002;
	public static final int notification_template_custom_big = 2131493009;
	public static final int notification_template_icon_group = 2131493010;
	public static final int notification_template_part_chronometer = 2131493014;
	public static final int notification_template_part_time = 2131493015;
}
