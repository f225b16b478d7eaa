package com.google.android.gms.gcm;

import java.util.ArrayList;

import arabic.ArabicLetter;

/**
 * The app's own bag of small static helpers.
 */
public final class a_2 {

	private a_2() {
	}

	/** Adds a right-joining letter (isolated and final forms only) to the shaper's table. */
	public static void m(char letter, char isolated, char finalForm, ArrayList letters) {
		ArabicLetter row = new ArabicLetter(letter, isolated, finalForm, isolated, finalForm);
		row.type = 1;
		letters.add(row);
	}

	/** Adds a letter written in one form only, with the given joining group (4, 5 or 6). */
	public static void n(char letter, int group, ArrayList letters) {
		ArabicLetter row = new ArabicLetter(letter, letter, letter, letter, letter);
		row.type = group;
		letters.add(row);
	}

	public static String j(String prefix, long value) {
		return prefix + value;
	}

	/** Checks an unboxed enum value (0 stands for null). */
	public static void o(int value, String name) {
		if (value == 0) {
			throw new NullPointerException("Parameter specified as non-null is null: " + name);
		}
	}

	/** Name of a work state stored as ordinal + 1. */
	public static String u(int state) {
		switch (state) {
			case 1: return "ENQUEUED";
			case 2: return "RUNNING";
			case 3: return "SUCCEEDED";
			case 4: return "FAILED";
			case 5: return "BLOCKED";
			case 6: return "CANCELLED";
			default: return "null";
		}
	}

	/** TermsDialog type named by a link: 2 privacy, 3 attribution agreement, else 1 terms. */
	public static int v(String url) {
		if (url == null) {
			return 1;
		}
		if (url.contains("privacy")) {
			return 2;
		}
		if (url.contains("attribution")) {
			return 3;
		}
		return 1;
	}
}
