/*
 * Orders MuPDF characters by the x of their quad's upper-right corner, ascending for left-to-right
 * lines and descending otherwise; PageContent.buildLayout sorts each line with it.
 */
package app.reader;

import com.artifex.mupdf.fitz.StructuredText;

import java.util.Comparator;

public final class XOrderComparator implements Comparator {
    public final boolean ascending;

    public XOrderComparator(boolean isLTR) {
        ascending = isLTR;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        StructuredText.TextChar g1 = (StructuredText.TextChar) o1;
        StructuredText.TextChar g2 = (StructuredText.TextChar) o2;
        double diff;

        if (ascending)
            diff = g1.quad.ur_x - g2.quad.ur_x;
        else
            diff = g2.quad.ur_x - g1.quad.ur_x;

        // Rounds away from zero so small differences do not become 0: 0.3 gives 1 and -0.3 gives
        // -1; only equal x values compare as 0.
        return (int) (diff > 0 ? Math.ceil(diff) : Math.floor(diff));
    }
}
