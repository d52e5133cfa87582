/*
 * Holds one compile-time int constant, status_bar_notification_info_overflow, and no other
 * members.
 */
package app.res;

public final class StatusBarOverflow
{
	public static final int status_bar_notification_info_overflow = 2131755441;
}
