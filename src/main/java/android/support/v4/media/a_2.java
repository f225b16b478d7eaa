package android.support.v4.media;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's merged string and list helpers.
 */
public final class a_2
{
	/** Cached values of the language code enum (q.EnumCodes.codes(3)), filled on first use. */
	public static int[] a;

	/** A mutable list holding the one segment. */
	public static ArrayList w(String first)
	{
		ArrayList list = new ArrayList();
		list.add(first);
		return list;
	}

	/** A mutable list holding both segments; callers add more. */
	public static ArrayList x(String first, String second)
	{
		ArrayList list = new ArrayList();
		list.add(first);
		list.add(second);
		return list;
	}

	/** A builder holding a followed by b; the caller appends the rest. */
	public static StringBuilder u(String a, String b)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(a);
		builder.append(b);
		return builder;
	}

	/** a + b + c. */
	public static String D(String a, String b, String c)
	{
		return a + b + c;
	}

	/** a + b. */
	public static String C(String a, String b)
	{
		return a + b;
	}

	/** a + b. */
	public static String l(String a, String b)
	{
		return a + b;
	}

	/** Appends a and b to the builder and returns its text. */
	public static String q(StringBuilder builder, String a, String b)
	{
		builder.append(a);
		builder.append(b);
		return builder.toString();
	}

	/** A builder holding prefix, n and suffix; the caller appends the rest. */
	public static StringBuilder r(int n, String prefix, String suffix)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(prefix);
		builder.append(n);
		builder.append(suffix);
		return builder;
	}

	/** prefix + n. */
	public static String h(int n, String prefix)
	{
		return prefix + n;
	}

	/** The failure for an element of list that the caller cannot handle; the caller throws it. */
	public static RuntimeException f(List list, int index)
	{
		Object element = list.get(index);
		return new ClassCastException("Unexpected element " + index + ": " + (element == null ? "null" : element.getClass().getName()));
	}

	/** A builder holding a, b and c; the caller appends the rest. */
	public static StringBuilder v(String a, String b, String c)
	{
		StringBuilder builder = new StringBuilder();
		builder.append(a);
		builder.append(b);
		builder.append(c);
		return builder;
	}

	/** The element n places from the end: 1 is the last one. */
	public static Object g(List list, int n)
	{
		return list.get(list.size() - n);
	}
}
