/*
 * Input filter for the reader's page-number field that keeps an edit only if the resulting text is
 * a page of the open book, from 1 to its page count. Returning null keeps the typed text, and
 * returning "" drops it.
 */
package com.taldedor.player.activity;

import android.text.InputFilter;
import android.text.Spanned;

import app.reader.BookContent;

public final class ReadPageNumberFilter implements InputFilter {
    public final ReadActivity activity;

    public ReadPageNumberFilter(ReadActivity readActivity) {
        this.activity = readActivity;
    }

    @Override
    public final CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
        long[] timings = ReadActivity.pageOffsets;
        ReadActivity readActivity = this.activity;
        try {
            String charSequenceVal = spanned.toString();
            // Builds the text as it would be after the edit. For example, typing "5" at the end of
            // "12" gives "125", which is kept only if the book has at least 125 pages.
            charSequenceVal = charSequenceVal.substring(0, dstart) + charSequence.toString() + charSequenceVal.substring(dend);
            // An empty result is rejected, but a deletion's replacement is already "", so clearing
            // or deleting digits goes through.
            if (!charSequenceVal.isEmpty()) {
                int page = Integer.parseInt(charSequenceVal);
                BookContent book = readActivity.book;
                // Without a loaded book every insertion is rejected.
                if ((book != null) && (page > 0)) {
                    if (page <= book.getPageCount()) {
                        return null;
                    }
                }
            }
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }
        return "";
    }
}
