package app.util;

public abstract class LimitConstants implements Comparable
{
	public static final long maxLong = Long.MAX_VALUE;
	/**
	 * Equals Long.MIN_VALUE + 3.
	 */
	public static final long sentinelLong = -9223372036854775805L;
	public static final int zero = 0;

	static
	{
		// reading the static field makes sure LimitConfig is initialized with this class
		int mode = LimitConfig.mode;
	}
}
