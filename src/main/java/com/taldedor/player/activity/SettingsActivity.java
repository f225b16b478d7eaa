/*
 * Shows the app settings and saves changes to them: public notifications, use of external memory,
 * language and country. onCreate reads the stored values from the SharedPreferences held by
 * AppSettings and shows them. onClick toggles or picks values and writes them back through
 * putPreference. Language and country are picked in a ChooseItemsDialog, which opens on the
 * current entry. The external memory row is shown only when an SD card path is found. The
 * notifications choice is also sent to YandexMetrica as a user profile attribute when a user is
 * logged in.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldedor.player.AppSettings;
import com.taldedor.player.CountryCode;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.UserSession;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import app.dialog.ChooseItemsDialog;

import ir.ac.samt.bookreader.R;

public class SettingsActivity extends AvaaActivity
{
    public CheckBox notificationsCheck;
    public TextView languageText;
    public TextView countryText;
    public CheckBox externalMemoryCheck;
    public LinearLayout defaultRouteLayout;
    public View defaultRouteDivider;
    public ImageView backButton;
    /**
     * Read from the "changeStatus" intent extra and turned into this activity's result code.
     */
    public boolean changeStatus = false;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);

        // When the extra is missing, no result is set here, so the Android default RESULT_CANCELED
        // stands.
        if (getIntent().getExtras() != null)
            if (getIntent().getExtras().containsKey("changeStatus"))
            {
                changeStatus = getIntent().getExtras().getBoolean("changeStatus");
                // For example, changeStatus true returns RESULT_OK to the caller.
                setResult(changeStatus ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            }

        notificationsCheck = (CheckBox) findViewById(R.id.chkShowPublicNotifications);
        languageText = (TextView) findViewById(R.id.txtLanguage);
        countryText = (TextView) findViewById(R.id.txtCountry);
        externalMemoryCheck = (CheckBox) findViewById(R.id.check_default_route_status);
        defaultRouteLayout = (LinearLayout) findViewById(R.id.default_route_layout);
        defaultRouteDivider = findViewById(R.id.external_button_divider);
        backButton = (ImageView) findViewById(R.id.btnBack);

        // For the custom language group, the back arrow is turned 180 degrees to face the other
        // way.
        if (AppSettings.getInstance().isCustomLanguageGroup())
        {
            backButton.setRotation(180);
        }
        PersianUtils.applyFontToActivity(this, "IRANSansMobile.ttf");
        PersianUtils.applyFontRecursive(findViewById(R.id.txtSettingsTitle), "IRANYekanMobileMedium.ttf");

        AppSettings settings = AppSettings.getInstance();
        // With no SD card path, both the external memory row and its divider are hidden, so that
        // option cannot be reached.
        if (AppUtils.getSdCardPath() != null)
        {
            defaultRouteLayout.setVisibility(View.VISIBLE);
            defaultRouteDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            defaultRouteLayout.setVisibility(View.GONE);
            defaultRouteDivider.setVisibility(View.GONE);
        }
        // Missing keys fall back to notifications on and external memory off.
        notificationsCheck.setChecked(
                ((SharedPreferences) settings.preferences).getBoolean("show_public_notifications", true));
        externalMemoryCheck.setChecked(
                ((SharedPreferences) settings.preferences).getBoolean("check_use_external_memory", false));

        // The language code is mapped to an index in languageTitles through q.EnumCodes.ordinalOf.
        // The country title is looked up by enum ordinal, so countryTitles must follow the
        // CountryCode order.
        languageText.setText(
                getResources().getStringArray(R.array.languageTitles)[q.EnumCodes.ordinalOf(settings.getLanguage())]);
        countryText.setText(getResources().getStringArray(R.array.countryTitles)[settings.getCountry().ordinal()]);
    }

    @Override
    public void onClick(View v)
    {
        // The base class handles every click first; the branches below add handling for this
        // screen's rows.
        super.onClick(v);
        if (v.getId() == R.id.lytChangeLanguage)
        {
            AppSettings settings = AppSettings.getInstance();
            int currentLanguage = settings.getLanguage();
            // The current language's index preselects its entry, and the listener gets both the
            // old language code and the settings object.
            ChooseItemsDialog dlg = new ChooseItemsDialog(this, R.string.player_lbl_choose_language,
                    R.array.languageTitles, q.EnumCodes.ordinalOf(currentLanguage),
                    new SettingsLanguageClickListener(SettingsActivity.this, currentLanguage, settings));
            dlg.show();
        }
        else if (v.getId() == R.id.lytChangeCountry)
        {
            AppSettings settings = AppSettings.getInstance();
            CountryCode currentCountry = settings.getCountry();
            // The country ordinal preselects the matching entry in countryTitles.
            ChooseItemsDialog dlg = new ChooseItemsDialog(this, R.string.player_lbl_choose_country,
                    R.array.countryTitles, currentCountry.ordinal(),
                    new androidx.appcompat.app.ChooseItemClickListener(this, 3, currentCountry, settings));
            dlg.show();
        }
        else if (v.getId() == R.id.lytShowPublicNotifications)
        {
            // The new value is the inverse of the stored one, with a default of true; so the first
            // tap, when nothing is stored yet, turns notifications off.
            boolean newStatus = !((SharedPreferences) AppSettings.getInstance().preferences)
                    .getBoolean("show_public_notifications", true);
            notificationsCheck.setChecked(newStatus);
            AppSettings.getInstance().putPreference(newStatus, "show_public_notifications");

            // The profile report runs only when a user is logged in; the profile ID is set first
            // so the attribute is tied to that user.
            if (!UserSession.isLoggedOut())
            {
                UserProfile userProfile = UserProfile.newBuilder()
                        .apply(Attribute.notificationsEnabled().withValue(newStatus)).build();
                YandexMetrica.setUserProfileID(UserSession.getUserId());
                YandexMetrica.reportUserProfile(userProfile);
            }
        }
        else if (v.getId() == R.id.default_route_layout)
        {
            // Switching on works only while an SD card path exists; otherwise the box stays
            // unchecked, and unchecked is what gets saved.
            if (externalMemoryCheck.isChecked())
            {
                externalMemoryCheck.setChecked(false);
            }
            else
            {
                if (AppUtils.getSdCardPath() != null)
                {
                    externalMemoryCheck.setChecked(true);
                }
            }
            AppSettings.getInstance().putPreference(externalMemoryCheck.isChecked(), "check_use_external_memory");
            // Cleared each time the storage choice is saved, so a value set under the earlier
            // choice is not kept in this field.
            PlayerApp.samtaDirectory = null;
        }
    }

}
