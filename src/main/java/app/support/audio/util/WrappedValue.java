/*
 * Final AudioComponentBase subclass constructed from a single Object argument.
 */
package app.support.audio.util;

public final class WrappedValue extends AudioComponentBase
{
	public WrappedValue(final Object value) {
	}
}
