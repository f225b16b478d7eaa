/*
 * Supplies one of two values chosen by type on each invoke. 0 gives the typeface PersianUtils
 * loads from the named font file, and any other value gives a new yyyy-MM-dd formatter. Locale.US
 * keeps the formatter's digits and calendar independent of the device locale.
 */
package com.taldedor.player.activity;

import com.taldedor.player.utils.PersianUtils;

import kotlin.jvm.functions.Function0;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class ResourceProvider implements Function0 {
    public final int type;

    public ResourceProvider(int type) {
        this.type = type;
    }

    @Override
    public final Object invoke() {
        switch (type) {
            case 0:
                return PersianUtils.getTypeface("IRANYekanMobileRegular.ttf");
            default:
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    }
}
