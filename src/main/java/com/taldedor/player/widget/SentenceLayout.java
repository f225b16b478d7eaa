/*
 * A ContentBlock whose text comes from a search index. Kind 0 reads a SingleSearchIndex and any
 * other kind reads a MultiSearchIndex. Every method casts source to match, so source must be set
 * to the right type before any call.
 */
package com.taldedor.player.widget;

import app.reader.MultiSearchIndex;
import app.reader.SearchEngine;
import app.reader.SingleSearchIndex;
import app.reader.TextIndex;

import java.util.Collections;
import java.util.Iterator;

public final class SentenceLayout extends ContentBlock {
    public final int kind;
    public SearchEngine source;

    public SentenceLayout(int k) {
        kind = k;
    }

    @Override
    public final void generateGlyphs() {
        switch (kind) {
            case 0:
                layoutSentence(((SingleSearchIndex) source).index);
                break;
            default:
                // Each index in the list is laid out in list order through layoutSentence.
                Iterator iterator = Collections.unmodifiableList(((MultiSearchIndex) source).indexes).iterator();
                while (iterator.hasNext()) {
                    TextIndex flowEntry = (TextIndex) iterator.next();
                    layoutSentence(flowEntry);
                }
        }
    }

    @Override
    public final int getDirection() {
        switch (kind) {
            case 0:
                // Direction and justification come straight from fields of the index.
                return ((SingleSearchIndex) source).direction;
            default:
                return ((MultiSearchIndex) source).direction;
        }
    }

    @Override
    public final boolean getJustification() {
        switch (kind) {
            case 0:
                return ((SingleSearchIndex) source).enabled;
            default:
                return ((MultiSearchIndex) source).enabled;
        }
    }

    @Override
    public final int getPadding() {
        switch (kind) {
            case 0:
                // Both kinds return the same renderer padding.
                return TextRenderer.getPadding();
            default:
                return TextRenderer.getPadding();
        }
    }
}
