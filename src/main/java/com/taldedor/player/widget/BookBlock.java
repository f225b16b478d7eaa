package com.taldedor.player.widget;

/**
 * Something on a text page that a touch can land on: a glyph or an image block.
 */
public interface BookBlock {
}
