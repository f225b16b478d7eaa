/*
 * Provides four shared direction heuristics. Two have no algorithm and a fixed flag; the two
 * first-strong ones share a single algorithm instance and differ only in their flag.
 */
package text.bidi;

import textdirection.TextDirectionHeuristicImpl;

/**
 * Predefined text direction heuristics.
 */
public abstract class TextDirectionHeuristics {
    public static final TextDirectionHeuristicImpl LTR =
            new TextDirectionHeuristicImpl(null, false);

    public static final TextDirectionHeuristicImpl RTL =
            new TextDirectionHeuristicImpl(null, true);

    public static final TextDirectionHeuristicImpl FIRSTSTRONG_LTR;

    public static final TextDirectionHeuristicImpl FIRSTSTRONG_RTL;

    static {
        FirstStrongAlgorithm firstStrong;
        FIRSTSTRONG_LTR = new TextDirectionHeuristicImpl(firstStrong = FirstStrongAlgorithm.INSTANCE, false);
        FIRSTSTRONG_RTL = new TextDirectionHeuristicImpl(firstStrong, true);
    }
}
