package q;

/**
 * The app's merged static helpers.
 * d(n): the values 1..n of an int-coded enum (the language codes 1, 2, 3); c(value): the ordinal
 * stored for such a value; b(text): a new StringBuilder holding the text.
 */
public final class w_2 {
	private w_2() {
	}

	public static StringBuilder b(String text) {
		return new StringBuilder(text);
	}

	public static int c(int value) {
		return value - 1;
	}

	public static int[] d(int count) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++)
			values[i] = i + 1;
		return values;
	}
}
