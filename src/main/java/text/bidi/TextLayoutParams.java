/*
 * Value object bundling a TextPaint, a direction heuristic, a break strategy and a hyphenation
 * frequency, compared through the paint attributes that affect layout. It is either copied from a
 * platform PrecomputedText.Params or built from separate values. equals, hashCode and toString
 * branch on the SDK level so that they read only attributes available there.
 */
package text.bidi;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

import java.util.Objects;

public final class TextLayoutParams {
    public TextLayoutParams(PrecomputedText.Params params) {
        this.paint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    public TextLayoutParams(TextPaint paint, TextDirectionHeuristic textDirection,
                     int breakStrategy, int hyphenationFrequency) {
        // On SDK 29 and later, the same values are also passed through a platform Params builder
        // via PlatformTextApi; on older levels only the fields are set.
        if (Build.VERSION.SDK_INT >= 29) {
            PlatformTextApi.buildParams(PlatformTextApi.createParamsBuilder(paint)
                    .setBreakStrategy(breakStrategy)
                    .setHyphenationFrequency(hyphenationFrequency)
                    .setTextDirection(textDirection));
        }
        // The paint is stored by reference, so later changes to it alter what equals, hashCode and
        // toString report.
        this.paint = paint;
        this.textDirection = textDirection;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TextLayoutParams)) {
            return false;
        }
        TextLayoutParams that = (TextLayoutParams) obj;
        final boolean equalsWithoutTextDirection;
        // Break strategy and hyphenation frequency are compared only from SDK 23 on; below that,
        // two instances that differ only in them are equal.
        if (Build.VERSION.SDK_INT >= 23 && (this.breakStrategy != that.breakStrategy || this
                .hyphenationFrequency != that.hyphenationFrequency)) {
            equalsWithoutTextDirection = false;
        } else if (this.paint.getTextSize() != that.paint.getTextSize() || this.paint
                .getTextScaleX() != that.paint.getTextScaleX() || this.paint
                .getTextSkewX() != that.paint.getTextSkewX() || this.paint
                .getLetterSpacing() != that.paint.getLetterSpacing() || !TextUtils
                .equals(this.paint.getFontFeatureSettings(), that.paint.getFontFeatureSettings())
                || this.paint.getFlags() != that.paint.getFlags()
                || this.paint.isElegantTextHeight() != that.paint.isElegantTextHeight()) {
            // Text size, scale, skew, letter spacing, font feature settings, paint flags and
            // elegant text height must all match. Font features are compared null-safely through
            // TextUtils.equals.
            equalsWithoutTextDirection = false;
        } else if (Build.VERSION.SDK_INT >= 24
                ? !ObjectsCompat.equals(that.paint.getTextLocales(), this.paint.getTextLocales())
                : !this.paint.getTextLocale().equals(that.paint.getTextLocale())) {
            // From SDK 24, locales are compared as a whole list through ObjectsCompat.equals,
            // which also accepts two nulls; below that, a single locale is compared.
            equalsWithoutTextDirection = false;
        } else if (this.paint.getTypeface() != null) {
            // A non-null typeface must equal the other's, and a null typeface matches only another
            // null.
            equalsWithoutTextDirection = this.paint.getTypeface().equals(that.paint
                    .getTypeface());
        } else {
            equalsWithoutTextDirection = that.paint.getTypeface() == null;
        }
        // The direction heuristic is compared by identity, so only the very same instance counts
        // as equal.
        return equalsWithoutTextDirection && this.textDirection == that.textDirection;
    }

    @Override
    public final int hashCode() {
        // Hashes size, scale, skew, spacing, flags, locale, typeface and elegant height together
        // with the other three fields. From SDK 24 the locale list replaces the single locale, as
        // in equals.
        if (Build.VERSION.SDK_INT >= 24) {
            return Objects
                    .hash(Float.valueOf(this.paint.getTextSize()), Float.valueOf(this.paint.getTextScaleX()),
                            Float.valueOf(this.paint.getTextSkewX()), Float
                                    .valueOf(this.paint.getLetterSpacing()), Integer
                                    .valueOf(this.paint.getFlags()), this.paint.getTextLocales(), this.paint
                                    .getTypeface(), Boolean.valueOf(this.paint.isElegantTextHeight()), this.textDirection,
                            Integer.valueOf(this.breakStrategy), Integer.valueOf(this.hyphenationFrequency));
        }
        return Objects
                .hash(Float.valueOf(this.paint.getTextSize()), Float.valueOf(this.paint.getTextScaleX()),
                        Float.valueOf(this.paint.getTextSkewX()), Float
                                .valueOf(this.paint.getLetterSpacing()), Integer
                                .valueOf(this.paint.getFlags()), this.paint.getTextLocale(), this.paint
                                .getTypeface(), Boolean.valueOf(this.paint.isElegantTextHeight()), this.textDirection,
                        Integer.valueOf(this.breakStrategy), Integer.valueOf(this.hyphenationFrequency));
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("{");
        builder.append("textSize=" + this.paint.getTextSize());
        builder.append(", textScaleX=" + this.paint.getTextScaleX());
        builder.append(", textSkewX=" + this.paint.getTextSkewX());
        builder.append(", letterSpacing=" + this.paint.getLetterSpacing());
        builder.append(", elegantTextHeight=" + this.paint.isElegantTextHeight());
        if (Build.VERSION.SDK_INT >= 24) {
            builder.append(", textLocale=" + this.paint.getTextLocales());
        } else {
            builder.append(", textLocale=" + this.paint.getTextLocale());
        }
        builder.append(", typeface=" + this.paint.getTypeface());
        // Font variation settings are printed only from SDK 26 and take no part in equals or
        // hashCode.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.append(", variationSettings=" + this.paint.getFontVariationSettings());
        }
        builder.append(", textDir=" + this.textDirection);
        builder.append(", breakStrategy=" + this.breakStrategy);
        builder.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }

    public final TextPaint paint;
    public final TextDirectionHeuristic textDirection;
    public final int breakStrategy;
    public final int hyphenationFrequency;
}
