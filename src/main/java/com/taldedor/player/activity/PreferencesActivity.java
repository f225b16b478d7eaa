/*
 * Edits reading preferences: font size and family, night mode, continue reading, auto sync, screen
 * brightness and scroll speed. onCreate loads current values from AppSettings and wires the views
 * and listeners. Toggles and brightness write to AppSettings as they change, while font size and
 * family are held in fields and saved only on back. settingsChanged records any edit and decides
 * whether back returns RESULT_OK or RESULT_CANCELED. Brightness also applies to this window at
 * once through onProgressChanged.
 */
package com.taldedor.player.activity;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.PersianUtils;
import app.dialog.ChooseItemsDialog;

import ir.ac.samt.bookreader.R;

public class PreferencesActivity extends AvaaActivity implements SeekBar.OnSeekBarChangeListener,
    RadioGroup.OnCheckedChangeListener {

  /**
   * Flag value passed to each PlaybackSeekBarListener; it is set once to 0.
   */
  public static final int NO_FLAGS;
  public TextView fontSizeTitle;
  public TextView fontSizeView;
  public TextView fontFamilyView;
  public ImageView fontPlusButton;
  public ImageView fontMinusButton;
  public CheckBox nightModeCheck;
  public CheckBox continueReadingCheck;
  public CheckBox autoBrightnessCheck;
  public CheckBox autoSyncCheck;
  public SeekBar brightnessSeekBar;
  public SeekBar scrollSpeedSeekBar;
  public ImageView backButton;
  /**
   * 0 means not loaded, and onBackPressed then saves nothing; the plus and minus buttons step it
   * only within 14 to 32.
   */
  public int fontSize = 0;
  /**
   * Empty means no new choice; onBackPressed saves only a non-empty value that differs from the
   * stored family.
   */
  public String fontFamily = "";
  public boolean settingsChanged = false;

  static {
    NO_FLAGS = 0;
  }

  @Override
  public final void onBackPressed() {
    if (settingsChanged) {
      if (fontSize != 0 && fontSize != ((SharedPreferences) AppSettings.getInstance().preferences).getInt("fontSize", 18))
        AppSettings.getInstance().putPreference(fontSize, "fontSize");

      if (!this.fontFamily.equals("") && !this.fontFamily.equals(AppSettings.getInstance().getFontFamily()))
        AppSettings.getInstance().putPreference(this.fontFamily, "fontFamily");

      setResult(RESULT_OK);
      scrollSpeedSeekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(this, NO_FLAGS));
    }
    else {
      setResult(RESULT_CANCELED);
    }
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.lytFontFamily) {
      final ChooseItemsDialog setting = new ChooseItemsDialog(this, R.string.player_lbl_setting_font_family, R.array.lFontFamilies, 0, new FontFamilyItemClickListener(this));
      setting.show();
    }
    else if (view == fontPlusButton) {
      if (fontSize < 32) {
        fontSize++;
        fontSizeView.setText(PersianUtils.toLocalDigits(String.valueOf(fontSize)));
        fontSizeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        fontFamilyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
      }
      settingsChanged = true;
    }
    else if (view == fontMinusButton) {
      if (fontSize > 14) {
        fontSize--;
        fontSizeView.setText(PersianUtils.toLocalDigits(String.valueOf(fontSize)));
        fontSizeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        fontFamilyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
      }
      settingsChanged = true;
    }
    else if (view.getId() == R.id.lytNightMode) {
      // Each toggle flips the stored value rather than the checkbox state and saves it
      // immediately, so back only reports the change.
      boolean checked = !AppSettings.getInstance().isNightMode();
      nightModeCheck.setChecked(checked);
      AppSettings.getInstance().putPreference(checked, "nightMode");
      settingsChanged = true;
    }
    else if (view.getId() == R.id.lytContinueReading) {
      boolean checked = !((SharedPreferences) AppSettings.getInstance().preferences).getBoolean("continueReading", false);
      continueReadingCheck.setChecked(checked);
      AppSettings.getInstance().putPreference(checked, "continueReading");
      settingsChanged = true;
    }
    else if (view.getId() == R.id.lytAutoSync) {
      boolean checked = !((SharedPreferences) AppSettings.getInstance().preferences).getBoolean("auto_sync", false);
      autoSyncCheck.setChecked(checked);
      AppSettings.getInstance().putPreference(checked, "auto_sync");
      settingsChanged = true;
    }
    else if (view.getId() == R.id.lytBrightness) {
      // Checked means manual brightness: the stored value becomes 50 and the slider is enabled;
      // unchecked stores -1, which onProgressChanged treats as the system default.
      boolean checked = !autoBrightnessCheck.isChecked();
      autoBrightnessCheck.setChecked(checked);
      brightnessSeekBar.setEnabled(checked);
      AppSettings.getInstance().setBrightness(checked ? 50 : -1);
      // setProgress does not call the listener when the value stays 50, so the listener is called
      // directly to apply the new mode to the window.
      if (brightnessSeekBar.getProgress() == 50) {
        onProgressChanged(brightnessSeekBar, 50, false);
      }
      else {
        brightnessSeekBar.setProgress(50);
      }
      settingsChanged = true;
    }
    else if (view == backButton) {
      onBackPressed();
    }
    else {
      super.onClick(view);
    }
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser) {
      AppSettings.getInstance().setBrightness(progress);
      settingsChanged = true;
    }
    WindowManager.LayoutParams layout = getWindow().getAttributes();
    if (AppSettings.getInstance().getBrightness() >= 0) {
      float brightness = ((float) progress) / 100f;
      if (brightness < 0.03) {
        brightness = 0.03F;
      }
      layout.screenBrightness = brightness;
    }
    else {
      layout.screenBrightness = -1f;
    }
    getWindow().setAttributes(layout);
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_preferences);
    if (AppSettings.getInstance().isCustomLanguageGroup()) {
      int res = R.id.btnBack;
      findViewById(res).setRotation(180f);
    }
    fontSizeView = (TextView) findViewById(R.id.txtFontSize);
    fontFamilyView = (TextView) findViewById(R.id.txtFontFamily);
    fontSizeTitle = (TextView) findViewById(R.id.txtFontSizeTitle);
    fontPlusButton = (ImageView) findViewById(R.id.btnFontPlus);
    fontMinusButton = (ImageView) findViewById(R.id.btnFontMinus);
    nightModeCheck = (CheckBox) findViewById(R.id.chkModeNight);
    continueReadingCheck = (CheckBox) findViewById(R.id.chkContinueReading);
    autoSyncCheck = (CheckBox) findViewById(R.id.chkAutoSync);
    autoBrightnessCheck = (CheckBox) findViewById(R.id.chkAutoBrightness);
    brightnessSeekBar = (SeekBar) findViewById(R.id.prgBrightness);
    scrollSpeedSeekBar = (SeekBar) findViewById(R.id.prgScrollSpeed);
    backButton = (ImageView) findViewById(R.id.btnBack);
    PersianUtils.applyFontToActivity(this, "IRANSansMobile.ttf");
    PersianUtils.applyFontRecursive(findViewById(R.id.txtReadPreferencesTitle), "IRANYekanMobileMedium.ttf");
    AppSettings.getInstance();
    String[] fontInnerArray = PlayerApp.context.getResources().getStringArray(R.array.vFontFamilies);
    String fontTitle = AppSettings.getInstance().getFontFamily();
    int fontLength = fontInnerArray.length;
    int fontIndex = 0;
    int i = 0;
    // Finds the stored font file in vFontFamilies and uses its index to show the matching label
    // from lFontFamilies; no match leaves fontIndex at the array length, reset to 0 below. Both
    // arrays must list fonts in the same order.
    while (i < fontLength) {
      String font = fontInnerArray[i];
      i++;
      if (font.equals(fontTitle)) {
        break;
      }
      fontIndex++;
    }
    String[] fontOuterArray = PlayerApp.context.getResources().getStringArray(R.array.lFontFamilies);
    if (fontIndex >= fontInnerArray.length) {
      fontIndex = 0;
    }
    fontFamilyView.setText(fontOuterArray[fontIndex]);
    android.content.res.AssetManager am = PlayerApp.context.getAssets();
    String fontPath = AppSettings.getInstance().getFontFamily();
    // The stored font family is an asset path, loaded as a Typeface for both preview labels.
    Typeface face = Typeface.createFromAsset(am, fontPath);
    fontFamilyView.setTypeface(face);
    android.content.res.AssetManager am1 = PlayerApp.context.getAssets();
    String fontPath1 = AppSettings.getInstance().getFontFamily();
    Typeface face1 = Typeface.createFromAsset(am1, fontPath1);
    fontSizeTitle.setTypeface(face1);
    fontSize = ((SharedPreferences) AppSettings.getInstance().preferences).getInt("fontSize", 18);
    fontSizeView.setText(PersianUtils.toLocalDigits(String.valueOf(fontSize)));
    fontSizeTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
    fontFamilyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
    nightModeCheck.setChecked(AppSettings.getInstance().isNightMode());
    continueReadingCheck.setChecked(((SharedPreferences) AppSettings.getInstance().preferences).getBoolean("continueReading", false));
    autoSyncCheck.setChecked(((SharedPreferences) AppSettings.getInstance().preferences).getBoolean("auto_sync", false));

    fontMinusButton.setOnClickListener(this);
    fontPlusButton.setOnClickListener(this);
    backButton.setOnClickListener(this);
    brightnessSeekBar.setMax(100);
    // Attached before the setProgress calls below, so when they move the bar the stored brightness
    // is applied to the window as the screen opens.
    brightnessSeekBar.setOnSeekBarChangeListener(this);
    int brightness = AppSettings.getInstance().getBrightness();
    // A negative stored brightness means the system default: the slider rests at 50, disabled, and
    // the box is unchecked.
    if (brightness >= 0) {
      brightnessSeekBar.setProgress(brightness);
      autoBrightnessCheck.setChecked(true);
    }
    else {
      brightnessSeekBar.setProgress(50);
      brightnessSeekBar.setEnabled(false);
      autoBrightnessCheck.setChecked(false);
    }
    scrollSpeedSeekBar.setMax(100);
    // Scroll speed defaults to 50 out of 100 when nothing is stored.
    scrollSpeedSeekBar.setProgress(((SharedPreferences) AppSettings.getInstance().preferences).getInt("scroll_speed", 50));
    scrollSpeedSeekBar.setOnSeekBarChangeListener(new PlaybackSeekBarListener(this, NO_FLAGS));
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {}

}
