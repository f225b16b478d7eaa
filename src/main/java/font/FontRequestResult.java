package font;

import android.graphics.Typeface;

/**
 * Outcome of a font request: statusCode 0 with the typeface, or the failure status.
 */
public final class FontRequestResult {
    public final int statusCode;
    public final Typeface typeface;

    public FontRequestResult(int statusCode, Typeface typeface) {
        this.statusCode = statusCode;
        this.typeface = typeface;
    }
}
