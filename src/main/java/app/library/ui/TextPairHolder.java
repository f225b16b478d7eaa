/*
 * Plain holder pairing a label TextView with a value TextView.
 */
package app.library.ui;

import android.widget.TextView;

public final class TextPairHolder {
    public TextView labelText;
    public TextView valueText;

    public TextPairHolder() {
    }
}
