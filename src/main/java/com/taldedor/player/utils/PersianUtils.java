/*
 * Prepares Persian and Arabic text and numbers for display on Android views. reshapeText is the
 * core: it may strip harakat and localize digits, then replaces each Arabic letter with its
 * positional presentation form from the lazily built shapingForms table. It then splits the text
 * into lines and reorders bidirectional runs visually, with HTML tags parked behind placeholders
 * and restored afterwards. The font helpers walk a view tree depth-first, run each text, hint and
 * title through reshapeText, set a typeface from a cache keyed by asset path, and adjust gravity
 * or child order for right-to-left layouts, marking handled views with the tag rtlFixed. The date
 * and price helpers format Jalali or Gregorian dates and grouped amounts with currency, then
 * convert digits according to the language settings; all state is static, and app must be assigned
 * before any typeface is loaded.
 */
package com.taldedor.player.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.joanzapata.iconify.widget.IconTextView;

import info.androidhive.fontawesome.FontTextView;

import ir.ac.samt.bookreader.R;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.Bidi;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog.BaseDialog;

/**
 * Abstract, with only static members, so it is used without creating instances.
 */
public abstract class PersianUtils {

    /**
     * Application whose assets getTypeface loads fonts from; it must be set before the first font
     * is requested.
     */
    public static PlayerApp app;
    /**
     * Maps each base letter to its CharVariant of presentation forms; null until initShapingTable
     * fills it once.
     */
    public static Hashtable shapingForms;
    public static Hashtable glyphTable;
    public static ArrayList pendingList;
    /**
     * Font cache keyed by asset path, filled on first request and never cleared, so each font file
     * is loaded at most once after a successful load.
     */
    public static final LinkedHashMap typefaceCache = new LinkedHashMap();
    /**
     * Matches one HTML tag; a quoted attribute value may contain a closing angle bracket without
     * ending the match.
     */
    public static final Pattern htmlTagPattern =
            Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
    /**
     * Both flags are null until the first reshapeText call measures the default Paint, then keep
     * that result for the life of the process.
     */
    public static Boolean ligatureSupported = null;
    public static Boolean harakatWidthDiffers = null;
    /**
     * Lam in initial form followed by alef in final form, as the shaping loop produces for the two
     * letters at a word start; replaced by the isolated lam-alef glyph.
     */
    public static final String lamAlefLigature = Character.toString('\ufedf') + '\ufe8e';
    /**
     * Lam in medial form followed by alef in final form, which is replaced by the final lam-alef
     * glyph.
     */
    public static final String meemAlefLigature = Character.toString('\ufee0') + '\ufe8e';
    public static final String lamAlefIsolated = Character.toString('\ufefb');
    public static final String lamAlefFinal = Character.toString('\ufefc');
    /**
     * Letters that join to the following letter; a letter counts as joined to its predecessor only
     * when the predecessor is in this set.
     */
    public static final String connectingLetters = new String(new char[]{
            '\u062C', '\u062D', '\u062E', '\u0647', // جحخه
            '\u0639', '\u063A', '\u0641', '\u0642', // عغفق
            '\u062B', '\u0635', '\u0636', '\u0637', // ثصضط
            '\u0643', '\u0645', '\u0646', // كمن
            '\u062A', '\u0644', '\u0628', '\u064A', // تلبي
            '\u0633', '\u0634', '\u0638', '\u067E', // سشظپ
            '\u0686', '\u06A9', '\u06AF', '\u06CC', // چکگی
            '\u0626', // ئ
    });
    /**
     * Letters that join only to the preceding letter; they still count as a following letter, so a
     * letter before one of them takes a connecting form.
     */
    public static final String nonConnectingLetters = new String(new char[]{
            '\u0627', '\u0623', '\u0625', '\u0622', // اأإآ
            '\u062F', '\u0630', '\u0631', '\u0632', // دذرز
            '\u0648', '\u0624', '\u0629', '\u0649', // وؤةى
            '\u0698', '\u06C0'                      // ژۀ
    });
    /**
     * Image getter passed to every Html.fromHtml call below that renders tagged text.
     */
    public static final ResourceImageGetter htmlHandler = new ResourceImageGetter();


    // gets a string from app resources and reshapes it for display
    public static String getShapedResourceText(int id) {
        // Fills the shared Resources lazily from the context before the text is looked up and
        // reshaped.
        if (PlayerApp.resources == null)
            PlayerApp.resources = PlayerApp.context.getResources();

        return reshapeText((String) PlayerApp.resources.getText(id));
    }


