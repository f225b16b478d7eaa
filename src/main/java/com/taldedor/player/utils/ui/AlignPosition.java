/*
 * Five alignment positions, each with a fixed integer code from 1 to 5.
 */
package com.taldedor.player.utils.ui;

public enum AlignPosition {
    CENTER(1), TOP(2), BOTTOM(3), START(4), END(5);

    public final int code;

    private AlignPosition(int code) {
        this.code = code;
    }
}
