/*
 * Holds int constants named for the sizes, margins and paddings of compat buttons and notification
 * layouts. Every field is a public static final int set from a literal, so the compiler copies its
 * value into each reader, and dependent code keeps the old number until it is recompiled. No field
 * is computed at runtime and the class declares no methods, so it holds nothing beyond these fixed
 * values.
 */
package app.res;

public final class NotificationDimens
{
	public static final int compat_button_inset_horizontal_material = 2131165338;
	public static final int compat_button_inset_vertical_material = 2131165339;
	public static final int compat_button_padding_horizontal_material = 2131165340;
	public static final int compat_button_padding_vertical_material = 2131165341;
	public static final int compat_control_corner_material = 2131165342;
	public static final int compat_notification_large_icon_max_height = 2131165343;
	public static final int compat_notification_large_icon_max_width = 2131165344;
	/**
	 * Every value in this notification group is distinct from the others and from the compat group
	 * above.
	 */
	public static final int notification_action_icon_size = 2131165468;
	public static final int notification_action_text_size = 2131165469;
	public static final int notification_big_circle_margin = 2131165470;
	public static final int notification_content_margin_start = 2131165471;
	public static final int notification_large_icon_height = 2131165472;
	public static final int notification_large_icon_width = 2131165473;
	public static final int notification_main_column_padding_top = 2131165474;
	public static final int notification_media_narrow_margin = 2131165475;
	public static final int notification_right_icon_size = 2131165476;
	public static final int notification_right_side_padding_top = 2131165477;
	public static final int notification_small_icon_background_padding = 2131165478;
	public static final int notification_small_icon_size_as_large = 2131165479;
	public static final int notification_subtext_size = 2131165480;
	public static final int notification_top_pad = 2131165481;
	public static final int notification_top_pad_large_text = 2131165482;
}
