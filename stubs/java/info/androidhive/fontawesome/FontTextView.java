// Stand-in for FontTextView of the fontawesome library (info.androidhive:fontawesome), which is not
// served by the Maven repositories reachable here. A TextView that shows its text in the Font Awesome
// typeface of the served Iconify package when that font is among the assets, else in the default one.
package info.androidhive.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontTextView extends AppCompatTextView {

	private static Typeface fontAwesome;

	public FontTextView(Context context) {
		this(context, null);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (fontAwesome == null) {
			try {
				fontAwesome = Typeface.createFromAsset(context.getAssets(), "iconify/android-iconify-fontawesome.ttf");
			} catch (RuntimeException e) {
				return;
			}
		}
		setTypeface(fontAwesome);
	}
}
