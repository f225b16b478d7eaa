package com.taldedor.player.utils;

/**
 * The four presentation forms of one Arabic-script letter, as listed in
 * PersianUtils.initShapingTable.
 */
public final class CharVariant {
    public final char finalForm;
    public final char initialForm;
    public final char medialForm;
    public final char isolatedForm;

    public CharVariant(char finalForm, char initialForm, char medialForm, char isolatedForm) {
        this.finalForm = finalForm;
        this.initialForm = initialForm;
        this.medialForm = medialForm;
        this.isolatedForm = isolatedForm;
    }
}
