/*
 * Outline-style label with its nesting level, plus a mutable link to its glyph view.
 */
package app.reader;

import com.taldedor.player.widget.GlyphInfo;

public final class ViewHint {
    public GlyphInfo view;
    public final String label;
    public final short level;

    public ViewHint(String label, short level) {
        this.label = label;
        this.level = level;
    }
}
