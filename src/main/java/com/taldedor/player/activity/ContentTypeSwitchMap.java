/*
 * Maps each ContentType ordinal to a case number, Movie to 1 and Music to 2, leaving 0 for any
 * other type; each catch lets the table build even if that constant is absent at run time.
 */
package com.taldedor.player.activity;

import com.taldedor.player.data_access.structure.ContentType;

public abstract class ContentTypeSwitchMap {
    public static final int[] $SwitchMap$com$taldedor$player$data_access$structure$ContentType = new int[ContentType.values().length];

    static {
        try {
            $SwitchMap$com$taldedor$player$data_access$structure$ContentType[ContentType.Movie.ordinal()] = 1;
        } catch (NoSuchFieldError localNoSuchFieldError1) {
        }
        try {
            $SwitchMap$com$taldedor$player$data_access$structure$ContentType[ContentType.Music.ordinal()] = 2;
        } catch (NoSuchFieldError localNoSuchFieldError2) {
        }
    }
}
