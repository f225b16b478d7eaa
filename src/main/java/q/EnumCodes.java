package q;

/**
 * The app's merged static helpers.
 * codes(n): the values 1..n of an int-coded enum (the language codes 1, 2, 3); ordinalOf(value): the
 * ordinal stored for such a value; builder(text): a new StringBuilder holding the text.
 */
public final class EnumCodes {
	private EnumCodes() {
	}

	public static StringBuilder builder(String text) {
		return new StringBuilder(text);
	}

	public static int ordinalOf(int value) {
		return value - 1;
	}

	public static int[] codes(int count) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++)
			values[i] = i + 1;
		return values;
	}
}
