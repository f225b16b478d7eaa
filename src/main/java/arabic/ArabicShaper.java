package arabic;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The class is abstract and has only static members, so callers use it through its static fields
 * and methods. The letter table and the mirror table are filled lazily and shared by every caller.
 */
public abstract class ArabicShaper {

	/**
	 * Holds ArabicLetter rows and stays null until initLetters runs. findLetter reads it directly,
	 * so it must be filled first. Rows are searched in insertion order.
	 */
	public static ArrayList letters = null;
	/**
	 * Maps a Character to its mirrored Character and stays null until initMirrors runs. shift
	 * neither calls initMirrors nor reads this table, so code that reads it must call initMirrors
	 * itself.
	 */
	public static Hashtable mirrors = null;

	/**
	 * Eight code points, each of which initLetters also passes with 6 in its diacritics group. The
	 * int literals are constants that fit in a char, so they box straight to Character.
	 */
	public static final Character[] diacritics =
		new Character[] {0x6E3, 0x6EA, 0x6ED, 0x64D, 0x650, 0x655, 0x656, 0x65C};
	
	/**
	 * Returns the first row, in list order, where c equals the base letter or any of its four
	 * forms, or null when none does. Presentation forms match as well, so already-shaped text
	 * resolves to the same row as its base letter. Each call scans the table linearly.
	 */
	public static ArabicLetter findLetter(char c) {
		// letters must be non-null here; called before initLetters, this line throws
		// NullPointerException. shift calls initLetters first to avoid that.
		Iterator iter = letters.iterator();
		while (iter.hasNext()) {
			ArabicLetter stupidLetter = (ArabicLetter)iter.next();
			// A code that appears in more than one row always resolves to the earliest one.
			// Inserting a row ahead of others can therefore change what existing codes map to.
			if (stupidLetter.letter == c || stupidLetter.isolated == c || stupidLetter.finalForm == c || stupidLetter.initial == c || stupidLetter.medial == c)
				return stupidLetter;
		}
		// null means the character has no row. shift copies such characters unchanged and treats
		// them as breaking the join.
		return null;
	}

