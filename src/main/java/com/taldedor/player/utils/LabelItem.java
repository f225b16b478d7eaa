/*
 * Code and display-name pair whose toString returns the display name; both start empty.
 */
package com.taldedor.player.utils;

public final class LabelItem {
    public String displayName;
    public String code;

    public LabelItem() {
        code = "";
        displayName = "";
    }

    @Override
    public final String toString() {
        return displayName;
    }
}
