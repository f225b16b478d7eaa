/*
 * Static helpers for text display: converting Arabic-Indic digits to ASCII, detecting whether the
 * platform joins Arabic letters by itself, and applying a font from assets to a view tree.
 * applyFont walks ViewGroups recursively. When hasArabicShaping reports unjoined rendering, it
 * runs each view's text and hint through ArabicShaper.shift. It then sets a Typeface taken from
 * typefaceCache. Both the cache and the shaping result are static and filled on first use, so
 * later calls reuse them.
 */
package com.taldedor.player.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.ui.JustifiedTextView;

import arabic.ArabicShaper;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedHashMap;

public abstract class FontHelper {

    /**
     * Typefaces keyed by font name; an entry is created from the asset "<name>.ttf" on the first
     * request for that name.
     */
    public static final LinkedHashMap<String, Typeface> typefaceCache = new LinkedHashMap<>();

    // Extended Arabic-Indic and Arabic-Indic digits to ASCII digits
    public static String convertDigitsToLatin(String input) {
        StringBuilder output = new StringBuilder();
        for (char inputChar : input.toCharArray()){
            // Example: U+06F3 (1779) minus 1728 is 51, the ASCII '3', and U+0663 (1635) minus 1584
            // is also 51. All other characters pass through unchanged.
            char outputChar = (inputChar >= 1776 && inputChar <= 1785) ? (char)(inputChar - 1728) :
                              (inputChar >= 1632 && inputChar <= 1641) ? (char)(inputChar - 1584) : inputChar;
            output.append(outputChar);
        }
        return output.toString();
    }

    /**
     * null until hasArabicShaping first runs; after that it holds the answer for later calls.
     */
    public static Boolean arabicShapingSupported = null;

    // true when a joined letter renders like the isolated one, i.e. text has to be shaped before display
    public static boolean hasArabicShaping() {
        if(arabicShapingSupported == null) {
            Paint p = new Paint();
            p.setARGB(255, 255, 0, 0);
            float w = p.measureText("\u0628");
            // Both bitmaps are as wide as one isolated letter, so only that strip of the
            // two-letter string is compared with the single letter.
            Bitmap bmp1 = Bitmap.createBitmap((int) w, 30, Bitmap.Config.ALPHA_8);
            Bitmap bmp2 = Bitmap.createBitmap((int) w, 30, Bitmap.Config.ALPHA_8);
            Canvas c1 = new Canvas(bmp1);
            c1.drawText("\u0628\u0647", 0.0F, 30.0F, p);
            c1 = new Canvas(bmp2);
            c1.drawText("\u0628", 0.0F, 30.0F, p);

            ByteBuffer b1 = ByteBuffer.allocate(bmp1.getHeight() * bmp1.getRowBytes());
            bmp1.copyPixelsToBuffer(b1);

            ByteBuffer b2 = ByteBuffer.allocate(bmp2.getHeight() * bmp2.getRowBytes());
            bmp2.copyPixelsToBuffer(b2);

            arabicShapingSupported = Arrays.equals(b1.array(), b2.array());
        }

        return arabicShapingSupported;
    }

    public static void applyFont(View v, String fontName) {
        String txt;
        String hint = "";

        // EditText is tested before TextView because it is a subclass; it is the only case whose
        // hint is read and later written back.
        if (v instanceof EditText) {
            txt 	= ((EditText) v).getText().toString();
            hint 	= (String) ((EditText) v).getHint();
        }
        else if (v instanceof TextView)		txt = ((TextView) v).getText().toString();
        else if (v instanceof JustifiedTextView) txt = ((JustifiedTextView) v).text;
        else if (v instanceof Button)		txt = (String) ((Button) v).getText();
        else if (v instanceof Spinner)		txt = (String) ((Spinner) v).getPrompt();
        else {
            // Containers have no text of their own. Each child is styled recursively, and this
            // view gets an empty string, which none of the setter branches below apply to a plain
            // ViewGroup.
            if (v instanceof ViewGroup) {
                ViewGroup viewGroup = ((ViewGroup) v);
                for (int i = 0; i < viewGroup.getChildCount(); i++)
                    applyFont(viewGroup.getChildAt(i), fontName);
            }
            txt = "";
        }

        // Shaping runs only when the platform does not join the letters itself, as measured by
        // hasArabicShaping.
        if (txt != null && hasArabicShaping())
             txt = ArabicShaper.shift(txt);

        if (hint != null && hasArabicShaping())
            hint = ArabicShaper.shift(hint);

        if (!typefaceCache.containsKey(fontName)) {
            Context context = PlayerApp.context;
            // The first call for a name loads the font through the application context's assets.
            typefaceCache.put(fontName, Typeface.createFromAsset(
                    context.getAssets(), fontName.concat(".ttf")));
        }

        Typeface face = typefaceCache.get(fontName);

        // EditText and Button extend TextView, so they take this branch; the hint is written back
        // only for EditText.
        if (v instanceof TextView) {
            ((TextView) v).setText(txt);
            if (v instanceof EditText)
                ((TextView) v).setHint(hint);
            ((TextView) v).setTypeface(face);
        }
        else if (v instanceof Button) {
            ((Button) v).setText(txt);
            ((Button) v).setTypeface(face);
        }
        else if (v instanceof EditText) {
            ((EditText) v).setHint(txt);
            ((EditText) v).setTypeface(face);
        }
        else if (v instanceof Spinner)
            ((Spinner) v).setPrompt(txt);
    }


}
