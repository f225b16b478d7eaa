package androidx.emoji2.text;

import androidx.core.view.FlatBufferTable;

/**
 * Metadata of one emoji: its FlatBuffers item, and glyphState, whether a font can draw it
 * (0 not yet checked, 1 no glyph, 2 glyph present).
 */
public class EmojiMetadata {
    public int glyphState;
    public final FlatBufferTable item;

    public EmojiMetadata(FlatBufferTable item) {
        this.item = item;
    }

    public FlatBufferTable table() {
        return item;
    }
}
