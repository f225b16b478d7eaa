package arabic;

/**
 * One row of ArabicShaper's letter table: the base letter, its four presentation forms and its
 * joining type (0 joins both sides, 1 joins the previous letter only, 4 and 5 are written as they
 * are, 4 breaking the join and 5 keeping it, 6 is a diacritic that shift leaves out).
 */
public class ArabicLetter {

	public char letter;
	public char isolated;
	public char finalForm;
	public char initial;
	public char medial;
	public int type;

	public ArabicLetter(char letter, char isolated, char finalForm, char initial, char medial) {
		this.letter = letter;
		this.isolated = isolated;
		this.finalForm = finalForm;
		this.initial = initial;
		this.medial = medial;
		this.type = 0;
	}
}
