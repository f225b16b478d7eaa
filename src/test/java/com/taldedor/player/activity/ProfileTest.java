/*
 * Robolectric tests that drive the profile screen and the screens it opens against the test shop
 * server, then check both what the views show and what the server stored. Most tests first create
 * an account with BasketTest.newUser, which also sets the session. They then reach the profile
 * fragment through WalletTest.profile and compare its result with serverUser's read of the same
 * account. The revenue helper is shared by the revenue test, and announceUpdate is shared by the
 * two self-update tests. announceUpdate publishes an update record and always withdraws it
 * afterwards. The self-update tests rely on the server's Range handling and on the fake package
 * archive info registered for the downloaded file.
 */
package com.taldedor.player.activity;

import static com.taldedor.player.activity.BasketTest.dialog;
import static com.taldedor.player.activity.BasketTest.latin;
import static com.taldedor.player.activity.BasketTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taldedor.player.AppSettings;
import com.taldedor.player.HostPackageManager;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.TestHost;
import com.taldedor.player.activity.fragment.ProfileFragment;
import com.taldedor.player.data_access.structure.ShareItem;
import com.taldedor.player.utils.DownloadTask;
import com.taldedor.player.utils.UserSession;
import com.droid4you.util.cropimage.CropImage;

import app.dialog.LogoutDialog;
import app.dialog.MessageDialog;
import app.dialog.ProfileSettingsDialog;
import app.dialog.TermsDialog;
import ir.ac.samt.bookreader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The profile, its settings and avatar, sharing with attribution, the revenue report, the self-update. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Runs before every test, so that the screens' HTTP calls and serverUser's direct requests
     * both reach a running test server.
     */
    @Before
    public void server() {
        TestHost.startServer();
    }

    /**
     * Reads the account as the server holds it, using the session ticket as the credential, and
     * returns the "data" object of the reply. Tests compare this with what the dialogs sent rather
     * than with what the views show. A reply without "data" throws a JSONException, which fails
     * the test.
     */
    static JSONObject serverUser(String ticket) throws Exception {
        return new JSONObject(TestHost.http("GET", "1/user", ticket, null)).getJSONObject("data");
    }

    @Test
    public void profileShowsTheUserAndOpensItsPages() throws Exception {
        BasketTest.newUser();
        ProfileFragment profile = WalletTest.profile();
        assertEquals(View.VISIBLE, profile.mainLayout.getVisibility());
        // The stored username, without its first character, must appear in the phone view. latin
        // maps the view's digits back to Latin ones, so that the comparison works on the same kind
        // of digits.
        assertTrue(latin(profile.phoneView).contains(UserSession.getPreferences().getString("username", "-").substring(1)));
        // started(screen, X) checks the next activity started from this host, so the host is taken
        // once, before any of the clicks.
        Activity screen = profile.getActivity();
        profile.rootView.findViewById(R.id.lytTrackingOrder).performClick();
        started(screen, OrderActivity.class);
        profile.rootView.findViewById(R.id.lytTagged).performClick();
        started(screen, FavoriteActivity.class);
        profile.rootView.findViewById(R.id.lytCloudBooks).performClick();
        // the cloud list opens on its second tab (its filters are asked for tab 2)
        assertEquals(1, Robolectric.buildActivity(CloudLibraryActivity.class, started(screen, CloudLibraryActivity.class)).setup().get().tabIndex);
        // log-out after the confirmation: the profile offers the log-in again
        profile.rootView.findViewById(R.id.imgLogout).performClick();
        // Logging out needs the confirmation button. Clicking the logout image alone only opens
        // the dialog.
        dialog(LogoutDialog.class).logoutButton.performClick();
        assertTrue(UserSession.isLoggedOut());
        // The session ends at once, but the layout switch comes later, so this line polls rather
        // than asserts.
        TestHost.waitFor(() -> profile.loginProfileLayout.getVisibility() == View.VISIBLE);
    }

    @Test
    public void settingsAreSavedAndABadEmailRefused() throws Exception {
        String ticket = BasketTest.newUser();
        ProfileFragment profile = WalletTest.profile();
        profile.rootView.findViewById(R.id.imgProfileUpdate).performClick();
        ProfileSettingsDialog settings = dialog(ProfileSettingsDialog.class);
        settings.firstNameField.setText("Nima");
        settings.lastNameField.setText("Rad");
        // Spinner position 1 is expected to reach the server as gender 1 (checked below).
        settings.genderSpinner.setSelection(1);
        // an e-mail without a proper domain is refused before anything is sent
        settings.emailField.setText("nima@example");
        // The save is refused: the toast quotes the bad address. The server's first name is still
        // empty even though both names were typed, which shows that nothing was sent.
        settings.saveButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("nima@example"));
        assertEquals("", serverUser(ticket).optString("first_name"));

        settings.emailField.setText("nima@example.com");
        ((android.widget.EditText) settings.attributesLayout.getChildAt(0)).setText("Tabriz");
        settings.saveButton.performClick();
        // The save runs asynchronously, so the test waits for the refreshed name before it reads
        // the server.
        TestHost.waitFor(() -> latin(profile.userNameView).contains("Nima"));
        JSONObject user = serverUser(ticket);
        assertEquals("Nima", user.getString("first_name"));
        assertEquals("nima@example.com", user.getString("email"));
        assertEquals(1, user.getInt("gender"));
        assertEquals("Tabriz", user.getJSONArray("attributes").getJSONObject(0).getString("value"));
        assertTrue(latin(profile.emailView).contains("nima@example.com"));
        // A successful save closes the dialog. The refused one above left it open, so the same
        // dialog could be reused.
        assertTrue(!settings.isShowing());
    }

    @Test
    public void settingsKeepTheMobileAndEmailAsShown() throws Exception {
        String ticket = BasketTest.newUser();
        // The e-mail is put on the server directly, so the dialog starts with a value the user
        // never typed. The save must then carry it through unchanged.
        TestHost.http("PUT", "1/user", ticket, "{\"data\":{\"email\":\"sara85@example.com\"}}");
        String mobile = serverUser(ticket).getString("mobile");
        ProfileFragment profile = WalletTest.profile();
        profile.rootView.findViewById(R.id.imgProfileUpdate).performClick();
        ProfileSettingsDialog settings = dialog(ProfileSettingsDialog.class);
        // the dialog shows both in Persian digits; only the first name is changed
        assertEquals(mobile, latin(settings.phoneField));
        // The raw field text differs from the server's number while its Latin form equals it. This
        // shows that the field holds converted digits, which the save must not send as they are.
        assertTrue(!mobile.equals(settings.phoneField.getText().toString()));
        settings.firstNameField.setText("Sara");
        settings.saveButton.performClick();
        TestHost.waitFor(() -> latin(profile.userNameView).contains("Sara"));
        JSONObject user = serverUser(ticket);
        assertEquals("Sara", user.getString("first_name"));
        assertEquals("sara85@example.com", user.getString("email"));
        // the number is sent as the server keeps it, so it stays validated
        assertEquals(mobile, user.getString("mobile"));
        assertTrue(user.getBoolean("mobile_validated"));
    }

    @Test
    public void avatarIsPickedCroppedAndUploaded() throws Exception {
        String ticket = BasketTest.newUser();
        ProfileFragment profile = WalletTest.profile();
        Activity screen = profile.getActivity();
        profile.rootView.findViewById(R.id.lytAvatar).performClick();
        // The avatar click starts a chooser, whose result is then faked below with a file picked
        // from storage.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // a picture from the gallery
        File picture = new File(screen.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 600 x 400 PNG is written to the cache directory. Its file URI becomes the
            // chooser's result data.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked picture is handed to the crop activity, with an output width of 450.
        Intent crop = started(screen, CropImage.class);
        assertEquals(450, crop.getIntExtra("outputX", 0));
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) cropScreen.findViewById(android.R.id.content)).getChildAt(0);
        // The save button is found by its position in the crop screen's view tree: the second
        // child of the second child of the content's first view. A change to that layout breaks
        // this lookup.
        Button save = (Button) ((ViewGroup) buttons.getChildAt(1)).getChildAt(1);
        save.performClick();
        assertTrue(cropScreen.isFinishing());
        // Robolectric does not route results between activities, so the crop screen's result code
        // and data are passed to the profile's host by hand.
        shadowOf(screen).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        assertEquals(View.VISIBLE, profile.avatarWaitingView.getVisibility());
        // Both conditions are needed: the preference gets the new link, and the waiting indicator
        // is hidden again once the upload finishes.
        TestHost.waitFor(() -> !UserSession.getPreferences().getString("logo_link", "").isEmpty()
                && profile.avatarWaitingView.getVisibility() == View.GONE);
        String link = UserSession.getPreferences().getString("logo_link", "");
        assertEquals(serverUser(ticket).getString("logo_url"), link);
        // the server keeps the cropped JPEG
        try (InputStream in = new URL(link).openStream()) {
            byte[] head = new byte[2];
            // The input was a PNG, but the stored file starts with 0xFF 0xD8, the JPEG
            // start-of-image marker. So the uploaded picture is the re-encoded crop.
            assertEquals(2, in.read(head));
            assertEquals((byte) 0xFF, head[0]);
            assertEquals((byte) 0xD8, head[1]);
        }
    }

    /** The revenue report, opened from the profile, once it shows its charts. */
    static RevenueActivity revenue() throws Exception {
        ProfileFragment profile = WalletTest.profile();
        profile.rootView.findViewById(R.id.btnRevenue).performClick();
        Intent next = started(profile.getActivity(), RevenueActivity.class);
        RevenueActivity report = Robolectric.buildActivity(RevenueActivity.class, next).setup().get();
        // Both charts load in the background. Returning before both have data would let callers
        // get null from getData().
        TestHost.waitFor(() -> report.getBinding().totalChart.getData() != null && report.getBinding().dailyChart.getData() != null);
        return report;
    }

    @Test
    public void revenueReport() throws Exception {
        String sharerTicket = BasketTest.newUser();
        // The sharer's id, username and ticket are kept because the next newUser call replaces the
        // session. They are used to log back in for the second report.
        String sharer = UserSession.getUserId(), sharerName = UserSession.getPreferences().getString("username", "");
        // a new account has sold nothing: an empty report
        RevenueActivity report = revenue();
        // The chart sum is a float, so it is compared with a tolerance of 0.1.
        assertEquals(0, report.getBinding().totalChart.getData().getYValueSum(), 0.1);
        assertTrue(report.getBinding().dailyChart.getData().getDataSet().getEntries().isEmpty());
        // a new account has no bank account (sheba) to be paid to: the notice leads to the profile
        TestHost.waitFor(() -> report.user != null && dialog(MessageDialog.class) != null);
        MessageDialog notice = dialog(MessageDialog.class);
        assertEquals(report.getString(R.string.revenue_msg_no_account), notice.message);
        notice.positiveButton.performClick();
        started(report, ProfileActivity.class);

        // another user opens the link the sharer shared and buys the book (40000) from the credit
        BasketTest.newUser();
        // The link's last path segment is the sharer's id, which is how the purchase below is
        // attributed to them. The handler is expected to open the content page.
        URIHandler link = Robolectric.buildActivity(URIHandler.class, new Intent(Intent.ACTION_VIEW, Uri.parse(ShopServer.BASE + "/content/104/" + sharer))).setup().get();
        // Product 1042 is put in the basket, and the basket's payment gate is confirmed with
        // credit.
        BasketActivity basket = BasketTest.buy(started(link, ShopContentDetailActivity.class), 1042);
        BasketTest.gates(basket).okButton.performClick();
        started(basket, ShopContentDetailActivity.class);
        // the sharer's report shows the sale: the share (20%) of a book
        UserSession.login(sharer, sharerName, sharerTicket, "");
        RevenueActivity sold = revenue();
        // The sale counts as 20% of a 40000 book: 40000 x 0.20 = 8000.
        assertEquals(8000, sold.getBinding().totalChart.getData().getYValueSum(), 0.1);
        // Only the digits of the total text are kept, so separators or units don't matter. The
        // check looks at their end, so other digits before the amount are allowed.
        assertTrue(latin(sold.getBinding().totalText).replaceAll("[^0-9]", "").endsWith("8000"));
        // The sale is the first (and here the only) entry of the daily chart.
        assertEquals(8000, sold.getBinding().dailyChart.getData().getDataSet().getEntries().get(0).getY(), 0.1);
    }

    @Test
    public void shareReportsTheCampaign() throws Exception {
        BasketTest.newUser();
        // The share item's referrer is the current user, which the campaign report must carry back
        // as "referrer".
        ShareItem item = new ShareItem(101, UserSession.getUserId(), ShopServer.BASE + "/covers/c101.png", "Book", "About", true);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("shareItem", item)).setup().get();
        // The share screen is ready only once it has prepared the picture it will send.
        TestHost.waitFor(() -> share.selectedUri != null);
        // Each next click moves one page. After 400 ms of idling the transition is over and state
        // equals the page number, so the loop ends on the last page.
        for (int page = 1; page < share.pageViews.length; page++) {
            share.binding.nextButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(page, share.state);
        }
        // the affiliate agreement's link opens its page (2/attribution/agreement)
        android.text.Spanned agreement = (android.text.Spanned) share.binding.agreementText.getText();
        // The first clickable URL span of the agreement text is tapped. The test expects it to
        // open the terms dialog with type 3.
        agreement.getSpans(0, agreement.length(), UrlClickSpan.class)[0].onClick(share.binding.agreementText);
        TermsDialog terms = (TermsDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, terms.type);
        // The dialog fills its web view with loadDataWithBaseURL once its content arrives, so the
        // test polls for it.
        TestHost.waitFor(() -> shadowOf(terms.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(terms.webView).getLastLoadDataWithBaseURL().data.contains("<h2>قرارداد همکاری"));
        terms.dismiss();
        share.binding.shareInput.setText("Read this");
        // On the last page the next button sends: a chooser opens whose wrapped intent carries the
        // typed text followed by a newline.
        share.binding.nextButton.performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Read this\n"));
        // the chosen app is reported: the picture goes as WebP with the text
        android.app.PendingIntent report = android.app.PendingIntent.getBroadcast(share, 0,
                new Intent(share, com.taldedor.player.receivers.ShareIntentReceiver.class).setType("image/*"), android.app.PendingIntent.FLAG_NO_CREATE);
        assertNotNull(report);
        // Sending it with EXTRA_CHOSEN_COMPONENT does what the system chooser does once an app is
        // picked, so the receiver reports the campaign.
        report.send(share, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("org.telegram.messenger", "Main")));
        TestHost.waitFor(() -> ShopServer.lastCampaign() != null && ShopServer.lastCampaign().contains("org.telegram.messenger"));
        JSONObject campaign = new JSONObject(ShopServer.lastCampaign());
        assertEquals("101", campaign.getString("content_id"));
        assertEquals("image/webp", campaign.getString("mimetype"));
        assertEquals(UserSession.getUserId(), campaign.getString("referrer"));
        // The image share reports its file's size, which must be positive.
        assertTrue(campaign.getInt("file_size") > 0);
        // a share without a picture is reported as plain fields
        share.sendBroadcast(new Intent(share, com.taldedor.player.receivers.ShareIntentReceiver.class).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Book\nlink").putExtra("contentId", 102L).putExtra("referrer", "7")
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.whatsapp", "Main")));
        TestHost.waitFor(() -> ShopServer.lastCampaign().contains("com.whatsapp"));
        campaign = new JSONObject(ShopServer.lastCampaign());
        assertEquals(102, campaign.getInt("content_id"));
        assertEquals("text/plain", campaign.getString("mimetype"));
        assertEquals("7", campaign.getString("referrer"));
        assertEquals(0, campaign.getInt("file_size"));
    }

    /** What's-new announces version 9999, downloaded from the server's PDF. */
    private static void announceUpdate() throws Exception {
        // The update points at a PDF on the server, so the downloaded file cannot be a valid
        // package. The version 9999 makes it newer than the app.
        ShopServer.publishUpdate(new JSONObject().put("url", ShopServer.BASE + "/files/p1041.pdf").put("version", 9999).toString());
        try {
            // The sync stores the announced version in the app settings, which the wait below
            // watches.
            com.taldedor.player.receivers.WhatsNewsReceiver.syncWhatsNews(PlayerApp.context, true);
            TestHost.waitFor(() -> ((android.content.SharedPreferences) AppSettings.getInstance().preferences).getInt("server_last_version", 0) == 9999);
        } finally {
            // The record is withdrawn in finally, so later tests see no update even if the wait
            // above timed out.
            ShopServer.publishUpdate(null);
        }
    }

    @Test
    public void selfUpdateResumesItsDownload() throws Exception {
        announceUpdate();
        HomeActivity home = LoginTest.startHome();
        // Starting the home screen with a newer version announced shows the update question.
        MessageDialog ask = dialog(MessageDialog.class);
        assertNotNull(ask);
        // an earlier attempt left a part: the download asks only for the rest
        try (FileOutputStream out = new FileOutputStream(DownloadTask.getTempFile(true))) {
            // 100 zero bytes stand for the part left by an earlier attempt.
            out.write(new byte[100]);
        }
        ask.positiveButton.performClick();
        assertEquals(View.VISIBLE, home.updateLayout.getVisibility());
        TestHost.waitFor(() -> DownloadTask.instance.getStatus() == android.os.AsyncTask.Status.FINISHED);
        // "bytes=100-" is an HTTP Range asking for offset 100 to the end, so the download skipped
        // the 100 bytes already present.
        assertEquals("bytes=100-", ShopServer.lastRange());
        // the part and the rest make the whole file
        assertEquals(new URL(DownloadTask.downloadUrl).openConnection().getContentLengthLong(), DownloadTask.totalBytes);
        // the file is no APK signed as this app: it is dropped, nothing is installed
        assertEquals(home.getString(R.string.public_err_application_general_exception), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.updateLayout.getVisibility());
        // After the failed check neither the package file nor the partial file is left.
        assertTrue(!DownloadTask.getApkFile().exists() && !DownloadTask.getTempFile(false).exists());
    }

    @Test
    public void selfUpdateCutOffIsResumedAtTheNextStart() throws Exception {
        announceUpdate();
        // an earlier start's download was cut off after its first 100 bytes
        byte[] whole;
        try (InputStream in = new URL(ShopServer.BASE + "/files/p1041.pdf").openStream()) {
            whole = in.readAllBytes();
        }
        try (FileOutputStream out = new FileOutputStream(DownloadTask.getTempFile(true))) {
            // This time the part is the real first 100 bytes of the file, so the resumed file must
            // equal the whole download byte for byte.
            out.write(whole, 0, 100);
        }
        // the host reads the downloaded archive as this app, signed as the installed one
        PackageInfo archive = new PackageInfo();
        archive.packageName = PlayerApp.context.getPackageName();
        archive.signatures = new Signature[]{new Signature(HostPackageManager.CERTIFICATE_HEX)};
        // The package manager reports the partial file's path as this app, signed with the
        // installed certificate, so the downloaded file passes the signature check.
        shadowOf(PlayerApp.context.getPackageManager()).setPackageArchiveInfo(DownloadTask.getTempFile(false).getAbsolutePath(), archive);

        // No button is clicked here: at start the home screen resumes the leftover download by
        // itself.
        HomeActivity home = LoginTest.startHome();
        // DownloadTask.instance is null until the resumed download starts, so it is checked before
        // its status.
        TestHost.waitFor(() -> DownloadTask.instance != null && DownloadTask.instance.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals("bytes=100-", ShopServer.lastRange());
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install intent's data must read back as the whole file, proving the 100-byte part
        // and the ranged rest were joined in order.
        try (InputStream in = home.getContentResolver().openInputStream(install.getData())) {
            assertTrue(Arrays.equals(whole, in.readAllBytes()));
        }
    }
}
