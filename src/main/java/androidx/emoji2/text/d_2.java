package androidx.emoji2.text;

import android.text.TextPaint;

/**
 * The default glyph checker: measures the emoji with a in the system font; b holds one reusable
 * StringBuilder per thread.
 */
public class d_2 implements g_2 {
    public static final ThreadLocal b = new ThreadLocal();
    public final TextPaint a = new TextPaint();
}
