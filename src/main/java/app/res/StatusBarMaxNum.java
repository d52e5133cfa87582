/*
 * Holds one compile-time int constant, status_bar_notification_info_maxnum, and no other members.
 */
package app.res;

public final class StatusBarMaxNum
{
	public static final int status_bar_notification_info_maxnum = 2131361814;
}
