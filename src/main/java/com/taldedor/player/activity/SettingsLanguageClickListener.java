/*
 * Saves the language chosen in SettingsActivity. When the stored language differs from the
 * position recorded at construction, it marks the change, returns RESULT_OK and recreates the
 * activity.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;


import com.taldedor.player.AppSettings;

public final class SettingsLanguageClickListener implements AdapterView.OnItemClickListener {
  public final AppSettings appSettings;
  public final int position;
  public final SettingsActivity activity;

  @Override
  public final void onItemClick(AdapterView<?> list, View view, int position, long id)
  {
    AppSettings appSettings = AppSettings.getInstance();
    // The static code array is filled only while it is null. The clicked position indexes it, and
    // that entry's ordinal is stored under app_language.
    if (android.support.v4.media.a_2.a == null)
    {
      android.support.v4.media.a_2.a = q.EnumCodes.codes(3);
    }
    appSettings.putPreference(q.EnumCodes.ordinalOf(android.support.v4.media.a_2.a[position]), "app_language");
    // Compares the position captured at construction with the language read back after the write.
    if (this.position != this.appSettings.getLanguage())
    {
      SettingsActivity activity = this.activity;
      activity.changeStatus = true;
      // The flag also goes into the intent extra so it is still there after
      // recreate.
      activity.setResult(Activity.RESULT_OK);
      activity.getIntent().putExtra("changeStatus", activity.changeStatus);
      activity.recreate();
    }
  }

  public SettingsLanguageClickListener(SettingsActivity activity, int position, AppSettings appSettings)
  {
    super();
    this.activity = activity;
    this.position = position;
    this.appSettings = appSettings;
  }
}