	/**
	 * Builds the letter table once. While letters is non-null, later calls return at once and
	 * nothing is rebuilt. Row order matters because findLetter stops at the first match.
	 */
	public static void initLetters() {
		if (letters == null) {
			// The five-form rows below are added before any of the three-code and two-argument
			// calls run, so they come first in the list.
			letters = new ArrayList();
			// letter, isolated, final, initial, medial
			letters.add(new ArabicLetter((char)0x620, (char)0x620, (char)0x620, (char)0x620, (char)0x620));
			letters.add(new ArabicLetter((char)0x626, (char)0xFE89, (char)0xFE8A, (char)0xFE8B, (char)0xFE8C));
			letters.add(new ArabicLetter((char)0x628, (char)0xFE8F, (char)0xFE90, (char)0xFE91, (char)0xFE92));
			letters.add(new ArabicLetter((char)0x62A, (char)0xFE95, (char)0xFE96, (char)0xFE97, (char)0xFE98));
			letters.add(new ArabicLetter((char)0x62B, (char)0xFE99, (char)0xFE9A, (char)0xFE9B, (char)0xFE9C));
			letters.add(new ArabicLetter((char)0x62C, (char)0xFE9D, (char)0xFE9E, (char)0xFE9F, (char)0xFEA0));
			letters.add(new ArabicLetter((char)0x62D, (char)0xFEA1, (char)0xFEA2, (char)0xFEA3, (char)0xFEA4));
			letters.add(new ArabicLetter((char)0x62E, (char)0xFEA5, (char)0xFEA6, (char)0xFEA7, (char)0xFEA8));
			letters.add(new ArabicLetter((char)0x633, (char)0xFEB1, (char)0xFEB2, (char)0xFEB3, (char)0xFEB4));
			letters.add(new ArabicLetter((char)0x634, (char)0xFEB5, (char)0xFEB6, (char)0xFEB7, (char)0xFEB8));
			letters.add(new ArabicLetter((char)0x635, (char)0xFEB9, (char)0xFEBA, (char)0xFEBB, (char)0xFEBC));
			letters.add(new ArabicLetter((char)0x636, (char)0xFEBD, (char)0xFEBE, (char)0xFEBF, (char)0xFEC0));
			letters.add(new ArabicLetter((char)0x637, (char)0xFEC1, (char)0xFEC2, (char)0xFEC3, (char)0xFEC4));
			letters.add(new ArabicLetter((char)0x638, (char)0xFEC5, (char)0xFEC6, (char)0xFEC7, (char)0xFEC8));
			letters.add(new ArabicLetter((char)0x639, (char)0xFEC9, (char)0xFECA, (char)0xFECB, (char)0xFECC));
			letters.add(new ArabicLetter((char)0x63A, (char)0xFECD, (char)0xFECE, (char)0xFECF, (char)0xFED0));
			letters.add(new ArabicLetter((char)0x63B, (char)0x63B, (char)0x63B, (char)0x63B, (char)0x63B));
			letters.add(new ArabicLetter((char)0x63C, (char)0x63C, (char)0x63C, (char)0x63C, (char)0x63C));
			letters.add(new ArabicLetter((char)0x63D, (char)0x63D, (char)0x63D, (char)0x63D, (char)0x63D));
			letters.add(new ArabicLetter((char)0x63E, (char)0x63E, (char)0x63E, (char)0x63E, (char)0x63E));
			letters.add(new ArabicLetter((char)0x63F, (char)0x63F, (char)0x63F, (char)0x63F, (char)0x63F));
			letters.add(new ArabicLetter((char)0x641, (char)0xFED1, (char)0xFED2, (char)0xFED3, (char)0xFED4));
			letters.add(new ArabicLetter((char)0x642, (char)0xFED5, (char)0xFED6, (char)0xFED7, (char)0xFED8));
			letters.add(new ArabicLetter((char)0x643, (char)0xFED9, (char)0xFEDA, (char)0xFEDB, (char)0xFEDC));
			letters.add(new ArabicLetter((char)0x644, (char)0xFEDD, (char)0xFEDE, (char)0xFEDF, (char)0xFEE0));
			letters.add(new ArabicLetter((char)0x645, (char)0xFEE1, (char)0xFEE2, (char)0xFEE3, (char)0xFEE4));
			letters.add(new ArabicLetter((char)0x646, (char)0xFEE5, (char)0xFEE6, (char)0xFEE7, (char)0xFEE8));
			letters.add(new ArabicLetter((char)0x647, (char)0xFEE9, (char)0xFEEA, (char)0xFEEB, (char)0xFEEC));
			// Initial and medial are zero here, so this row gives presentation forms only for
			// isolated and final.
			letters.add(new ArabicLetter((char)0x649, (char)0xFEEF, (char)0xFEF0, (char)0x0, (char)0x0));
			letters.add(new ArabicLetter((char)0x64A, (char)0xFEF1, (char)0xFEF2, (char)0xFEF3, (char)0xFEF4));
			letters.add(new ArabicLetter((char)0x66E, (char)0x66E, (char)0x66E, (char)0x66E, (char)0x66E));
			letters.add(new ArabicLetter((char)0x66F, (char)0x66F, (char)0x66F, (char)0x66F, (char)0x66F));
			letters.add(new ArabicLetter((char)0x678, (char)0x678, (char)0x678, (char)0x678, (char)0x678));
			letters.add(new ArabicLetter((char)0x679, (char)0xFB66, (char)0xFB67, (char)0xFB68, (char)0xFB69));
			letters.add(new ArabicLetter((char)0x67A, (char)0xFB5E, (char)0xFB5F, (char)0xFB60, (char)0xFB61));
			letters.add(new ArabicLetter((char)0x67B, (char)0xFB52, (char)0xFB53, (char)0xFB54, (char)0xFB55));
			letters.add(new ArabicLetter((char)0x67C, (char)0x67C, (char)0x67C, (char)0x67C, (char)0x67C));
			letters.add(new ArabicLetter((char)0x67D, (char)0x67D, (char)0x67D, (char)0x67D, (char)0x67D));
			letters.add(new ArabicLetter((char)0x67E, (char)0xFB56, (char)0xFB57, (char)0xFB58, (char)0xFB59));
			letters.add(new ArabicLetter((char)0x67F, (char)0xFB62, (char)0xFB63, (char)0xFB64, (char)0xFB65));
			letters.add(new ArabicLetter((char)0x680, (char)0xFB5A, (char)0xFB5B, (char)0xFB5C, (char)0xFB5D));
			letters.add(new ArabicLetter((char)0x681, (char)0x681, (char)0x681, (char)0x681, (char)0x681));
			letters.add(new ArabicLetter((char)0x682, (char)0x682, (char)0x682, (char)0x682, (char)0x682));
			letters.add(new ArabicLetter((char)0x683, (char)0xFB76, (char)0xFB77, (char)0xFB78, (char)0xFB79));
			letters.add(new ArabicLetter((char)0x684, (char)0xFB72, (char)0xFB73, (char)0xFB74, (char)0xFB75));
			letters.add(new ArabicLetter((char)0x685, (char)0x685, (char)0x685, (char)0x685, (char)0x685));
			letters.add(new ArabicLetter((char)0x686, (char)0xFB7A, (char)0xFB7B, (char)0xFB7C, (char)0xFB7D));
			letters.add(new ArabicLetter((char)0x687, (char)0xFB7E, (char)0xFB7F, (char)0xFB80, (char)0xFB81));
			letters.add(new ArabicLetter((char)0x69A, (char)0x69A, (char)0x69A, (char)0x69A, (char)0x69A));
			letters.add(new ArabicLetter((char)0x69B, (char)0x69B, (char)0x69B, (char)0x69B, (char)0x69B));
			letters.add(new ArabicLetter((char)0x69C, (char)0x69C, (char)0x69C, (char)0x69C, (char)0x69C));
			letters.add(new ArabicLetter((char)0x69D, (char)0x69D, (char)0x69D, (char)0x69D, (char)0x69D));
			letters.add(new ArabicLetter((char)0x69E, (char)0x69E, (char)0x69E, (char)0x69E, (char)0x69E));
			letters.add(new ArabicLetter((char)0x69F, (char)0x69F, (char)0x69F, (char)0x69F, (char)0x69F));
			letters.add(new ArabicLetter((char)0x6A0, (char)0x6A0, (char)0x6A0, (char)0x6A0, (char)0x6A0));
			letters.add(new ArabicLetter((char)0x6A1, (char)0x6A1, (char)0x6A1, (char)0x6A1, (char)0x6A1));
			letters.add(new ArabicLetter((char)0x6A2, (char)0x6A2, (char)0x6A2, (char)0x6A2, (char)0x6A2));
			letters.add(new ArabicLetter((char)0x6A3, (char)0x6A3, (char)0x6A3, (char)0x6A3, (char)0x6A3));
			letters.add(new ArabicLetter((char)0x6A4, (char)0xFB6A, (char)0xFB6B, (char)0xFB6C, (char)0xFB6D));
			letters.add(new ArabicLetter((char)0x6A5, (char)0x6A5, (char)0x6A5, (char)0x6A5, (char)0x6A5));
			letters.add(new ArabicLetter((char)0x6A6, (char)0xFB6E, (char)0xFB6F, (char)0xFB70, (char)0xFB71));
			letters.add(new ArabicLetter((char)0x6A7, (char)0x6A7, (char)0x6A7, (char)0x6A7, (char)0x6A7));
			letters.add(new ArabicLetter((char)0x6A8, (char)0x6A8, (char)0x6A8, (char)0x6A8, (char)0x6A8));
			letters.add(new ArabicLetter((char)0x6A9, (char)0xFB8E, (char)0xFB8F, (char)0xFB90, (char)0xFB91));
			letters.add(new ArabicLetter((char)0x6AA, (char)0x6AA, (char)0x6AA, (char)0x6AA, (char)0x6AA));
			letters.add(new ArabicLetter((char)0x6AB, (char)0x6AB, (char)0x6AB, (char)0x6AB, (char)0x6AB));
			letters.add(new ArabicLetter((char)0x6AC, (char)0x6AC, (char)0x6AC, (char)0x6AC, (char)0x6AC));
			letters.add(new ArabicLetter((char)0x6AD, (char)0xFBD3, (char)0xFBD4, (char)0xFBD5, (char)0xFBD6));
			letters.add(new ArabicLetter((char)0x6AE, (char)0x6AE, (char)0x6AE, (char)0x6AE, (char)0x6AE));
			letters.add(new ArabicLetter((char)0x6AF, (char)0xFB92, (char)0xFB93, (char)0xFB94, (char)0xFB95));
			letters.add(new ArabicLetter((char)0x6B0, (char)0x6B0, (char)0x6B0, (char)0x6B0, (char)0x6B0));
			letters.add(new ArabicLetter((char)0x6B1, (char)0xFB9A, (char)0xFB9B, (char)0xFB9C, (char)0xFB9D));
			letters.add(new ArabicLetter((char)0x6B2, (char)0x6B2, (char)0x6B2, (char)0x6B2, (char)0x6B2));
			letters.add(new ArabicLetter((char)0x6B3, (char)0xFB96, (char)0xFB97, (char)0xFB98, (char)0xFB99));
			letters.add(new ArabicLetter((char)0x6B4, (char)0x6B4, (char)0x6B4, (char)0x6B4, (char)0x6B4));
			letters.add(new ArabicLetter((char)0x6B5, (char)0x6B5, (char)0x6B5, (char)0x6B5, (char)0x6B5));
			letters.add(new ArabicLetter((char)0x6B6, (char)0x6B6, (char)0x6B6, (char)0x6B6, (char)0x6B6));
			letters.add(new ArabicLetter((char)0x6B7, (char)0x6B7, (char)0x6B7, (char)0x6B7, (char)0x6B7));
			letters.add(new ArabicLetter((char)0x6B8, (char)0x6B8, (char)0x6B8, (char)0x6B8, (char)0x6B8));
			letters.add(new ArabicLetter((char)0x6B9, (char)0x6B9, (char)0x6B9, (char)0x6B9, (char)0x6B9));
			// Same shape as the 0x649 row: initial and medial are zero, and only isolated and
			// final carry forms.
			letters.add(new ArabicLetter((char)0x6BA, (char)0xFB9E, (char)0xFB9F, (char)0x0, (char)0x0));
			letters.add(new ArabicLetter((char)0x6BB, (char)0xFBA0, (char)0xFBA1, (char)0xFBA2, (char)0xFBA3));
			letters.add(new ArabicLetter((char)0x6BC, (char)0x6BC, (char)0x6BC, (char)0x6BC, (char)0x6BC));
			letters.add(new ArabicLetter((char)0x6BD, (char)0x6BD, (char)0x6BD, (char)0x6BD, (char)0x6BD));
			letters.add(new ArabicLetter((char)0x6BE, (char)0xFBAA, (char)0xFBAB, (char)0xFBAC, (char)0xFBAD));
			letters.add(new ArabicLetter((char)0x6BF, (char)0x6BF, (char)0x6BF, (char)0x6BF, (char)0x6BF));
			letters.add(new ArabicLetter((char)0x6C1, (char)0xFBA6, (char)0xFBA7, (char)0xFBA8, (char)0xFBA9));
			letters.add(new ArabicLetter((char)0x6C2, (char)0x6C2, (char)0x6C2, (char)0x6C2, (char)0x6C2));
			letters.add(new ArabicLetter((char)0x6CC, (char)0xFBFC, (char)0xFBFD, (char)0xFBFE, (char)0xFBFF));
			letters.add(new ArabicLetter((char)0x6CE, (char)0x6CE, (char)0x6CE, (char)0x6CE, (char)0x6CE));
			letters.add(new ArabicLetter((char)0x6D0, (char)0xFBE4, (char)0xFBE5, (char)0xFBE6, (char)0xFBE7));
			letters.add(new ArabicLetter((char)0x6D1, (char)0x6D1, (char)0x6D1, (char)0x6D1, (char)0x6D1));
			letters.add(new ArabicLetter((char)0x6FA, (char)0x6FA, (char)0x6FA, (char)0x6FA, (char)0x6FA));
			letters.add(new ArabicLetter((char)0x6FB, (char)0x6FB, (char)0x6FB, (char)0x6FB, (char)0x6FB));
			letters.add(new ArabicLetter((char)0x6FC, (char)0x6FC, (char)0x6FC, (char)0x6FC, (char)0x6FC));
			letters.add(new ArabicLetter((char)0x6FF, (char)0x6FF, (char)0x6FF, (char)0x6FF, (char)0x6FF));
			letters.add(new ArabicLetter((char)0x750, (char)0x750, (char)0x750, (char)0x750, (char)0x750));
			letters.add(new ArabicLetter((char)0x751, (char)0x751, (char)0x751, (char)0x751, (char)0x751));
			letters.add(new ArabicLetter((char)0x752, (char)0x752, (char)0x752, (char)0x752, (char)0x752));
			letters.add(new ArabicLetter((char)0x753, (char)0x753, (char)0x753, (char)0x753, (char)0x753));
			letters.add(new ArabicLetter((char)0x754, (char)0x754, (char)0x754, (char)0x754, (char)0x754));
			letters.add(new ArabicLetter((char)0x755, (char)0x755, (char)0x755, (char)0x755, (char)0x755));
			letters.add(new ArabicLetter((char)0x756, (char)0x756, (char)0x756, (char)0x756, (char)0x756));
			letters.add(new ArabicLetter((char)0x757, (char)0x757, (char)0x757, (char)0x757, (char)0x757));
			letters.add(new ArabicLetter((char)0x758, (char)0x758, (char)0x758, (char)0x758, (char)0x758));
			letters.add(new ArabicLetter((char)0x75C, (char)0x75C, (char)0x75C, (char)0x75C, (char)0x75C));
			letters.add(new ArabicLetter((char)0x75D, (char)0x75D, (char)0x75D, (char)0x75D, (char)0x75D));
			letters.add(new ArabicLetter((char)0x75E, (char)0x75E, (char)0x75E, (char)0x75E, (char)0x75E));
			letters.add(new ArabicLetter((char)0x75F, (char)0x75F, (char)0x75F, (char)0x75F, (char)0x75F));
			letters.add(new ArabicLetter((char)0x760, (char)0x760, (char)0x760, (char)0x760, (char)0x760));
			letters.add(new ArabicLetter((char)0x761, (char)0x761, (char)0x761, (char)0x761, (char)0x761));
			letters.add(new ArabicLetter((char)0x762, (char)0x762, (char)0x762, (char)0x762, (char)0x762));
			letters.add(new ArabicLetter((char)0x763, (char)0x763, (char)0x763, (char)0x763, (char)0x763));
			letters.add(new ArabicLetter((char)0x764, (char)0x764, (char)0x764, (char)0x764, (char)0x764));
			letters.add(new ArabicLetter((char)0x765, (char)0x765, (char)0x765, (char)0x765, (char)0x765));
			letters.add(new ArabicLetter((char)0x766, (char)0x766, (char)0x766, (char)0x766, (char)0x766));
			letters.add(new ArabicLetter((char)0x767, (char)0x767, (char)0x767, (char)0x767, (char)0x767));
			letters.add(new ArabicLetter((char)0x768, (char)0x768, (char)0x768, (char)0x768, (char)0x768));
			letters.add(new ArabicLetter((char)0x769, (char)0x769, (char)0x769, (char)0x769, (char)0x769));
			letters.add(new ArabicLetter((char)0x76A, (char)0x76A, (char)0x76A, (char)0x76A, (char)0x76A));
			letters.add(new ArabicLetter((char)0x76D, (char)0x76D, (char)0x76D, (char)0x76D, (char)0x76D));
			letters.add(new ArabicLetter((char)0x76E, (char)0x76E, (char)0x76E, (char)0x76E, (char)0x76E));
			letters.add(new ArabicLetter((char)0x76F, (char)0x76F, (char)0x76F, (char)0x76F, (char)0x76F));
			letters.add(new ArabicLetter((char)0x770, (char)0x770, (char)0x770, (char)0x770, (char)0x770));
			letters.add(new ArabicLetter((char)0x772, (char)0x772, (char)0x772, (char)0x772, (char)0x772));
			letters.add(new ArabicLetter((char)0x775, (char)0x775, (char)0x775, (char)0x775, (char)0x775));
			letters.add(new ArabicLetter((char)0x776, (char)0x776, (char)0x776, (char)0x776, (char)0x776));
			letters.add(new ArabicLetter((char)0x777, (char)0x777, (char)0x777, (char)0x777, (char)0x777));
			letters.add(new ArabicLetter((char)0x77A, (char)0x77A, (char)0x77A, (char)0x77A, (char)0x77A));
			letters.add(new ArabicLetter((char)0x77B, (char)0x77B, (char)0x77B, (char)0x77B, (char)0x77B));
			letters.add(new ArabicLetter((char)0x77C, (char)0x77C, (char)0x77C, (char)0x77C, (char)0x77C));
			letters.add(new ArabicLetter((char)0x77D, (char)0x77D, (char)0x77D, (char)0x77D, (char)0x77D));
			letters.add(new ArabicLetter((char)0x77E, (char)0x77E, (char)0x77E, (char)0x77E, (char)0x77E));
			letters.add(new ArabicLetter((char)0x77F, (char)0x77F, (char)0x77F, (char)0x77F, (char)0x77F));
			// Special Characters
			com.google.android.gms.gcm.a_2.m((char)0x622, (char)0xFE81, (char)0xFE82, letters);
			// These calls run after the five-form rows. Any code already held by an earlier row
			// keeps resolving to that earlier row in findLetter.
			com.google.android.gms.gcm.a_2.m((char)0x623, (char)0xFE83, (char)0xFE84, letters);
			com.google.android.gms.gcm.a_2.m((char)0x624, (char)0xFE85, (char)0xFE86, letters);
			com.google.android.gms.gcm.a_2.m((char)0x625, (char)0xFE87, (char)0xFE88, letters);
			com.google.android.gms.gcm.a_2.m((char)0x627, (char)0xFE8D, (char)0xFE8E, letters);
			com.google.android.gms.gcm.a_2.m((char)0x629, (char)0xFE93, (char)0xFE94, letters);
			com.google.android.gms.gcm.a_2.m((char)0x62F, (char)0xFEA9, (char)0xFEAA, letters);
			com.google.android.gms.gcm.a_2.m((char)0x630, (char)0xFEAB, (char)0xFEAC, letters);
			com.google.android.gms.gcm.a_2.m((char)0x631, (char)0xFEAD, (char)0xFEAE, letters);
			com.google.android.gms.gcm.a_2.m((char)0x632, (char)0xFEAF, (char)0xFEB0, letters);
			com.google.android.gms.gcm.a_2.m((char)0x648, (char)0xFEED, (char)0xFEEE, letters);
			com.google.android.gms.gcm.a_2.m((char)0x671, (char)0xFB50, (char)0xFB51, letters);
			com.google.android.gms.gcm.a_2.m((char)0x672, (char)0x672, (char)0x672, letters);
			com.google.android.gms.gcm.a_2.m((char)0x673, (char)0x673, (char)0x673, letters);
			com.google.android.gms.gcm.a_2.m((char)0x675, (char)0x675, (char)0x675, letters);
			com.google.android.gms.gcm.a_2.m((char)0x676, (char)0x676, (char)0x676, letters);
			com.google.android.gms.gcm.a_2.m((char)0x677, (char)0x677, (char)0x677, letters);
			com.google.android.gms.gcm.a_2.m((char)0x688, (char)0xFB88, (char)0xFB89, letters);
			com.google.android.gms.gcm.a_2.m((char)0x689, (char)0x689, (char)0x689, letters);
			com.google.android.gms.gcm.a_2.m((char)0x68A, (char)0x68A, (char)0x68A, letters);
			com.google.android.gms.gcm.a_2.m((char)0x68B, (char)0x68B, (char)0x68B, letters);
			com.google.android.gms.gcm.a_2.m((char)0x68C, (char)0xFB84, (char)0xFB85, letters);
			com.google.android.gms.gcm.a_2.m((char)0x68D, (char)0xFB82, (char)0xFB83, letters);
			com.google.android.gms.gcm.a_2.m((char)0x68E, (char)0xFB86, (char)0xFB87, letters);
			com.google.android.gms.gcm.a_2.m((char)0x68F, (char)0x68F, (char)0x68F, letters);
			com.google.android.gms.gcm.a_2.m((char)0x690, (char)0x690, (char)0x690, letters);
			com.google.android.gms.gcm.a_2.m((char)0x691, (char)0xFB8C, (char)0xFB8D, letters);
			com.google.android.gms.gcm.a_2.m((char)0x692, (char)0x692, (char)0x692, letters);
			com.google.android.gms.gcm.a_2.m((char)0x693, (char)0x693, (char)0x693, letters);
			com.google.android.gms.gcm.a_2.m((char)0x694, (char)0x694, (char)0x694, letters);
			com.google.android.gms.gcm.a_2.m((char)0x695, (char)0x695, (char)0x695, letters);
			com.google.android.gms.gcm.a_2.m((char)0x696, (char)0x696, (char)0x696, letters);
			com.google.android.gms.gcm.a_2.m((char)0x697, (char)0x697, (char)0x697, letters);
			com.google.android.gms.gcm.a_2.m((char)0x698, (char)0xFB8A, (char)0xFB8B, letters);
			com.google.android.gms.gcm.a_2.m((char)0x699, (char)0x699, (char)0x699, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6C0, (char)0xFBA4, (char)0xFBA5, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6C3, (char)0x6C3, (char)0x6C3, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6C4, (char)0x6C4, (char)0x6C4, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6C5, (char)0xFBE0, (char)0xFBE1, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6C6, (char)0xFBD9, (char)0xFBDA, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6C7, (char)0xFBD7, (char)0xFBD8, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6C8, (char)0xFBDB, (char)0xFBDC, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6C9, (char)0xFBE2, (char)0xFBE3, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6CA, (char)0x6CA, (char)0x6CA, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6CB, (char)0xFBDE, (char)0xFBDF, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6CD, (char)0x6CD, (char)0x6CD, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6CF, (char)0x6CF, (char)0x6CF, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6D2, (char)0xFBAE, (char)0xFBAF, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6D3, (char)0xFBB0, (char)0xFBB1, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6D5, (char)0x6D5, (char)0x6D5, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6EE, (char)0x6EE, (char)0x6EE, letters);
			com.google.android.gms.gcm.a_2.m((char)0x6EF, (char)0x6EF, (char)0x6EF, letters);
			com.google.android.gms.gcm.a_2.m((char)0x759, (char)0x759, (char)0x759, letters);
			com.google.android.gms.gcm.a_2.m((char)0x75A, (char)0x75A, (char)0x75A, letters);
			com.google.android.gms.gcm.a_2.m((char)0x75B, (char)0x75B, (char)0x75B, letters);
			com.google.android.gms.gcm.a_2.m((char)0x76B, (char)0x76B, (char)0x76B, letters);
			com.google.android.gms.gcm.a_2.m((char)0x76C, (char)0x76C, (char)0x76C, letters);
			com.google.android.gms.gcm.a_2.m((char)0x771, (char)0x771, (char)0x771, letters);
			com.google.android.gms.gcm.a_2.m((char)0x773, (char)0x773, (char)0x773, letters);
			com.google.android.gms.gcm.a_2.m((char)0x774, (char)0x774, (char)0x774, letters);
			com.google.android.gms.gcm.a_2.m((char)0x778, (char)0x778, (char)0x778, letters);
			com.google.android.gms.gcm.a_2.m((char)0x779, (char)0x779, (char)0x779, letters);
			// Characters with a fixed form
			com.google.android.gms.gcm.a_2.n((char)0x600, 5, letters);
			com.google.android.gms.gcm.a_2.n((char)0x601, 5, letters);
			com.google.android.gms.gcm.a_2.n((char)0x602, 5, letters);
			com.google.android.gms.gcm.a_2.n((char)0x603, 5, letters);
			com.google.android.gms.gcm.a_2.n((char)0x608, 5, letters);
			com.google.android.gms.gcm.a_2.n((char)0x60B, 5, letters);
			com.google.android.gms.gcm.a_2.n((char)0x621, 5, letters);
			com.google.android.gms.gcm.a_2.n((char)0x640, 3, letters);
			com.google.android.gms.gcm.a_2.n((char)0x674, 5, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6DD, 5, letters);
			com.google.android.gms.gcm.a_2.n((char)0x200C, 4, letters);
			com.google.android.gms.gcm.a_2.n((char)0x200D, 3, letters);
			// Diacritics
			com.google.android.gms.gcm.a_2.n((char)0x610, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x611, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x612, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x613, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x614, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x615, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x617, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x618, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x619, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x61A, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6D6, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6D7, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6D8, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6D9, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6DA, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6DB, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6DC, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6DF, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6E0, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6E1, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6E2, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6E3, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6E4, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6E7, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6E8, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6EA, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6EB, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6EC, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x6ED, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x616, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x64B, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x64C, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x64D, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x64E, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x64F, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x650, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x651, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x652, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x653, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x654, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x655, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x656, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x657, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x658, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x659, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x65A, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x65B, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x65C, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x65D, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x65E, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x65F, 6, letters);
			com.google.android.gms.gcm.a_2.n((char)0x670, 6, letters);
		}
	}
	
