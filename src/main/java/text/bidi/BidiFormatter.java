/*
 * Finds the strong direction at the start and end of a string, taking embedding and override
 * controls into account. unicodeWrap uses this to wrap text for an LTR or RTL context. It combines
 * the first-strong heuristic with getEntryDir and getExitDir to choose a leading mark, an optional
 * embedding pair and a trailing mark. Each static scan uses its own DirectionalityScanner, and an
 * instance holds only its final context flag.
 */
package text.bidi;

import android.text.SpannableStringBuilder;

import textdirection.TextDirectionHeuristicImpl;

/**
 * Wraps text in Unicode directionality marks so that it displays correctly inside an LTR or RTL
 * context.
 */
public final class BidiFormatter {
    // Unicode "Left-To-Right embedding" (LRE) character.
    private static final char LRE = '\u202A';

    // Unicode "Right-To-Left embedding" (RLE) character.
    private static final char RLE = '\u202B';

    // Unicode "Pop Directional Formatting" (PDF) character.
    private static final char PDF = '\u202C';

    // Unicode Left-To-Right mark (LRM) character.
    private static final char LRM = '\u200E';

    // Unicode Right-To-Left mark (RLM) character.
    private static final char RLM = '\u200F';

    // LRM as String.
    public static final String LRM_STRING = Character.toString(LRM);

    // RLM as String.
    public static final String RLM_STRING = Character.toString(RLM);

    /**
     * Because a formatter holds nothing but its final context flag, one shared instance per
     * direction can serve every caller.
     */
    public static final BidiFormatter LTR_INSTANCE = new BidiFormatter(false);

    public static final BidiFormatter RTL_INSTANCE = new BidiFormatter(true);

    // Whether the context for this BidiFormatter is RTL or not.
    public final boolean rtlContext;

    public BidiFormatter(boolean isRtlContext) {
        this.rtlContext = isRtlContext;
    }

