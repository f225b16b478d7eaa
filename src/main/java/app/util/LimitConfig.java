package app.util;

/**
 * The mode LimitConstants' limits belong to; reading it initializes this class together with
 * LimitConstants.
 */
public final class LimitConfig
{
	public static int mode = 0;
}