	/**
	 * Builds the mirror table once; later calls return while mirrors is non-null. Every key maps
	 * to a partner that maps back to it, so mirroring twice returns the original character. Adding
	 * a new pair needs both puts.
	 */
	public static void initMirrors() {
		if (mirrors == null) {
			// The (char) casts box keys and values as Character, so lookups must also pass a char
			// or Character. An Integer holding the same code does not match, since
			// Character.equals is false for any other type.
			mirrors = new Hashtable();
			mirrors.put((char)0x0028, (char)0x0029); mirrors.put((char)0x0029, (char)0x0028); // left parenthesis -> right parenthesis ; right parenthesis -> left parenthesis
			mirrors.put((char)0x003C, (char)0x003E); mirrors.put((char)0x003E, (char)0x003C); // less-than sign -> greater-than sign ; greater-than sign -> less-than sign
			mirrors.put((char)0x005B, (char)0x005D); mirrors.put((char)0x005D, (char)0x005B); // left square bracket -> right square bracket ; right square bracket -> left square bracket
			mirrors.put((char)0x007B, (char)0x007D); mirrors.put((char)0x007D, (char)0x007B); // left curly bracket -> right curly bracket ; right curly bracket -> left curly bracket
			mirrors.put((char)0x00AB, (char)0x00BB); mirrors.put((char)0x00BB, (char)0x00AB); // left-pointing double angle quotation mark -> right-pointing double angle quotation mark ; right-pointing double angle quotation mark -> left-pointing double angle quotation mark
			mirrors.put((char)0x0F3A, (char)0x0F3B); mirrors.put((char)0x0F3B, (char)0x0F3A); // tibetan mark gug rtags gyon -> tibetan mark gug rtags gyas ; tibetan mark gug rtags gyas -> tibetan mark gug rtags gyon
			mirrors.put((char)0x0F3C, (char)0x0F3D); mirrors.put((char)0x0F3D, (char)0x0F3C); // tibetan mark ang khang gyon -> tibetan mark ang khang gyas ; tibetan mark ang khang gyas -> tibetan mark ang khang gyon
			mirrors.put((char)0x169B, (char)0x169C); mirrors.put((char)0x169C, (char)0x169B); // ogham feather mark -> ogham reversed feather mark ; ogham reversed feather mark -> ogham feather mark
			mirrors.put((char)0x2039, (char)0x203A); mirrors.put((char)0x203A, (char)0x2039); // single left-pointing angle quotation mark -> single right-pointing angle quotation mark ; single right-pointing angle quotation mark -> single left-pointing angle quotation mark
			mirrors.put((char)0x2045, (char)0x2046); mirrors.put((char)0x2046, (char)0x2045); // left square bracket with quill -> right square bracket with quill ; right square bracket with quill -> left square bracket with quill
			mirrors.put((char)0x207D, (char)0x207E); mirrors.put((char)0x207E, (char)0x207D); // superscript left parenthesis -> superscript right parenthesis ; superscript right parenthesis -> superscript left parenthesis
			mirrors.put((char)0x208D, (char)0x208E); mirrors.put((char)0x208E, (char)0x208D); // subscript left parenthesis -> subscript right parenthesis ; subscript right parenthesis -> subscript left parenthesis
			mirrors.put((char)0x2208, (char)0x220B); mirrors.put((char)0x220B, (char)0x2208); // element of -> contains as member ; contains as member -> element of
			mirrors.put((char)0x2209, (char)0x220C); mirrors.put((char)0x220C, (char)0x2209); // not an element of -> does not contain as member ; does not contain as member -> not an element of
			mirrors.put((char)0x220A, (char)0x220D); mirrors.put((char)0x220D, (char)0x220A); // small element of -> small contains as member ; small contains as member -> small element of
			// 0x29F5 is put again further down with the same value. Hashtable.put then replaces
			// the value with an equal one, so the repeat leaves the table unchanged.
			mirrors.put((char)0x2215, (char)0x29F5); mirrors.put((char)0x29F5, (char)0x2215); // division slash -> reverse solidus operator ; reverse solidus operator -> division slash
			mirrors.put((char)0x223C, (char)0x223D); mirrors.put((char)0x223D, (char)0x223C); // tilde operator -> reversed tilde ; reversed tilde -> tilde operator
			mirrors.put((char)0x2243, (char)0x22CD); mirrors.put((char)0x22CD, (char)0x2243); // asymptotically equal to -> reversed tilde equals ; reversed tilde equals -> asymptotically equal to
			mirrors.put((char)0x2252, (char)0x2253); mirrors.put((char)0x2253, (char)0x2252); // approximately equal to or the image of -> image of or approximately equal to ; image of or approximately equal to -> approximately equal to or the image of
			mirrors.put((char)0x2254, (char)0x2255); mirrors.put((char)0x2255, (char)0x2254); // colon equals -> equals colon ; equals colon -> colon equals
			mirrors.put((char)0x2264, (char)0x2265); mirrors.put((char)0x2265, (char)0x2264); // less-than or equal to -> greater-than or equal to ; greater-than or equal to -> less-than or equal to
			mirrors.put((char)0x2266, (char)0x2267); mirrors.put((char)0x2267, (char)0x2266); // less-than over equal to -> greater-than over equal to ; greater-than over equal to -> less-than over equal to
			mirrors.put((char)0x2268, (char)0x2269); mirrors.put((char)0x2269, (char)0x2268); // less-than but not equal to -> greater-than but not equal to ; greater-than but not equal to -> less-than but not equal to
			mirrors.put((char)0x226A, (char)0x226B); mirrors.put((char)0x226B, (char)0x226A); // much less-than -> much greater-than ; much greater-than -> much less-than
			mirrors.put((char)0x226E, (char)0x226F); mirrors.put((char)0x226F, (char)0x226E); // not less-than -> not greater-than ; not greater-than -> not less-than
			mirrors.put((char)0x2270, (char)0x2271); mirrors.put((char)0x2271, (char)0x2270); // neither less-than nor equal to -> neither greater-than nor equal to ; neither greater-than nor equal to -> neither less-than nor equal to
			mirrors.put((char)0x2272, (char)0x2273); mirrors.put((char)0x2273, (char)0x2272); // less-than or equivalent to -> greater-than or equivalent to ; greater-than or equivalent to -> less-than or equivalent to
			mirrors.put((char)0x2274, (char)0x2275); mirrors.put((char)0x2275, (char)0x2274); // neither less-than nor equivalent to -> neither greater-than nor equivalent to ; neither greater-than nor equivalent to -> neither less-than nor equivalent to
			mirrors.put((char)0x2276, (char)0x2277); mirrors.put((char)0x2277, (char)0x2276); // less-than or greater-than -> greater-than or less-than ; greater-than or less-than -> less-than or greater-than
			mirrors.put((char)0x2278, (char)0x2279); mirrors.put((char)0x2279, (char)0x2278); // neither less-than nor greater-than -> neither greater-than nor less-than ; neither greater-than nor less-than -> neither less-than nor greater-than
			mirrors.put((char)0x227A, (char)0x227B); mirrors.put((char)0x227B, (char)0x227A); // precedes -> succeeds ; succeeds -> precedes
			mirrors.put((char)0x227C, (char)0x227D); mirrors.put((char)0x227D, (char)0x227C); // precedes or equal to -> succeeds or equal to ; succeeds or equal to -> precedes or equal to
			mirrors.put((char)0x227E, (char)0x227F); mirrors.put((char)0x227F, (char)0x227E); // precedes or equivalent to -> succeeds or equivalent to ; succeeds or equivalent to -> precedes or equivalent to
			mirrors.put((char)0x2280, (char)0x2281); mirrors.put((char)0x2281, (char)0x2280); // does not precede -> does not succeed ; does not succeed -> does not precede
			mirrors.put((char)0x2282, (char)0x2283); mirrors.put((char)0x2283, (char)0x2282); // subset of -> superset of ; superset of -> subset of
			mirrors.put((char)0x2284, (char)0x2285); mirrors.put((char)0x2285, (char)0x2284); // not a subset of -> not a superset of ; not a superset of -> not a subset of
			mirrors.put((char)0x2286, (char)0x2287); mirrors.put((char)0x2287, (char)0x2286); // subset of or equal to -> superset of or equal to ; superset of or equal to -> subset of or equal to
			mirrors.put((char)0x2288, (char)0x2289); mirrors.put((char)0x2289, (char)0x2288); // neither a subset of nor equal to -> neither a superset of nor equal to ; neither a superset of nor equal to -> neither a subset of nor equal to
			mirrors.put((char)0x228A, (char)0x228B); mirrors.put((char)0x228B, (char)0x228A); // subset of with not equal to -> superset of with not equal to ; superset of with not equal to -> subset of with not equal to
			mirrors.put((char)0x228F, (char)0x2290); mirrors.put((char)0x2290, (char)0x228F); // square image of -> square original of ; square original of -> square image of
			mirrors.put((char)0x2291, (char)0x2292); mirrors.put((char)0x2292, (char)0x2291); // square image of or equal to -> square original of or equal to ; square original of or equal to -> square image of or equal to
			// 0x29B8 is put again further down with the same value, which leaves the table
			// unchanged.
			mirrors.put((char)0x2298, (char)0x29B8); mirrors.put((char)0x29B8, (char)0x2298); // circled division slash -> circled reverse solidus ; circled reverse solidus -> circled division slash
			mirrors.put((char)0x22A2, (char)0x22A3); mirrors.put((char)0x22A3, (char)0x22A2); // right tack -> left tack ; left tack -> right tack
			// The reverse entries for this pair and the next three are put again further down with
			// the same values, which leaves the table unchanged.
			mirrors.put((char)0x22A6, (char)0x2ADE); mirrors.put((char)0x2ADE, (char)0x22A6); // assertion -> short left tack ; short left tack -> assertion
			mirrors.put((char)0x22A8, (char)0x2AE4); mirrors.put((char)0x2AE4, (char)0x22A8); // true -> vertical bar double left turnstile ; vertical bar double left turnstile -> true
			mirrors.put((char)0x22A9, (char)0x2AE3); mirrors.put((char)0x2AE3, (char)0x22A9); // forces -> double vertical bar left turnstile ; double vertical bar left turnstile -> forces
			mirrors.put((char)0x22AB, (char)0x2AE5); mirrors.put((char)0x2AE5, (char)0x22AB); // double vertical bar double right turnstile -> double vertical bar double left turnstile ; double vertical bar double left turnstile -> double vertical bar double right turnstile
			mirrors.put((char)0x22B0, (char)0x22B1); mirrors.put((char)0x22B1, (char)0x22B0); // precedes under relation -> succeeds under relation ; succeeds under relation -> precedes under relation
			mirrors.put((char)0x22B2, (char)0x22B3); mirrors.put((char)0x22B3, (char)0x22B2); // normal subgroup of -> contains as normal subgroup ; contains as normal subgroup -> normal subgroup of
			mirrors.put((char)0x22B4, (char)0x22B5); mirrors.put((char)0x22B5, (char)0x22B4); // normal subgroup of or equal to -> contains as normal subgroup or equal to ; contains as normal subgroup or equal to -> normal subgroup of or equal to
			mirrors.put((char)0x22B6, (char)0x22B7); mirrors.put((char)0x22B7, (char)0x22B6); // original of -> image of ; image of -> original of
			mirrors.put((char)0x22C9, (char)0x22CA); mirrors.put((char)0x22CA, (char)0x22C9); // left normal factor semidirect product -> right normal factor semidirect product ; right normal factor semidirect product -> left normal factor semidirect product
			mirrors.put((char)0x22CB, (char)0x22CC); mirrors.put((char)0x22CC, (char)0x22CB); // left semidirect product -> right semidirect product ; right semidirect product -> left semidirect product
			// This repeats the second put of the 0x2243 pair above with the same value, so the
			// table does not change.
			mirrors.put((char)0x22CD, (char)0x2243); // reversed tilde equals -> asymptotically equal to
			mirrors.put((char)0x22D0, (char)0x22D1); mirrors.put((char)0x22D1, (char)0x22D0); // double subset -> double superset ; double superset -> double subset
			mirrors.put((char)0x22D6, (char)0x22D7); mirrors.put((char)0x22D7, (char)0x22D6); // less-than with dot -> greater-than with dot ; greater-than with dot -> less-than with dot
			mirrors.put((char)0x22D8, (char)0x22D9); mirrors.put((char)0x22D9, (char)0x22D8); // very much less-than -> very much greater-than ; very much greater-than -> very much less-than
			mirrors.put((char)0x22DA, (char)0x22DB); mirrors.put((char)0x22DB, (char)0x22DA); // less-than equal to or greater-than -> greater-than equal to or less-than ; greater-than equal to or less-than -> less-than equal to or greater-than
			mirrors.put((char)0x22DC, (char)0x22DD); mirrors.put((char)0x22DD, (char)0x22DC); // equal to or less-than -> equal to or greater-than ; equal to or greater-than -> equal to or less-than
			mirrors.put((char)0x22DE, (char)0x22DF); mirrors.put((char)0x22DF, (char)0x22DE); // equal to or precedes -> equal to or succeeds ; equal to or succeeds -> equal to or precedes
			mirrors.put((char)0x22E0, (char)0x22E1); mirrors.put((char)0x22E1, (char)0x22E0); // does not precede or equal -> does not succeed or equal ; does not succeed or equal -> does not precede or equal
			mirrors.put((char)0x22E2, (char)0x22E3); mirrors.put((char)0x22E3, (char)0x22E2); // not square image of or equal to -> not square original of or equal to ; not square original of or equal to -> not square image of or equal to
			mirrors.put((char)0x22E4, (char)0x22E5); mirrors.put((char)0x22E5, (char)0x22E4); // square image of or not equal to -> square original of or not equal to ; square original of or not equal to -> square image of or not equal to
			mirrors.put((char)0x22E6, (char)0x22E7); mirrors.put((char)0x22E7, (char)0x22E6); // less-than but not equivalent to -> greater-than but not equivalent to ; greater-than but not equivalent to -> less-than but not equivalent to
			mirrors.put((char)0x22E8, (char)0x22E9); mirrors.put((char)0x22E9, (char)0x22E8); // precedes but not equivalent to -> succeeds but not equivalent to ; succeeds but not equivalent to -> precedes but not equivalent to
			mirrors.put((char)0x22EA, (char)0x22EB); mirrors.put((char)0x22EB, (char)0x22EA); // not normal subgroup of -> does not contain as normal subgroup ; does not contain as normal subgroup -> not normal subgroup of
			mirrors.put((char)0x22EC, (char)0x22ED); mirrors.put((char)0x22ED, (char)0x22EC); // not normal subgroup of or equal to -> does not contain as normal subgroup or equal ; does not contain as normal subgroup or equal -> not normal subgroup of or equal to
			mirrors.put((char)0x22F0, (char)0x22F1); mirrors.put((char)0x22F1, (char)0x22F0); // up right diagonal ellipsis -> down right diagonal ellipsis ; down right diagonal ellipsis -> up right diagonal ellipsis
			mirrors.put((char)0x22F2, (char)0x22FA); mirrors.put((char)0x22FA, (char)0x22F2); // element of with long horizontal stroke -> contains with long horizontal stroke ; contains with long horizontal stroke -> element of with long horizontal stroke
			mirrors.put((char)0x22F3, (char)0x22FB); mirrors.put((char)0x22FB, (char)0x22F3); // element of with vertical bar at end of horizontal stroke -> contains with vertical bar at end of horizontal stroke ; contains with vertical bar at end of horizontal stroke -> element of with vertical bar at end of horizontal stroke
			mirrors.put((char)0x22F4, (char)0x22FC); mirrors.put((char)0x22FC, (char)0x22F4); // small element of with vertical bar at end of horizontal stroke -> small contains with vertical bar at end of horizontal stroke ; small contains with vertical bar at end of horizontal stroke -> small element of with vertical bar at end of horizontal stroke
			mirrors.put((char)0x22F6, (char)0x22FD); mirrors.put((char)0x22FD, (char)0x22F6); // element of with overbar -> contains with overbar ; contains with overbar -> element of with overbar
			mirrors.put((char)0x22F7, (char)0x22FE); mirrors.put((char)0x22FE, (char)0x22F7); // small element of with overbar -> small contains with overbar ; small contains with overbar -> small element of with overbar
			mirrors.put((char)0x2308, (char)0x2309); mirrors.put((char)0x2309, (char)0x2308); // left ceiling -> right ceiling ; right ceiling -> left ceiling
			mirrors.put((char)0x230A, (char)0x230B); mirrors.put((char)0x230B, (char)0x230A); // left floor -> right floor ; right floor -> left floor
			mirrors.put((char)0x2329, (char)0x232A); mirrors.put((char)0x232A, (char)0x2329); // left-pointing angle bracket -> right-pointing angle bracket ; right-pointing angle bracket -> left-pointing angle bracket
			mirrors.put((char)0x2768, (char)0x2769); mirrors.put((char)0x2769, (char)0x2768); // medium left parenthesis ornament -> medium right parenthesis ornament ; medium right parenthesis ornament -> medium left parenthesis ornament
			mirrors.put((char)0x276A, (char)0x276B); mirrors.put((char)0x276B, (char)0x276A); // medium flattened left parenthesis ornament -> medium flattened right parenthesis ornament ; medium flattened right parenthesis ornament -> medium flattened left parenthesis ornament
			mirrors.put((char)0x276C, (char)0x276D); mirrors.put((char)0x276D, (char)0x276C); // medium left-pointing angle bracket ornament -> medium right-pointing angle bracket ornament ; medium right-pointing angle bracket ornament -> medium left-pointing angle bracket ornament
			mirrors.put((char)0x276E, (char)0x276F); mirrors.put((char)0x276F, (char)0x276E); // heavy left-pointing angle quotation mark ornament -> heavy right-pointing angle quotation mark ornament ; heavy right-pointing angle quotation mark ornament -> heavy left-pointing angle quotation mark ornament
			mirrors.put((char)0x2770, (char)0x2771); mirrors.put((char)0x2771, (char)0x2770); // heavy left-pointing angle bracket ornament -> heavy right-pointing angle bracket ornament ; heavy right-pointing angle bracket ornament -> heavy left-pointing angle bracket ornament
			mirrors.put((char)0x2772, (char)0x2773); mirrors.put((char)0x2773, (char)0x2772); // light left tortoise shell bracket ornament -> light right tortoise shell bracket ornament ; light right tortoise shell bracket ornament -> light left tortoise shell bracket ornament
			mirrors.put((char)0x2774, (char)0x2775); mirrors.put((char)0x2775, (char)0x2774); // medium left curly bracket ornament -> medium right curly bracket ornament ; medium right curly bracket ornament -> medium left curly bracket ornament
			mirrors.put((char)0x27C3, (char)0x27C4); mirrors.put((char)0x27C4, (char)0x27C3); // open subset -> open superset ; open superset -> open subset
			mirrors.put((char)0x27C5, (char)0x27C6); mirrors.put((char)0x27C6, (char)0x27C5); // left s-shaped bag delimiter -> right s-shaped bag delimiter ; right s-shaped bag delimiter -> left s-shaped bag delimiter
			mirrors.put((char)0x27C8, (char)0x27C9); mirrors.put((char)0x27C9, (char)0x27C8); // reverse solidus preceding subset -> superset preceding solidus ; superset preceding solidus -> reverse solidus preceding subset
			mirrors.put((char)0x27CB, (char)0x27CD); mirrors.put((char)0x27CD, (char)0x27CB); // mathematical rising diagonal -> mathematical falling diagonal ; mathematical falling diagonal -> mathematical rising diagonal
			mirrors.put((char)0x27D5, (char)0x27D6); mirrors.put((char)0x27D6, (char)0x27D5); // left outer join -> right outer join ; right outer join -> left outer join
			mirrors.put((char)0x27DD, (char)0x27DE); mirrors.put((char)0x27DE, (char)0x27DD); // long right tack -> long left tack ; long left tack -> long right tack
			mirrors.put((char)0x27E2, (char)0x27E3); mirrors.put((char)0x27E3, (char)0x27E2); // white concave-sided diamond with leftwards tick -> white concave-sided diamond with rightwards tick ; white concave-sided diamond with rightwards tick -> white concave-sided diamond with leftwards tick
			mirrors.put((char)0x27E4, (char)0x27E5); mirrors.put((char)0x27E5, (char)0x27E4); // white square with leftwards tick -> white square with rightwards tick ; white square with rightwards tick -> white square with leftwards tick
			mirrors.put((char)0x27E6, (char)0x27E7); mirrors.put((char)0x27E7, (char)0x27E6); // mathematical left white square bracket -> mathematical right white square bracket ; mathematical right white square bracket -> mathematical left white square bracket
			mirrors.put((char)0x27E8, (char)0x27E9); mirrors.put((char)0x27E9, (char)0x27E8); // mathematical left angle bracket -> mathematical right angle bracket ; mathematical right angle bracket -> mathematical left angle bracket
			mirrors.put((char)0x27EA, (char)0x27EB); mirrors.put((char)0x27EB, (char)0x27EA); // mathematical left double angle bracket -> mathematical right double angle bracket ; mathematical right double angle bracket -> mathematical left double angle bracket
			mirrors.put((char)0x27EC, (char)0x27ED); mirrors.put((char)0x27ED, (char)0x27EC); // mathematical left white tortoise shell bracket -> mathematical right white tortoise shell bracket ; mathematical right white tortoise shell bracket -> mathematical left white tortoise shell bracket
			mirrors.put((char)0x27EE, (char)0x27EF); mirrors.put((char)0x27EF, (char)0x27EE); // mathematical left flattened parenthesis -> mathematical right flattened parenthesis ; mathematical right flattened parenthesis -> mathematical left flattened parenthesis
			mirrors.put((char)0x2983, (char)0x2984); mirrors.put((char)0x2984, (char)0x2983); // left white curly bracket -> right white curly bracket ; right white curly bracket -> left white curly bracket
			mirrors.put((char)0x2985, (char)0x2986); mirrors.put((char)0x2986, (char)0x2985); // left white parenthesis -> right white parenthesis ; right white parenthesis -> left white parenthesis
			mirrors.put((char)0x2987, (char)0x2988); mirrors.put((char)0x2988, (char)0x2987); // z notation left image bracket -> z notation right image bracket ; z notation right image bracket -> z notation left image bracket
			mirrors.put((char)0x2989, (char)0x298A); mirrors.put((char)0x298A, (char)0x2989); // z notation left binding bracket -> z notation right binding bracket ; z notation right binding bracket -> z notation left binding bracket
			mirrors.put((char)0x298B, (char)0x298C); mirrors.put((char)0x298C, (char)0x298B); // left square bracket with underbar -> right square bracket with underbar ; right square bracket with underbar -> left square bracket with underbar
			// The brackets pair across the block rather than with their code neighbours. The
			// top-corner left bracket pairs with the top-corner right one, and the bottom-corner
			// pair works the same way. That is why 0x298D goes with 0x2990 and 0x298E with 0x298F.
			mirrors.put((char)0x298D, (char)0x2990); mirrors.put((char)0x298E, (char)0x298F); mirrors.put((char)0x298F, (char)0x298E); mirrors.put((char)0x2990, (char)0x298D); // left square bracket with tick in top corner -> right square bracket with tick in top corner ; right square bracket with tick in bottom corner -> left square bracket with tick in bottom corner ; left square bracket with tick in bottom corner -> right square bracket with tick in bottom corner ; right square bracket with tick in top corner -> left square bracket with tick in top corner
			mirrors.put((char)0x2991, (char)0x2992); mirrors.put((char)0x2992, (char)0x2991); // left angle bracket with dot -> right angle bracket with dot ; right angle bracket with dot -> left angle bracket with dot
			mirrors.put((char)0x2993, (char)0x2994); mirrors.put((char)0x2994, (char)0x2993); // left arc less-than bracket -> right arc greater-than bracket ; right arc greater-than bracket -> left arc less-than bracket
			mirrors.put((char)0x2995, (char)0x2996); mirrors.put((char)0x2996, (char)0x2995); // double left arc greater-than bracket -> double right arc less-than bracket ; double right arc less-than bracket -> double left arc greater-than bracket
			mirrors.put((char)0x2997, (char)0x2998); mirrors.put((char)0x2998, (char)0x2997); // left black tortoise shell bracket -> right black tortoise shell bracket ; right black tortoise shell bracket -> left black tortoise shell bracket
			mirrors.put((char)0x29B8, (char)0x2298); mirrors.put((char)0x29C0, (char)0x29C1); mirrors.put((char)0x29C1, (char)0x29C0); mirrors.put((char)0x29C4, (char)0x29C5); // circled reverse solidus -> circled division slash ; circled less-than -> circled greater-than ; circled greater-than -> circled less-than ; squared rising diagonal slash -> squared falling diagonal slash
			mirrors.put((char)0x29C5, (char)0x29C4); mirrors.put((char)0x29CF, (char)0x29D0); mirrors.put((char)0x29D0, (char)0x29CF); mirrors.put((char)0x29D1, (char)0x29D2); // squared falling diagonal slash -> squared rising diagonal slash ; left triangle beside vertical bar -> vertical bar beside right triangle ; vertical bar beside right triangle -> left triangle beside vertical bar ; bowtie with left half black -> bowtie with right half black
			mirrors.put((char)0x29D2, (char)0x29D1); mirrors.put((char)0x29D4, (char)0x29D5); mirrors.put((char)0x29D5, (char)0x29D4); mirrors.put((char)0x29D8, (char)0x29D9); // bowtie with right half black -> bowtie with left half black ; times with left half black -> times with right half black ; times with right half black -> times with left half black ; left wiggly fence -> right wiggly fence
			mirrors.put((char)0x29D9, (char)0x29D8); mirrors.put((char)0x29DA, (char)0x29DB); mirrors.put((char)0x29DB, (char)0x29DA); mirrors.put((char)0x29F5, (char)0x2215); // right wiggly fence -> left wiggly fence ; left double wiggly fence -> right double wiggly fence ; right double wiggly fence -> left double wiggly fence ; reverse solidus operator -> division slash
			mirrors.put((char)0x29F8, (char)0x29F9); mirrors.put((char)0x29F9, (char)0x29F8); // big solidus -> big reverse solidus ; big reverse solidus -> big solidus
			mirrors.put((char)0x29FC, (char)0x29FD); mirrors.put((char)0x29FD, (char)0x29FC); // left-pointing curved angle bracket -> right-pointing curved angle bracket ; right-pointing curved angle bracket -> left-pointing curved angle bracket
			mirrors.put((char)0x2A2B, (char)0x2A2C); mirrors.put((char)0x2A2C, (char)0x2A2B); // minus sign with falling dots -> minus sign with rising dots ; minus sign with rising dots -> minus sign with falling dots
			mirrors.put((char)0x2A2D, (char)0x2A2E); mirrors.put((char)0x2A2E, (char)0x2A2D); // plus sign in left half circle -> plus sign in right half circle ; plus sign in right half circle -> plus sign in left half circle
			mirrors.put((char)0x2A34, (char)0x2A35); mirrors.put((char)0x2A35, (char)0x2A34); // multiplication sign in left half circle -> multiplication sign in right half circle ; multiplication sign in right half circle -> multiplication sign in left half circle
			mirrors.put((char)0x2A3C, (char)0x2A3D); mirrors.put((char)0x2A3D, (char)0x2A3C); // interior product -> right hand interior product ; right hand interior product -> interior product
			mirrors.put((char)0x2A64, (char)0x2A65); mirrors.put((char)0x2A65, (char)0x2A64); // z notation domain antirestriction -> z notation range antirestriction ; z notation range antirestriction -> z notation domain antirestriction
			mirrors.put((char)0x2A79, (char)0x2A7A); mirrors.put((char)0x2A7A, (char)0x2A79); // less-than with circle inside -> greater-than with circle inside ; greater-than with circle inside -> less-than with circle inside
			mirrors.put((char)0x2A7D, (char)0x2A7E); mirrors.put((char)0x2A7E, (char)0x2A7D); // less-than or slanted equal to -> greater-than or slanted equal to ; greater-than or slanted equal to -> less-than or slanted equal to
			mirrors.put((char)0x2A7F, (char)0x2A80); mirrors.put((char)0x2A80, (char)0x2A7F); // less-than or slanted equal to with dot inside -> greater-than or slanted equal to with dot inside ; greater-than or slanted equal to with dot inside -> less-than or slanted equal to with dot inside
			mirrors.put((char)0x2A81, (char)0x2A82); mirrors.put((char)0x2A82, (char)0x2A81); // less-than or slanted equal to with dot above -> greater-than or slanted equal to with dot above ; greater-than or slanted equal to with dot above -> less-than or slanted equal to with dot above
			mirrors.put((char)0x2A83, (char)0x2A84); mirrors.put((char)0x2A84, (char)0x2A83); // less-than or slanted equal to with dot above right -> greater-than or slanted equal to with dot above left ; greater-than or slanted equal to with dot above left -> less-than or slanted equal to with dot above right
			mirrors.put((char)0x2A8B, (char)0x2A8C); mirrors.put((char)0x2A8C, (char)0x2A8B); // less-than above double-line equal above greater-than -> greater-than above double-line equal above less-than ; greater-than above double-line equal above less-than -> less-than above double-line equal above greater-than
			mirrors.put((char)0x2A91, (char)0x2A92); mirrors.put((char)0x2A92, (char)0x2A91); // less-than above greater-than above double-line equal -> greater-than above less-than above double-line equal ; greater-than above less-than above double-line equal -> less-than above greater-than above double-line equal
			mirrors.put((char)0x2A93, (char)0x2A94); mirrors.put((char)0x2A94, (char)0x2A93); // less-than above slanted equal above greater-than above slanted equal -> greater-than above slanted equal above less-than above slanted equal ; greater-than above slanted equal above less-than above slanted equal -> less-than above slanted equal above greater-than above slanted equal
			mirrors.put((char)0x2A95, (char)0x2A96); mirrors.put((char)0x2A96, (char)0x2A95); // slanted equal to or less-than -> slanted equal to or greater-than ; slanted equal to or greater-than -> slanted equal to or less-than
			mirrors.put((char)0x2A97, (char)0x2A98); mirrors.put((char)0x2A98, (char)0x2A97); // slanted equal to or less-than with dot inside -> slanted equal to or greater-than with dot inside ; slanted equal to or greater-than with dot inside -> slanted equal to or less-than with dot inside
			mirrors.put((char)0x2A99, (char)0x2A9A); mirrors.put((char)0x2A9A, (char)0x2A99); // double-line equal to or less-than -> double-line equal to or greater-than ; double-line equal to or greater-than -> double-line equal to or less-than
			mirrors.put((char)0x2A9B, (char)0x2A9C); mirrors.put((char)0x2A9C, (char)0x2A9B); // double-line slanted equal to or less-than -> double-line slanted equal to or greater-than ; double-line slanted equal to or greater-than -> double-line slanted equal to or less-than
			mirrors.put((char)0x2AA1, (char)0x2AA2); mirrors.put((char)0x2AA2, (char)0x2AA1); // double nested less-than -> double nested greater-than ; double nested greater-than -> double nested less-than
			mirrors.put((char)0x2AA6, (char)0x2AA7); mirrors.put((char)0x2AA7, (char)0x2AA6); // less-than closed by curve -> greater-than closed by curve ; greater-than closed by curve -> less-than closed by curve
			mirrors.put((char)0x2AA8, (char)0x2AA9); mirrors.put((char)0x2AA9, (char)0x2AA8); // less-than closed by curve above slanted equal -> greater-than closed by curve above slanted equal ; greater-than closed by curve above slanted equal -> less-than closed by curve above slanted equal
			mirrors.put((char)0x2AAA, (char)0x2AAB); mirrors.put((char)0x2AAB, (char)0x2AAA); // smaller than -> larger than ; larger than -> smaller than
			mirrors.put((char)0x2AAC, (char)0x2AAD); mirrors.put((char)0x2AAD, (char)0x2AAC); // smaller than or equal to -> larger than or equal to ; larger than or equal to -> smaller than or equal to
			mirrors.put((char)0x2AAF, (char)0x2AB0); mirrors.put((char)0x2AB0, (char)0x2AAF); // precedes above single-line equals sign -> succeeds above single-line equals sign ; succeeds above single-line equals sign -> precedes above single-line equals sign
			mirrors.put((char)0x2AB3, (char)0x2AB4); mirrors.put((char)0x2AB4, (char)0x2AB3); // precedes above equals sign -> succeeds above equals sign ; succeeds above equals sign -> precedes above equals sign
			mirrors.put((char)0x2ABB, (char)0x2ABC); mirrors.put((char)0x2ABC, (char)0x2ABB); // double precedes -> double succeeds ; double succeeds -> double precedes
			mirrors.put((char)0x2ABD, (char)0x2ABE); mirrors.put((char)0x2ABE, (char)0x2ABD); // subset with dot -> superset with dot ; superset with dot -> subset with dot
			mirrors.put((char)0x2ABF, (char)0x2AC0); mirrors.put((char)0x2AC0, (char)0x2ABF); // subset with plus sign below -> superset with plus sign below ; superset with plus sign below -> subset with plus sign below
			mirrors.put((char)0x2AC1, (char)0x2AC2); mirrors.put((char)0x2AC2, (char)0x2AC1); // subset with multiplication sign below -> superset with multiplication sign below ; superset with multiplication sign below -> subset with multiplication sign below
			mirrors.put((char)0x2AC3, (char)0x2AC4); mirrors.put((char)0x2AC4, (char)0x2AC3); // subset of or equal to with dot above -> superset of or equal to with dot above ; superset of or equal to with dot above -> subset of or equal to with dot above
			mirrors.put((char)0x2AC5, (char)0x2AC6); mirrors.put((char)0x2AC6, (char)0x2AC5); // subset of above equals sign -> superset of above equals sign ; superset of above equals sign -> subset of above equals sign
			mirrors.put((char)0x2ACD, (char)0x2ACE); mirrors.put((char)0x2ACE, (char)0x2ACD); // square left open box operator -> square right open box operator ; square right open box operator -> square left open box operator
			mirrors.put((char)0x2ACF, (char)0x2AD0); mirrors.put((char)0x2AD0, (char)0x2ACF); // closed subset -> closed superset ; closed superset -> closed subset
			mirrors.put((char)0x2AD1, (char)0x2AD2); mirrors.put((char)0x2AD2, (char)0x2AD1); // closed subset or equal to -> closed superset or equal to ; closed superset or equal to -> closed subset or equal to
			mirrors.put((char)0x2AD3, (char)0x2AD4); mirrors.put((char)0x2AD4, (char)0x2AD3); // subset above superset -> superset above subset ; superset above subset -> subset above superset
			mirrors.put((char)0x2AD5, (char)0x2AD6); mirrors.put((char)0x2AD6, (char)0x2AD5); // subset above subset -> superset above superset ; superset above superset -> subset above subset
			mirrors.put((char)0x2ADE, (char)0x22A6); mirrors.put((char)0x2AE3, (char)0x22A9); mirrors.put((char)0x2AE4, (char)0x22A8); mirrors.put((char)0x2AE5, (char)0x22AB); // short left tack -> assertion ; double vertical bar left turnstile -> forces ; vertical bar double left turnstile -> true ; double vertical bar double left turnstile -> double vertical bar double right turnstile
			mirrors.put((char)0x2AEC, (char)0x2AED); mirrors.put((char)0x2AED, (char)0x2AEC); // double stroke not sign -> reversed double stroke not sign ; reversed double stroke not sign -> double stroke not sign
			mirrors.put((char)0x2AF7, (char)0x2AF8); mirrors.put((char)0x2AF8, (char)0x2AF7); // triple nested less-than -> triple nested greater-than ; triple nested greater-than -> triple nested less-than
			mirrors.put((char)0x2AF9, (char)0x2AFA); mirrors.put((char)0x2AFA, (char)0x2AF9); // double-line slanted less-than or equal to -> double-line slanted greater-than or equal to ; double-line slanted greater-than or equal to -> double-line slanted less-than or equal to
			mirrors.put((char)0x2E02, (char)0x2E03); mirrors.put((char)0x2E03, (char)0x2E02); // left substitution bracket -> right substitution bracket ; right substitution bracket -> left substitution bracket
			mirrors.put((char)0x2E04, (char)0x2E05); mirrors.put((char)0x2E05, (char)0x2E04); // left dotted substitution bracket -> right dotted substitution bracket ; right dotted substitution bracket -> left dotted substitution bracket
			mirrors.put((char)0x2E09, (char)0x2E0A); mirrors.put((char)0x2E0A, (char)0x2E09); // left transposition bracket -> right transposition bracket ; right transposition bracket -> left transposition bracket
			mirrors.put((char)0x2E0C, (char)0x2E0D); mirrors.put((char)0x2E0D, (char)0x2E0C); // left raised omission bracket -> right raised omission bracket ; right raised omission bracket -> left raised omission bracket
			mirrors.put((char)0x2E1C, (char)0x2E1D); mirrors.put((char)0x2E1D, (char)0x2E1C); // left low paraphrase bracket -> right low paraphrase bracket ; right low paraphrase bracket -> left low paraphrase bracket
			mirrors.put((char)0x2E20, (char)0x2E21); mirrors.put((char)0x2E21, (char)0x2E20); // left vertical bar with quill -> right vertical bar with quill ; right vertical bar with quill -> left vertical bar with quill
			mirrors.put((char)0x2E22, (char)0x2E23); mirrors.put((char)0x2E23, (char)0x2E22); // top left half bracket -> top right half bracket ; top right half bracket -> top left half bracket
			mirrors.put((char)0x2E24, (char)0x2E25); mirrors.put((char)0x2E25, (char)0x2E24); // bottom left half bracket -> bottom right half bracket ; bottom right half bracket -> bottom left half bracket
			mirrors.put((char)0x2E26, (char)0x2E27); mirrors.put((char)0x2E27, (char)0x2E26); // left sideways u bracket -> right sideways u bracket ; right sideways u bracket -> left sideways u bracket
			mirrors.put((char)0x2E28, (char)0x2E29); mirrors.put((char)0x2E29, (char)0x2E28); // left double parenthesis -> right double parenthesis ; right double parenthesis -> left double parenthesis
			mirrors.put((char)0x3008, (char)0x3009); mirrors.put((char)0x3009, (char)0x3008); // left angle bracket -> right angle bracket ; right angle bracket -> left angle bracket
			mirrors.put((char)0x300A, (char)0x300B); mirrors.put((char)0x300B, (char)0x300A); // left double angle bracket -> right double angle bracket ; right double angle bracket -> left double angle bracket
			mirrors.put((char)0x300C, (char)0x300D); mirrors.put((char)0x300D, (char)0x300C); // left corner bracket -> right corner bracket ; right corner bracket -> left corner bracket
			mirrors.put((char)0x300E, (char)0x300F); mirrors.put((char)0x300F, (char)0x300E); // left white corner bracket -> right white corner bracket ; right white corner bracket -> left white corner bracket
			mirrors.put((char)0x3010, (char)0x3011); mirrors.put((char)0x3011, (char)0x3010); // left black lenticular bracket -> right black lenticular bracket ; right black lenticular bracket -> left black lenticular bracket
			mirrors.put((char)0x3014, (char)0x3015); mirrors.put((char)0x3015, (char)0x3014); // left tortoise shell bracket -> right tortoise shell bracket ; right tortoise shell bracket -> left tortoise shell bracket
			mirrors.put((char)0x3016, (char)0x3017); mirrors.put((char)0x3017, (char)0x3016); // left white lenticular bracket -> right white lenticular bracket ; right white lenticular bracket -> left white lenticular bracket
			mirrors.put((char)0x3018, (char)0x3019); mirrors.put((char)0x3019, (char)0x3018); // left white tortoise shell bracket -> right white tortoise shell bracket ; right white tortoise shell bracket -> left white tortoise shell bracket
			mirrors.put((char)0x301A, (char)0x301B); mirrors.put((char)0x301B, (char)0x301A); // left white square bracket -> right white square bracket ; right white square bracket -> left white square bracket
			mirrors.put((char)0xFE59, (char)0xFE5A); mirrors.put((char)0xFE5A, (char)0xFE59); // small left parenthesis -> small right parenthesis ; small right parenthesis -> small left parenthesis
			mirrors.put((char)0xFE5B, (char)0xFE5C); mirrors.put((char)0xFE5C, (char)0xFE5B); // small left curly bracket -> small right curly bracket ; small right curly bracket -> small left curly bracket
			mirrors.put((char)0xFE5D, (char)0xFE5E); mirrors.put((char)0xFE5E, (char)0xFE5D); // small left tortoise shell bracket -> small right tortoise shell bracket ; small right tortoise shell bracket -> small left tortoise shell bracket
			mirrors.put((char)0xFE64, (char)0xFE65); mirrors.put((char)0xFE65, (char)0xFE64); // small less-than sign -> small greater-than sign ; small greater-than sign -> small less-than sign
			mirrors.put((char)0xFF08, (char)0xFF09); mirrors.put((char)0xFF09, (char)0xFF08); // fullwidth left parenthesis -> fullwidth right parenthesis ; fullwidth right parenthesis -> fullwidth left parenthesis
			mirrors.put((char)0xFF1C, (char)0xFF1E); mirrors.put((char)0xFF1E, (char)0xFF1C); // fullwidth less-than sign -> fullwidth greater-than sign ; fullwidth greater-than sign -> fullwidth less-than sign
			mirrors.put((char)0xFF3B, (char)0xFF3D); mirrors.put((char)0xFF3D, (char)0xFF3B); // fullwidth left square bracket -> fullwidth right square bracket ; fullwidth right square bracket -> fullwidth left square bracket
			mirrors.put((char)0xFF5B, (char)0xFF5D); mirrors.put((char)0xFF5D, (char)0xFF5B); // fullwidth left curly bracket -> fullwidth right curly bracket ; fullwidth right curly bracket -> fullwidth left curly bracket
			mirrors.put((char)0xFF5F, (char)0xFF60); mirrors.put((char)0xFF60, (char)0xFF5F); // fullwidth left white parenthesis -> fullwidth right white parenthesis ; fullwidth right white parenthesis -> fullwidth left white parenthesis
			mirrors.put((char)0xFF62, (char)0xFF63); mirrors.put((char)0xFF63, (char)0xFF62); // halfwidth left corner bracket -> halfwidth right corner bracket ; halfwidth right corner bracket -> halfwidth left corner bracket

		}
	}
	
