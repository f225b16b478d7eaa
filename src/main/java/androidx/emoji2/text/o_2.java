package androidx.emoji2.text;

import androidx.core.view.s0_2;

/**
 * Metadata of one emoji: its FlatBuffers item, and c, whether a font can draw it
 * (0 not yet checked, 1 no glyph, 2 glyph present).
 */
public class o_2 {
    public int c;
    public final s0_2 item;

    public o_2(s0_2 item) {
        this.item = item;
    }

    public s0_2 b() {
        return item;
    }
}