    // implements simple shaping rules to display arabic characters as desired by the language
    public static String reshapeText(String input, int... spanSize) {
        // Null passes through; otherwise the optional spanSize[0] sets the line length used when
        // splitting bidirectional text, default 40 characters.
        if (input == null)
            return null;

        // Measures a beh pair with and without a fatha once; if the haraka changes the measured
        // width, every mark from U+064B to U+065E is dropped from this and every later input.
        if (harakatWidthDiffers == null) {
            Paint paint = new Paint();
            harakatWidthDiffers =
                    (int) paint.measureText("\u0628\u064E\u0628") != (int) paint.measureText("\u0628\u0628");
        }

        if (harakatWidthDiffers) {
            StringBuilder sb = new StringBuilder();
            for (char c : input.toCharArray()) {
                if (!(c >= '\u064B' && c <= '\u065E')) // do not append harakat
                    sb.append(c);
            }
            input = sb.toString();
        }

        // localize digits only if there is no HTML tag
        if (!htmlTagPattern.matcher(input).find())
            input = toLocalDigits(input);

        // Draws a two-letter string and the first letter alone into 30 px tall bitmaps one letter
        // wide and compares their pixels; only when they are identical does the manual shaping
        // below run, otherwise the text returns after the haraka and digit steps.
        if (ligatureSupported == null) {
            Paint paint = new Paint();
            paint.setARGB(255, 255, 0, 0);

            int width = (int) paint.measureText("\u0628");
            Bitmap bitmap1 = Bitmap.createBitmap(width, 30, Bitmap.Config.ALPHA_8);
            Bitmap bitmap2 = Bitmap.createBitmap(width, 30, Bitmap.Config.ALPHA_8);
            new Canvas(bitmap1).drawText("\u0628\u0647", 0, 30, paint);
            new Canvas(bitmap2).drawText("\u0628", 0, 30, paint);

            ByteBuffer buffer1 = ByteBuffer.allocate(bitmap1.getHeight() * bitmap1.getRowBytes());
            bitmap1.copyPixelsToBuffer(buffer1);

            ByteBuffer buffer2 = ByteBuffer.allocate(bitmap2.getHeight() * bitmap2.getRowBytes());
            bitmap2.copyPixelsToBuffer(buffer2);

            ligatureSupported = Arrays.equals(buffer1.array(), buffer2.array());
        }
        if (!ligatureSupported)
            return input;

        // The shaping table must exist before the lookups in the loop below.
        initShapingTable();

        /* replace every HTML tag by the placeholder "\n\u205E\n" so that tags are not shaped;
           the original tags are put back in order at the end */

        ArrayList tagPlaceHolders = new ArrayList();
        // Each pass swaps only the first remaining tag and rescans, so tagPlaceHolders holds the
        // tags in their original order.
        Matcher matcher = htmlTagPattern.matcher(input);

        while (matcher.find()) {
            tagPlaceHolders.add(matcher.group());
            // The newlines around the marker make the line splitter cut at each tag; a cut drops
            // one newline and the joiner adds one back, so the marker survives to be restored.
            input = matcher.replaceFirst("\n\u205E\n");
            matcher = htmlTagPattern.matcher(input);
        }

        // Any exception during shaping or bidi processing makes the method return an empty string.
        try {
            // Shaped forms go into a copy while neighbours are read from the unshaped input, so
            // each lookup in the letter sets sees base letters, not forms already written.
            char initialforms[] = input.toCharArray();
            for (int s = 0; s < input.length(); s++) {

                CharVariant cv = null;
                char current = 0;

                if (s < input.length()) {
                    current = input.charAt(s);

                    // Only letters from U+0621 to U+064A and the listed Persian letters are looked
                    // up; everything else, harakat included, stays as is.
                    if ((current >= '\u0621' && current <= '\u064A') || current == '\u067E' || current == '\u0686' ||
                            current == '\u0698' || current == '\u06A9' || current == '\u06AF' || current == '\u06CC' || current == '\u06C0')
                        cv = (CharVariant) shapingForms.get(current);
                    else
                        continue;
                }

                if (cv == null)
                    continue;

                // get effective character before, skipping harakats
                int i = s - 1;
                // Walks left past harakat; if only harakat precede, prev ends on a haraka, which
                // is in neither letter set and so acts like no predecessor.
                char prev = 0;
                while (i >= 0) {
                    prev = input.charAt(i);
                    if (input.charAt(i) >= '\u064B' && input.charAt(i) <= '\u065E')
                        i--;
                    else
                        break;
                }

                // get effective character after, skipping harakats
                int j = s + 1;
                char next = 0;
                while (j < input.length()) {
                    next = input.charAt(j);
                    if (input.charAt(j) >= '\u064B' && input.charAt(j) <= '\u065E')
                        j++;
                    else
                        break;
                }

                // isBeginningOfWord is true when the previous letter joins forward, isEndOfWord
                // when any joining or non-joining letter follows; for two beh letters the first
                // gets its initial form (nothing before, letter after) and the second its final
                // form.
                String connect = connectingLetters;
                boolean isBeginningOfWord = ((prev != 0) && (connect.indexOf(prev) >= 0));
                boolean isEndOfWord = ((next != 0) && ((connect.indexOf(next) >= 0) || (nonConnectingLetters.indexOf(next) >= 0)));

                // Exactly one of the four combinations holds, so each looked-up letter receives
                // one of medial, final, initial or isolated form.
                if (isBeginningOfWord && isEndOfWord)
                    initialforms[s] = cv.medialForm; //medially joining
                if (isBeginningOfWord && !isEndOfWord)
                    initialforms[s] = cv.finalForm; //finally joining
                if (!isBeginningOfWord && isEndOfWord)
                    initialforms[s] = cv.initialForm; //initially joining
                if (!isBeginningOfWord && !isEndOfWord)
                    initialforms[s] = cv.isolatedForm; //isolated
            }

            // now back to Strings
            input = new String(initialforms);

            // Treat ZeroWidthNonJoiner as a space character at Android
            input = input.replace('\u200C', ' ');

            // replace the joined lam and alef forms by the single lam-alef glyphs
            input = input.replace(lamAlefLigature, lamAlefIsolated);
            input = input.replace(meemAlefLigature, lamAlefFinal);

            // split the string into single lines
            Vector lines = new Vector();

            // Each pass cuts one line off the front of input; the character at the cut, a newline
            // or a space, is dropped.
            while (input.length() > 0) {
                int defaultLength = 40;
                if (spanSize.length > 0)
                    defaultLength = spanSize[0];
                String line;

                // determine the direction of the string
                Bidi bidi = new Bidi(input, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);

                // not bi-directional, keep the rest as a single line
                if (bidi.getRunCount() <= 1) {
                    line = input;
                    input = "";
                    lines.add(line);
                    break;
                }
                // bi-directional text, the line spans at least the first run
                int end = Math.max(bidi.getRunStart(1), defaultLength);
                // Example without spanSize, first run ending at index 10 and no newline before
                // index 40: end becomes the last space at or before index 40; with no such space
                // the whole remainder becomes one line.
                int end_position = input.indexOf((char) 10);
                if (end_position >= 0 && end_position < end)
                    end = end_position; // split up lines by (char)10 first

                else
                    // if our default length is not within the string, simply return it
                    if (input.length() < end)
                        end = -1;

                    else
                        // try to break up the string at a space character
                        end = input.lastIndexOf((char) 32, end);

                // if failed to break up at a space character, simply return
                if (end < 0) {
                    line = input;
                    input = "";
                    lines.add(line);
                    break;
                }

                // break up the string
                line = input.substring(0, end);
                input = input.substring(end + 1);

                lines.add(line);
            }

            StringBuilder resultBuilder = new StringBuilder();

            // reorder the runs of each line visually
            for (ListIterator element = lines.listIterator(); element.hasNext(); ) {
                String result = (String) element.next();

                // Run levels from java.text.Bidi let reorderVisually put the run substrings into
                // display order; characters inside each run keep their logical order, and
                // single-run lines are appended unchanged.
                Bidi bidi = new Bidi(result, Bidi.DIRECTION_DEFAULT_RIGHT_TO_LEFT);
                int n = bidi.getRunCount();
                if (n > 1) {
                    byte order[] = new byte[n];
                    String words[] = new String[n];
                    for (int i = 0; i < n; i++) {
                        order[i] = (byte) bidi.getRunLevel(i);
                        words[i] = result.substring(bidi.getRunStart(i), bidi.getRunLimit(i));
                    }
                    Bidi.reorderVisually(order, 0, words, 0, n);
                    for (int i = 0; i < n; i++)
                        resultBuilder.append(words[i]);
                }
                else
                    resultBuilder.append(result);
                // Lines are joined with a newline, which restores the newline each split consumed,
                // while a line cut at a space now ends in a newline instead of the space.
                if (element.hasNext())
                    resultBuilder.append("\n");

            }
            input = resultBuilder.toString();

            // put back the original HTML tags
            Pattern regexHTML = Pattern.compile("\n\u205E\n");
            // Markers are replaced from the front of the queue, so tags return in their original
            // order; quoteReplacement keeps any dollar sign or backslash inside a tag literal.
            matcher = regexHTML.matcher(input);
            while (matcher.find()) {
                if (tagPlaceHolders.size() > 0) {
                    input = matcher.replaceFirst(Matcher.quoteReplacement((String) tagPlaceHolders.get(0)));
                    tagPlaceHolders.remove(0);
                } else
                    break;
                matcher = regexHTML.matcher(input);
            }

            return input;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Converts a Gregorian date to a Jalali string with time; 2023-03-21 gives doy 59, df 0, year
     * 1402, month 1, day 1, printed as 02/01/01 followed by the time, all in Persian digits.
     */
    public static String formatJalaliDate(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DAY_OF_MONTH);
        // Days per month, with February raised to 29 in Gregorian leap years, so doy counts the
        // days before the current month.
        int[] monthDays = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        if ((y % 4 == 0 && y % 100 != 0) || y % 400 == 0)
            monthDays[1] = 29;

        long doy = 0;
        for (int i = 0; i < m; i++)
            doy += monthDays[i];

        // days passed since the start of the Persian year
        long df = doy + (d - 80);
        int jy;
        if (df >= 0) {
            jy = y - 621;
        } else {
            jy = y - 622;
            df += (int) ((y - 623) * 5.812944 / 24.0) != (int) (jy * 5.812944 / 24.0) ? 366 : 365;
        }

        int jm, jd;
        // The first six months have 31 days (6 times 31 is 186), the rest 30; df 190 leaves 4
        // after subtracting 186, giving month 7, day 5.
        if (df < 186) {
            jm = (int) (df / 31 + 1);
            jd = (int) (df % 31 + 1);
        } else {
            df -= 186;
            jm = (int) (df / 30 + 7);
            jd = (int) (df % 30 + 1);
        }

        // The year keeps only its last two digits, and year, month and day are each zero-padded to
        // two characters before the time is appended.
        String _y = Integer.valueOf(jy % 100).toString();
        String _m = Integer.valueOf(jm).toString();
        String _d = Integer.valueOf(jd).toString();
        // Digits are always converted to Persian here, independent of the language-group setting
        // used by toLocalDigits.
        return PersianUtils.toPersianDigits(
                (_y.length() == 1 ? "0" + _y : _y) + "/" + (_m.length() == 1 ? "0" + _m : _m) + "/" + (_d.length() == 1 ? "0" + _d : _d) + DateFormat.format(" k:m", date).toString());
    }

    /**
     * Reshapes the window title, then walks the whole decor view so every text view in the
     * activity gets the font.
     */
    public static void applyFontToActivity(Activity currentActivity, String fontAddress) {
        currentActivity.setTitle(PersianUtils.reshapeText(currentActivity.getTitle().toString()));
        applyFontRecursive(currentActivity.getWindow().getDecorView(), fontAddress);
    }


    /**
     * Applies the default font asset to the view and all its descendants.
     */
    public static void applyDefaultFont(View view) {
        applyFontRecursive(view, "IRANSansMobile.ttf");
    }

    /**
     * Depth-first: the children of a group are processed before the group itself may reorder them.
     */
    public static void applyFontRecursive(View view, String fontAddress) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                applyFontRecursive(group.getChildAt(i), fontAddress);
            // Horizontal rows tagged rtl with more than one child are reversed under the third
            // custom language; the new tag rtlFixed makes the tag check fail on later passes, so a
            // row is reversed only once.
            if (view instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) group;
                if (linearLayout.getOrientation() == LinearLayout.HORIZONTAL
                        && (view.getTag() != null && "rtl".equals(view.getTag().toString()))
                        && (group.getChildCount() > 1)
                        && AppSettings.getInstance().isCustomLanguageThree()) {

                    // reverse all linearLayout children ordering
                    ArrayList children = new ArrayList();
                    for (int i = 0; i < linearLayout.getChildCount(); i++)
                        children.add(linearLayout.getChildAt(i));
                    linearLayout.removeAllViews();
                    for (int i = children.size() - 1; i >= 0; i--)
                        linearLayout.addView((View) children.get(i));

                    linearLayout.setTag("rtlFixed");
                }
            }
        } else {
            String viewValue;
            Pattern regexHTML;
            String input = "";
            // IconTextView and FontTextView are tested before TextView, so icon text gets its own
            // path and FontTextView is left untouched.
            if (view instanceof IconTextView) {
                IconTextView txtView = ((IconTextView) view);
                viewValue = txtView.getText().toString();

                // reshape independent of tagged items of {fa-}
                // split tagged items of {fa-} excluding its icon values
                String[] matches = viewValue.split("\\{fa-[^\\}]*\\}");
                for (String match : matches)
                    viewValue = viewValue.replace(match, PersianUtils.reshapeText(match));

                regexHTML = htmlTagPattern;
                // Tagged text is rendered through Html.fromHtml with the shared image getter;
                // plain text is set as is.
                if (regexHTML.matcher(viewValue).find())
                    txtView.setText(Html.fromHtml(viewValue, htmlHandler, null));
                else
                    txtView.setText(viewValue);
                txtView.setTypeface(getTypeface(fontAddress));

                // check for tagged items of {fa-}
                if (matches.length > 0) {
                    input = TextUtils.join("", matches);
                } else
                    input = viewValue;

                if (input != null) {
                    Html.fromHtml(input).toString();
                }
                // Gravity follows the proportion of non-Latin characters in the text, unless the
                // view carries an rtl tag.
                fixRtlGravity(txtView, viewValue);
            } else if (view instanceof FontTextView) {
                // ignore FontTextview
            } else if (view instanceof TextView) {
                TextView txtView = ((TextView) view);
                viewValue = txtView.getText().toString();
                // The original text, not the reshaped one, decides below whether HTML parsing is
                // needed and is what fixRtlGravity examines.
                String output = PersianUtils.reshapeText(viewValue);

                regexHTML = htmlTagPattern;
                // Plain text is set again only when reshaping changed it, so unchanged views keep
                // their current text.
                if (regexHTML.matcher(viewValue).find())
                    txtView.setText(Html.fromHtml(output, htmlHandler, null));
                    // append output only if processed by reshapeText
                else if (output != null && !output.equals(viewValue))
                    txtView.setText(output);

                txtView.setTypeface(getTypeface(fontAddress));
                fixRtlGravity(txtView, viewValue);

                // Hints get the same treatment, reshaped and rendered as HTML when they contain a
                // tag; empty hints are left alone.
                if (txtView.getHint() != null) {
                    input = txtView.getHint().toString();
                    if (!input.equals("")) {
                        regexHTML = htmlTagPattern;
                        if (regexHTML.matcher(input).find())
                            txtView.setHint(Html.fromHtml(PersianUtils.reshapeText(input), htmlHandler, null));
                        else
                            txtView.setHint(PersianUtils.reshapeText(input));
                    }
                }
            } else if (view instanceof CheckBox) {
                TextView txtView = ((CheckBox) view);
                viewValue = txtView.getText().toString();

                regexHTML = htmlTagPattern;
                if (regexHTML.matcher(viewValue).find())
                    txtView.setText(Html.fromHtml(PersianUtils.reshapeText(viewValue), htmlHandler, null));
                else
                    txtView.setText(PersianUtils.reshapeText(viewValue));
                txtView.setTypeface(getTypeface(fontAddress));
                fixRtlGravity(txtView, viewValue);
                if (txtView.getHint() != null) {
                    input = txtView.getHint().toString();
                    if (!input.equals("")) {
                        regexHTML = htmlTagPattern;
                        if (regexHTML.matcher(input).find())
                            txtView.setHint(Html.fromHtml(PersianUtils.reshapeText(input), htmlHandler, null));
                        else
                            txtView.setHint(PersianUtils.reshapeText(input));
                    }
                }
            }
        }
    }

    /**
     * Same walk as for activities, over the dialog's decor view; the dialog title is not reshaped
     * here.
     */
    public static void applyFontToDialog(BaseDialog dialog, String fontAddress) {
        applyFontRecursive(dialog.getWindow().getDecorView(), fontAddress);
    }

    /**
     * Zero returns the localized free label; otherwise the absolute value is truncated to an int
     * and grouped by threes, so 1234567 yields the groups 1, 234 and 567, joined as 1,234,567.
     */
    public static String formatCurrency(double value, String currency) {
        if (value == 0)
            return PlayerApp.context.getString(R.string.shop_lbl_free);

        boolean minus = value < 0;
        if (minus)
            value = -value;

        int iValue = (int) value;

        String s = String.valueOf(iValue);

        // (length minus 1) / 3 + 1 groups; each step of i takes the up to three digits ending at
        // i, so only the first group may be shorter, as 12345 gives 12 and 345.
        String[] ls = new String[(s.length() - 1) / 3 + 1];

        for (int i = s.length() - 1; i >= 0; i -= 3)
            ls[i / 3] = s.substring(Math.max(i - 2, 0), i + 1);

        s = TextUtils.join(",", ls);

        AppSettings settings = AppSettings.getInstance();
        int currencyId = ((SharedPreferences) settings.preferences).getInt("currency_id", -1);
        int roundDigits = 0;
        // Fractional digits appear only when a currency id is stored and currency_round_digits is
        // positive; without a stored id no decimals are shown.
        if (currencyId == -1)
            roundDigits = 0;
        else
            roundDigits = ((SharedPreferences) settings.preferences).getInt("currency_round_digits", 0);

        if (iValue != value && roundDigits > 0) {
            // Going through the decimal string keeps the printed digits; the fraction is
            // truncated, not rounded, so 12.059 with 2 digits gives 5, padded to 05, producing
            // 12.05.
            String fraction = String.valueOf(new BigDecimal(String.valueOf(value))
                    .subtract(BigDecimal.valueOf(iValue)).movePointRight(roundDigits).intValue());
            // keep the leading zeros of the fractional part
            while (fraction.length() < roundDigits)
                fraction = "0" + fraction;
            s = new StringBuilder(s).append(".").append(fraction).toString();
        }

        // The minus sign is appended after the number and before the currency, so minus 1500 gives
        // 1,500 followed by a minus sign and then the currency.
        if (minus)
            s = new StringBuilder(s).append("-").toString();

        if (currency != null)
            s = s + " " + currency;

        // Digits are localized last, after grouping, fraction and currency are in place; the
        // commas and the dot are kept.
        s = toLocalDigits(s);
        return s;
    }

    /**
     * When no positive currency id is stored, the price is divided by 10 before formatting, so
     * 150000 becomes 15,000; the currency name is added only when addCurrency is true.
     */
    public static String formatPrice(double price, boolean addCurrency) {
        AppSettings settings = AppSettings.getInstance();
        String currency = settings.getCurrency();
        if (((SharedPreferences) settings.preferences).getInt("currency_id", -1) <= 0)
            price = price / 10;

        return formatCurrency(price, addCurrency ? currency : null);
    }

    /**
     * Maps ASCII digits to the Extended Arabic-Indic digits U+06F0 to U+06F9 and the percent sign
     * to U+066A.
     */
    public static String toPersianDigits(String s) {
        if (s == null)
            return null;

        for (char i = 0; i <= 9; i++)
            s = s.replace((char) (i + '0'), (char) (i + '\u06F0'));
        s = s.replace("%", "\u066A");
        return s;
    }

    /**
     * Reverses toPersianDigits and also accepts the Arabic-Indic digits U+0660 to U+0669, so
     * digits in either script come back as ASCII.
     */
    public static String toLatinDigits(String s) {
        if (s == null)
            return null;

        for (char i = 0; i <= 9; i++)
            s = s.replace((char) (i + '\u06F0'), (char) (i + '0')).replace((char) (i + '\u0660'), (char) (i + '0'));
        s = s.replace("\u066A", "%");
        return s;
    }

    /**
     * Loads each asset through app's AssetManager; the cache entry is written only after
     * createFromAsset returns, so a path that fails to load is tried again on the next request.
     */
    public static Typeface getTypeface(String fontAddress) {

        if (!typefaceCache.containsKey(fontAddress))
            typefaceCache.put(fontAddress,
                    Typeface.createFromAsset(app.getAssets(), fontAddress));

        return (Typeface) typefaceCache.get(fontAddress);
    }

    /**
     * Empty input and text that PlayerApp.dateFormat cannot parse both yield an empty string;
     * parse failures print their stack trace.
     */
    public static String formatDateString(String dateString) {

        if (StringUtils.isEmpty(dateString))
            return "";

        try {
            return formatDate(PlayerApp.dateFormat.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Language setting 1 selects the Jalali format; any other value uses the Gregorian pattern
     * through the platform DateFormat.
     */
    public static String formatDate(Date date) {
        if (AppSettings.getInstance().getLanguage() == 1)
            return PersianUtils.formatJalaliDate(date);
        else
            return DateFormat.format("yyyy/MM/dd k:m", date).toString();
    }

    /**
     * Digits are converted only when the custom language group is active; otherwise the plain
     * ASCII number is returned.
     */
    public static String toPersianNumber(int i) {
        String s = String.valueOf(i);
        s = PersianUtils.toLocalDigits(s);
        return s;
    }

    /**
     * Shared switch for the reshaping and price code: Persian digits for the custom language
     * group, input unchanged otherwise.
     */
    public static String toLocalDigits(String input) {
        if (AppSettings.getInstance().isCustomLanguageGroup())
            return (toPersianDigits(input));
        else
            return (input);
    }

    /**
     * Only the zero is digit-localized; the currency name is appended after a single space exactly
     * as the settings return it.
     */
    public static String getZeroPriceText() {
        return toLocalDigits("0 ") + AppSettings.getInstance().getCurrency();
    }

    /**
     * Built once, since a non-null table returns at once. Letters that never join forward repeat
     * two glyphs, so alef stores its final glyph in the medial slot and its isolated glyph in the
     * initial slot, and a following letter cannot give it a joining tail.
     */
    public static void initShapingTable() {
        if (shapingForms != null)
            return;
        shapingForms = new Hashtable(64);

        shapingForms.put('\u0630', new CharVariant('\ufeac', '\ufeab', '\ufeac', '\ufeab')); // ذ
        shapingForms.put('\u062F', new CharVariant('\ufeaa', '\ufea9', '\ufeaa', '\ufea9')); // د
        shapingForms.put('\u062C', new CharVariant('\ufe9e', '\ufe9f', '\ufea0', '\ufe9d')); // ج
        shapingForms.put('\u062D', new CharVariant('\ufea2', '\ufea3', '\ufea4', '\ufea1')); // ح
        shapingForms.put('\u062E', new CharVariant('\ufea6', '\ufea7', '\ufea8', '\ufea5')); // خ
        shapingForms.put('\u0647', new CharVariant('\ufeea', '\ufeeb', '\ufeec', '\ufee9')); // ه
        shapingForms.put('\u0639', new CharVariant('\ufeca', '\ufecb', '\ufecc', '\ufec9')); // ع
        shapingForms.put('\u063A', new CharVariant('\ufece', '\ufecf', '\ufed0', '\ufecd')); // غ
        shapingForms.put('\u0641', new CharVariant('\ufed2', '\ufed3', '\ufed4', '\ufed1')); // ف
        shapingForms.put('\u0642', new CharVariant('\ufed6', '\ufed7', '\ufed8', '\ufed5')); // ق
        shapingForms.put('\u062B', new CharVariant('\ufe9a', '\ufe9b', '\ufe9c', '\ufe99')); // ث
        shapingForms.put('\u0635', new CharVariant('\ufeba', '\ufebb', '\ufebc', '\ufeb9')); // ص
        shapingForms.put('\u0636', new CharVariant('\ufebe', '\ufebf', '\ufec0', '\ufebd')); // ض
        shapingForms.put('\u0637', new CharVariant('\ufec2', '\ufec3', '\ufec4', '\ufec1')); // ط
        shapingForms.put('\u0643', new CharVariant('\ufeda', '\ufedb', '\ufedc', '\ufed9')); // ك
        shapingForms.put('\u0645', new CharVariant('\ufee2', '\ufee3', '\ufee4', '\ufee1')); // م
        shapingForms.put('\u0646', new CharVariant('\ufee6', '\ufee7', '\ufee8', '\ufee5')); // ن
        shapingForms.put('\u062A', new CharVariant('\ufe96', '\ufe97', '\ufe98', '\ufe95')); // ت
        shapingForms.put('\u0627', new CharVariant('\ufe8e', '\ufe8d', '\ufe8e', '\ufe8d')); // ا
        shapingForms.put('\u0644', new CharVariant('\ufede', '\ufedf', '\ufee0', '\ufedd')); // ل
        shapingForms.put('\u0628', new CharVariant('\ufe90', '\ufe91', '\ufe92', '\ufe8f')); // ب
        shapingForms.put('\u064A', new CharVariant('\ufef2', '\ufef3', '\ufef4', '\ufef1')); // ي
        shapingForms.put('\u0633', new CharVariant('\ufeb2', '\ufeb3', '\ufeb4', '\ufeb1')); // س
        shapingForms.put('\u0634', new CharVariant('\ufeb6', '\ufeb7', '\ufeb8', '\ufeb5')); // ش
        shapingForms.put('\u0638', new CharVariant('\ufec6', '\ufec7', '\ufec8', '\ufec5')); // ظ
        shapingForms.put('\u0632', new CharVariant('\ufeb0', '\ufeaf', '\ufeb0', '\ufeaf')); // ز
        shapingForms.put('\u0648', new CharVariant('\ufeee', '\ufeed', '\ufeee', '\ufeed')); // و
        shapingForms.put('\u0629', new CharVariant('\ufe94', '\ufe93', '\ufe93', '\ufe93')); // ة
        shapingForms.put('\u0649', new CharVariant('\ufef0', '\ufeef', '\ufef0', '\ufeef')); // ى
        shapingForms.put('\u0631', new CharVariant('\ufeae', '\ufead', '\ufeae', '\ufead')); // ر
        shapingForms.put('\u0624', new CharVariant('\ufe86', '\ufe85', '\ufe86', '\ufe85')); // ؤ
        shapingForms.put('\u0621', new CharVariant('\ufe80', '\ufe80', '\ufe80', '\ufe80')); // ء
        shapingForms.put('\u0626', new CharVariant('\ufe8a', '\ufe8b', '\ufe8c', '\ufe89')); // ئ
        shapingForms.put('\u0623', new CharVariant('\ufe84', '\ufe83', '\ufe84', '\ufe83')); // أ
        shapingForms.put('\u0622', new CharVariant('\ufe82', '\ufe81', '\ufe82', '\ufe81')); // آ
        shapingForms.put('\u0625', new CharVariant('\ufe88', '\ufe87', '\ufe88', '\ufe87')); // إ
        shapingForms.put('\u067E', new CharVariant('\ufb57', '\ufb58', '\ufb59', '\ufb56')); // پ
        shapingForms.put('\u0686', new CharVariant('\ufb7b', '\ufb7c', '\ufb7d', '\ufb7a')); // چ
        shapingForms.put('\u0698', new CharVariant('\ufb8b', '\ufb8a', '\ufb8b', '\ufb8a')); // ژ
        shapingForms.put('\u06A9', new CharVariant('\ufb8f', '\ufb90', '\ufb91', '\ufb8e')); // ک
        shapingForms.put('\u06AF', new CharVariant('\ufb93', '\ufb94', '\ufb95', '\ufb92')); // گ
        shapingForms.put('\u06CC', new CharVariant('\ufbfd', '\ufef3', '\ufef4', '\ufbfc')); // ی
        shapingForms.put('\u06C0', new CharVariant('\ufba5', '\ufba4', '\ufba5', '\ufba4')); // ۀ
    }

    /**
     * Strips HTML tags, then counts ASCII letters against characters above 0x80; digits, spaces
     * and ASCII punctuation count for neither, and a tie returns false, so four Persian letters
     * and two Latin ones return true.
     */
    public static boolean isMostlyNonLatin(String s) {
        Pattern htmlTagPattern = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
        s = s.replaceAll(htmlTagPattern.pattern(), "");
        int nlCount = 0;
        int latCount = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if ((ch >= 'A' && ch <= 'Z') ||
                    (ch >= 'a' && ch <= 'z'))
                latCount++;
            else {
                if (ch > 0x80) {
                    nlCount++;
                }
            }
        }

        return (latCount < nlCount);
    }

    /**
     * Reshapes the message and, only on versions before API level R, styles the toast's message
     * view with the default font at 16 sp and adjusts its gravity; the toast is shown before being
     * returned.
     */
    public static Toast makeToast(Context context, String msg, int length) {
        Toast retVal = Toast.makeText(context, PersianUtils.reshapeText(msg), length);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            TextView v = (TextView) retVal.getView().findViewById(android.R.id.message);
            if (v != null) {
                v.setTypeface(getTypeface("IRANSansMobile.ttf"));
                v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                fixRtlGravity(v, msg);
            }
        }

        retVal.show();
        return retVal;
    }

    /**
     * Views tagged rtl under the third custom language swap horizontal gravity, left or unset to
     * right and right to left, keeping the vertical bits, so LEFT|TOP becomes RIGHT|TOP; the tag
     * then becomes rtlFixed in every case, so a second call leaves the gravity alone.
     */
    public static void fixRtlGravity(TextView tv, String text) {

        if ((tv.getTag() != null) && ("rtl".equals(tv.getTag().toString()))) {
            if (AppSettings.getInstance().isCustomLanguageThree()) {
                if (((tv.getGravity() & Gravity.LEFT) == Gravity.LEFT)
                        || tv.getGravity() == Gravity.NO_GRAVITY)
                    tv.setGravity((tv.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT);
                else if ((tv.getGravity() & Gravity.RIGHT) == Gravity.RIGHT)
                    tv.setGravity((tv.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.LEFT);
            }
            tv.setTag("rtlFixed");
        }

        // Views not marked rtlFixed, except EditText, are right-aligned when the text is mostly
        // non-Latin and they are left-aligned or have no gravity; views already marked rtlFixed
        // keep their gravity.
        if ((tv.getTag() == null || !"rtlFixed".equals(tv.getTag().toString()))
                && !(tv instanceof EditText))
            if (PersianUtils.isMostlyNonLatin(text)
                    && (((tv.getGravity() & Gravity.LEFT) == Gravity.LEFT)
                    || tv.getGravity() == Gravity.NO_GRAVITY))
                tv.setGravity((tv.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | Gravity.RIGHT);

    }
}
