package androidx.emoji2.text;

import android.text.TextPaint;

/**
 * The default glyph checker: measures the emoji with textPaint in the system font;
 * stringBuilders holds one reusable StringBuilder per thread.
 */
public class DefaultGlyphChecker implements GlyphChecker {
    public static final ThreadLocal stringBuilders = new ThreadLocal();
    public final TextPaint textPaint = new TextPaint();
}