	/**
	 * Returns a new string in which each letter with a row is rewritten in the presentation form
	 * its position calls for; the argument string is not changed. Work proceeds one UTF-16 unit at
	 * a time. An empty string gives an empty string, and null throws NullPointerException at
	 * original.length().
	 */
	public static String shift(String original) {
		// Fills letters on first use, so findLetter below never meets a null list.
		initLetters();

		// The result is built one character at a time. Characters whose type is outside 0 to 5 are
		// dropped, so the result can be shorter than the input.
		String shaped = "";

		// Tracks whether the last written character reaches forward to join the next one. It
		// starts false, so the first letter never takes a final or medial form. Only types 0, 2
		// and 3 can set it to true. Type 5 and dropped characters leave it unchanged, so a joining
		// letter still links across them.
		boolean prev_joins = false;
		for (int i = 0; i < original.length(); i++) {
			// look ahead, skipping types 5 and 6, to see whether the next character joins;
			// an unknown character stops the search
			boolean joins = false;
			// A character of type 0, 1 or 3 ends the scan with a join; type 2 or 4 ends it without
			// one. Any type other than 0 to 4 is passed over, not only 5 and 6. If the scan
			// reaches the end of the string, joins stays false, so the last letter takes a final
			// or isolated form.
			for (int j = i + 1; j < original.length(); j++) {
				ArabicLetter stupidLetter = findLetter(original.charAt(j));
				if (stupidLetter == null)
					break;
				int type = stupidLetter.type;
				if (type == 0 || type == 1 || type == 3) {
					joins = true;
					break;
				} else if (type == 2 || type == 4) {
					break;
				}
			}
	
			ArabicLetter stupidLetter = null;
			char exotic = original.charAt(i);
			// A presentation form in the input resolves to its row too, so the form written below
			// is chosen afresh from the position rather than kept from the input.
			stupidLetter = findLetter(exotic);
			if (stupidLetter != null) {
				char letter = stupidLetter.letter;
				char isolated = stupidLetter.isolated;
				char finalForm = stupidLetter.finalForm;
				char initial = stupidLetter.initial;
				// This reads the same type field as the look-ahead, so the type a
				// letter acts on and the type its neighbour saw always agree.
				int type = stupidLetter.type;
				// Three type-0 letters in a row come out as initial, medial and final. A type-0
				// letter with no join on either side gets its isolated form. For example, if 0x628
				// were type 0, the input 0x628 0x628 0x628 would become 0xFE91 0xFE92 0xFE90.
				if (type == 0) {
					// joins on both sides
					if (prev_joins && joins)
						shaped = new StringBuilder(shaped).append(stupidLetter.medial).toString();
					else if (prev_joins && !joins)
						shaped += finalForm;
					else if (!prev_joins && joins)
						shaped += initial;
					else
						shaped += isolated;
					// The letter reaches forward only when the next letter accepts the join. A
					// following type-1 letter therefore sees prev_joins true and takes its final
					// form.
					prev_joins = joins;
				} else if (type == 1) {
					// joins the previous character only
					if (prev_joins)
						shaped += finalForm;
					else
						shaped += isolated;
					// Type 1 never joins forward. The next letter starts a new run and takes an
					// initial or isolated form, even if it could join.
					prev_joins = false;
				} else if (type == 2) {
					// joins the next character only
					if (joins)
						shaped += initial;
					else
						shaped += isolated;
					// Type 2 ignores any join from before and always opens a new run. It then
					// passes the look-ahead result on.
					prev_joins = joins;
				} else if (type == 3) {
					// Written unchanged, and it marks a join for the next character whether or not
					// anything joining follows.
					shaped += letter;
					prev_joins = true;
				} else if (type == 4) {
					// Written unchanged, and it breaks the join, so the next letter takes an
					// initial or isolated form.
					shaped += letter;
					prev_joins = false;
				} else if (type == 5) {
					// Written unchanged. prev_joins keeps its value, so this character sits inside
					// a run without breaking it.
					shaped += letter;
				}
				// any other type (diacritics) is left out
			} else {
				// A character with no row, including either half of a surrogate pair, is copied as
				// it is and ends any run.
				shaped += exotic;
				prev_joins = false;
			}
		}
		return shaped;
	}
	
}
