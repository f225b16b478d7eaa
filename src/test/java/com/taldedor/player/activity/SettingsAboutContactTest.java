/*
 * Robolectric tests that drive the settings, about-us and contact-us screens through their views
 * and dialogs. They check what each screen stores in the preferences, which dialogs it raises and
 * when it finishes. TestHost starts a test server before each test, and the contact test polls it
 * until the subject list and the reply arrive. Choices in a list dialog go through choose, which
 * clicks a row of the latest dialog and then runs the main looper so the choice is applied before
 * the asserts.
 */
package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import app.dialog.ChooseItemsDialog;
import app.dialog.MessageDialog;

import com.taldedor.player.AppSettings;
import com.taldedor.player.TestHost;

import ir.ac.samt.bookreader.R;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutContactTest {

    @Before
    public void server() {
        TestHost.startServer();
    }

    private static SharedPreferences prefs() {
        // The settings object exposes its preferences untyped, so the cast lets the tests read the
        // stored keys directly.
        return (SharedPreferences) AppSettings.getInstance().preferences;
    }

    private static void choose(int position) {
        ChooseItemsDialog dialog = (ChooseItemsDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lstLang);
        // The same number is passed as the child index, the position and the id, so choose(2)
        // picks the third row.
        list.performItemClick(list.getChildAt(position), position, position);
        // Idling runs the work the click posted, so the setting and its label are updated before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsChangeLanguageCountryAndNotifications() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        String[] languages = settings.getResources().getStringArray(R.array.languageTitles);
        // getLanguage is one-based while the title array is zero-based, so language 1 shows
        // languages[0].
        assertEquals(languages[AppSettings.getInstance().getLanguage() - 1], settings.languageText.getText().toString());
        assertTrue(settings.notificationsCheck.isChecked());

        settings.findViewById(R.id.lytShowPublicNotifications).performClick();
        assertFalse(settings.notificationsCheck.isChecked());
        // The default is true, so this passes only if false was actually written.
        assertFalse(prefs().getBoolean("show_public_notifications", true));

        String[] countries = settings.getResources().getStringArray(R.array.countryTitles);
        settings.findViewById(R.id.lytChangeCountry).performClick();
        choose(2);
        assertEquals(2, AppSettings.getInstance().getCountry().ordinal());
        assertEquals(countries[2], settings.countryText.getText().toString());
        // Changing the country must also set RESULT_OK for whoever opened the settings.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        settings.findViewById(R.id.lytChangeLanguage).performClick();
        choose(2);
        // The third row sets language 3, which matches the one-based numbering above.
        assertEquals(3, AppSettings.getInstance().getLanguage());
        assertTrue(settings.getIntent().getBooleanExtra("changeStatus", false));
    }

    @Test
    public void aboutUsShowsItsPageFromTheAssets() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        WebView page = about.findViewById(R.id.wbvContent);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals("file:///android_asset/about/about_us.html", url);
        try (InputStream in = about.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<body>"));
        }
        about.findViewById(R.id.btnBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void contactUsSendsAMessageOnAServerSubject() throws Exception {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // The subjects come from the server asynchronously, so the count is taken only once an
        // adapter is set.
        TestHost.waitFor(() -> contact.subjectSpinner.getAdapter() != null);
        assertEquals(3, contact.subjectSpinner.getAdapter().getCount());
        assertEquals(View.VISIBLE, contact.emailEdit.getVisibility());

        // a guest must give an e-mail or a mobile number, and a valid one
        contact.contentEdit.setText("سلام");
        contact.submitButton.performClick();
        MessageDialog refused = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(contact.getString(R.string.profile_err_email_or_mobile_is_required), refused.message);
        refused.dismiss();
        // A ten-digit number is refused, and the message quotes the number back.
        contact.mobileEdit.setText("0912345678");
        contact.submitButton.performClick();
        String invalid = ((MessageDialog) ShadowDialog.getLatestDialog()).message;
        assertTrue(invalid, invalid.contains("0912345678"));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) contact.findViewById(R.id.edtMobile)).setText("09123456789");
        contact.subjectSpinner.setSelection(2);
        contact.submitButton.performClick();
        // Earlier dialogs may still be the latest one, so the wait holds out for the showing
        // dialog titled as the contact-us reply.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((MessageDialog) ShadowDialog.getLatestDialog()).title.equals(contact.getString(R.string.public_lbl_contact_us)));
        MessageDialog sent = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("پیام شما رسید؛ سپاس‌گزاریم.", sent.message);
        sent.dismiss();
        // Dismissing the reply posts the work that finishes the activity, so the looper is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(contact.isFinishing());
    }
}
