/*
 * Four slide directions, each with a fixed integer code from 1 to 4.
 */
package com.taldedor.player.utils.ui;

public enum SlideDirection {
    LEFT_TO_RIGHT(1), RIGHT_TO_LEFT(2), TOP_TO_BOTTOM(3), BOTTOM_TO_TOP(4);

    public final int code;

    private SlideDirection(int code) {
        this.code = code;
    }
}
