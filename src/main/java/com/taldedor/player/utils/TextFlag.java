/*
 * Immutable pair of a string and a boolean flag, set once at construction.
 */
package com.taldedor.player.utils;

public final class TextFlag {
    public final String text;
    public final boolean flag;

    public TextFlag(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }
}
