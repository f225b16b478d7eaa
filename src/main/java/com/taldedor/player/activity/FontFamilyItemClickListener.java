/*
 * Applies the font family picked from a list in PreferencesActivity. It updates the shown label,
 * the typefaces of both preview views and the settingsChanged flag.
 */
package com.taldedor.player.activity;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

public final class FontFamilyItemClickListener implements AdapterView.OnItemClickListener {
  public final PreferencesActivity activity;

  @Override
  public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
    int i2 = PreferencesActivity.NO_FLAGS;
    
        PreferencesActivity activity = this.activity;
    		// Labels and asset paths come from two parallel arrays indexed by the clicked
    		// position, so both arrays must have the same length and order.
    		String[] v = PlayerApp.context.getResources().getStringArray(R.array.lFontFamilies);
    		String[] w = PlayerApp.context.getResources().getStringArray(R.array.vFontFamilies);

    // Picking the family already in use does nothing, so settingsChanged is set only by a real
    // change.
    if (activity.fontFamily == null || !activity.fontFamily.equals(w[i]))
    {
      activity.fontFamily = w[i];
      activity.fontFamilyView.setText(PersianUtils.reshapeText(v[i]));
      activity.fontFamilyView.setTypeface(Typeface.createFromAsset(PlayerApp.context.getAssets(), activity.fontFamily));
      activity.fontSizeTitle.setTypeface(Typeface.createFromAsset(PlayerApp.context.getAssets(), activity.fontFamily));
      activity.settingsChanged = true;
    }
  }

  public FontFamilyItemClickListener(PreferencesActivity activity) {
    super();
    this.activity = activity;
  }
}
