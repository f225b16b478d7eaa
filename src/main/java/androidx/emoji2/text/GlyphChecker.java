package androidx.emoji2.text;

/**
 * Decides whether the system font can draw an emoji (the glyph checker of ListenerWrapper).
 */
public interface GlyphChecker {
}