    /**
     * Returns the direction at the start of the text: -1 for LTR, 1 for RTL, 0 if unknown.
     * Embedding and override characters are taken into account.
     */
    public static int getEntryDir(CharSequence str) {
        DirectionalityScanner scanner = new DirectionalityScanner(str);
        scanner.charIndex = 0;
        int firstNonEmptyEmbeddingLevel = 0;
        int embeddingLevelDir = 0;
        int embeddingLevel = 0;
        // The loop stops when a strong character at level 0 returns directly. It also stops when a
        // character that is neither a control nor a boundary neutral appears inside an embedding,
        // which sets a nonzero level.
        while (scanner.charIndex < scanner.length && firstNonEmptyEmbeddingLevel == 0) {
            CharSequence text = scanner.text;
            byte directionality;
            scanner.lastChar = text.charAt(scanner.charIndex);
            // A high surrogate is read as a whole code point, advancing two chars for a valid pair
            // and one for a lone surrogate.
            if (Character.isHighSurrogate(scanner.lastChar)) {
                int codePoint = Character.codePointAt(text, scanner.charIndex);
                scanner.charIndex += Character.charCount(codePoint);
                directionality = Character.getDirectionality(codePoint);
            } else {
                scanner.charIndex++;
                char ch = scanner.lastChar;
                // Characters below U+0700 take their type from the scanner's precomputed table;
                // all others call Character.getDirectionality.
                if (ch < '\u0700') {
                    directionality = DirectionalityScanner.DIR_TYPE_CACHE[ch];
                } else {
                    directionality = Character.getDirectionality(ch);
                }
            }
            if (directionality == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                if (embeddingLevel == 0) {
                    return -1;
                }
            } else if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                if (embeddingLevel == 0) {
                    return 1;
                }
            } else if (directionality == Character.DIRECTIONALITY_BOUNDARY_NEUTRAL) {
                continue;
            } else {
                switch (directionality) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        embeddingLevel++;
                        embeddingLevelDir = -1;
                        continue;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        embeddingLevel++;
                        embeddingLevelDir = 1;
                        continue;
                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        // A pop clears the remembered direction, because the embedding now in
                        // effect was opened earlier and its direction must be found by walking
                        // back.
                        embeddingLevel--;
                        embeddingLevelDir = 0;
                        continue;
                    default:
                        break;
                }
            }
            // Reached for weak and neutral characters, and for strong characters inside an
            // embedding. At level 0 this stays 0, so scanning goes on.
            firstNonEmptyEmbeddingLevel = embeddingLevel;
        }
        if (firstNonEmptyEmbeddingLevel != 0) {
            // A nonzero direction means the first content sits in the most recently opened
            // embedding, with no pop since, so that opener decides the answer.
            if (embeddingLevelDir != 0) {
                return embeddingLevelDir;
            }
            // walk back to find the embedding that opened the first strong character's level
            while (scanner.charIndex > 0) {
                // Example: RLE, LRE, PDF and then a Latin letter leave the letter at level 1 with
                // no remembered direction. Walking back, the PDF raises the level to 2, the LRE
                // does not match and lowers it to 1, and the RLE matches and gives 1.
                switch (scanner.dirTypeBackward()) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                            return -1;
                        }
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        if (firstNonEmptyEmbeddingLevel == embeddingLevel) {
                            return 1;
                        }
                        break;
                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        embeddingLevel++;
                        continue;
                    default:
                        continue;
                }
                embeddingLevel--;
            }
        }
        // Empty text, text containing only neutrals and controls, or a walk that finds no matching
        // opener gives 0.
        return 0;
    }

    /**
     * Returns the direction at the end of the text: -1 for LTR, 1 for RTL, 0 if unknown.
     * Embedding and override characters are taken into account.
     */
    public static int getExitDir(CharSequence str) {
        DirectionalityScanner scanner = new DirectionalityScanner(str);
        // The scan starts past the last char and moves backwards, so a pop raises the level and an
        // opener lowers it.
        scanner.charIndex = scanner.length;
        int embeddingLevel = 0;
        int lastNonEmptyEmbeddingLevel = 0;
        // Example: a Latin letter, RLE, another Latin letter and PDF. The PDF gives level 1, the
        // inner letter records level 1, and the RLE matches that level, so the result is 1 even
        // though the text begins LTR.
        while (scanner.charIndex > 0) {
            byte directionality = scanner.dirTypeBackward();
            if (directionality == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                if (embeddingLevel == 0) {
                    return -1;
                }
                // Inside an embedding, the first strong character met from the end records its
                // level, and strong characters further left are then skipped.
                if (lastNonEmptyEmbeddingLevel != 0) {
                    continue;
                }
            } else if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                if (embeddingLevel == 0) {
                    return 1;
                }
                if (lastNonEmptyEmbeddingLevel != 0) {
                    continue;
                }
            } else if (directionality == Character.DIRECTIONALITY_BOUNDARY_NEUTRAL) {
                continue;
            } else {
                switch (directionality) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        // An opener returns its direction when it opens the level that holds the
                        // last content. An unbalanced opener seen at level 0 before any content
                        // also matches, since both values are 0.
                        if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                            return -1;
                        }
                        embeddingLevel--;
                        continue;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        if (lastNonEmptyEmbeddingLevel == embeddingLevel) {
                            return 1;
                        }
                        embeddingLevel--;
                        continue;
                    case Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT:
                        embeddingLevel++;
                        continue;
                    default:
                        // Weak and neutral characters record their level only until some content
                        // has been recorded.
                        if (lastNonEmptyEmbeddingLevel != 0) {
                            continue;
                        }
                        break;
                }
            }
            lastNonEmptyEmbeddingLevel = embeddingLevel;
        }
        return 0;
    }

    /**
     * Returns the input text wrapped in Unicode formatting marks, or null if the input is null.
     * The text direction is estimated with the first-strong heuristic.
     */
    public final SpannableStringBuilder unicodeWrap(CharSequence str) {
        // The overall direction comes from the first-strong heuristic that defaults to LTR; null
        // input returns before it is used.
        final TextDirectionHeuristicImpl heuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR;
        if (str == null) {
            return null;
        }
        final boolean isRtl = heuristic.isRtl(str, str.length());
        SpannableStringBuilder result = new SpannableStringBuilder();
        // Add an entry mark if the start of the text differs from the context direction.
        boolean entryIsRtl = (isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR)
                .isRtl(str, str.length());
        String exitMark = "";
        // In an LTR context an LRM is prepended when the start reads as RTL; in an RTL context an
        // RLM is prepended when it reads as LTR. getEntryDir is called only when the heuristic
        // check has not already decided.
        result.append(!rtlContext && (entryIsRtl || getEntryDir(str) == 1) ? LRM_STRING
                : rtlContext && (!entryIsRtl || getEntryDir(str) == -1) ? RLM_STRING : "");
        // Text whose overall direction differs from the context is enclosed in an RLE or LRE and a
        // closing PDF, so it is laid out in its own direction.
        if (isRtl != rtlContext) {
            result.append(isRtl ? RLE : LRE);
            result.append(str);
            result.append(PDF);
        } else {
            result.append(str);
        }
        // Add an exit mark if the end of the text differs from the context direction.
        boolean exitIsRtl = (isRtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR)
                .isRtl(str, str.length());
        // The trailing mark mirrors the leading one but is based on getExitDir, so that neutral
        // characters following in the context resolve to the context direction.
        if (!rtlContext && (exitIsRtl || getExitDir(str) == 1)) {
            exitMark = LRM_STRING;
        } else if (rtlContext && (!exitIsRtl || getExitDir(str) == -1)) {
            exitMark = RLM_STRING;
        }
        result.append(exitMark);
        return result;
    }
}
