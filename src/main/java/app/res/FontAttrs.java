/*
 * Groups int constants named for font attributes, each a literal public static final, so the
 * compiler copies its value into every class that reads it, and those classes must be recompiled
 * after a value changes.
 */
package app.res;

public final class FontAttrs
{
	public static final int alpha = 2130968619;
	public static final int font = 2130968835;
	public static final int fontProviderAuthority = 2130968837;
	public static final int fontProviderCerts = 2130968838;
	public static final int fontProviderFetchStrategy = 2130968839;
	public static final int fontProviderFetchTimeout = 2130968840;
	public static final int fontProviderPackage = 2130968841;
	public static final int fontProviderQuery = 2130968842;
	public static final int fontStyle = 2130968843;
	public static final int fontVariationSettings = 2130968844;
	public static final int fontWeight = 2130968845;
	public static final int ttcIndex = 2130969149;
}
