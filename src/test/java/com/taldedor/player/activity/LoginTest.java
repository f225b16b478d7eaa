package com.taldedor.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.taldedor.player.AppSettings;
import com.taldedor.player.TestHost;
import com.taldedor.player.activity.fragment.LoginCodeFragment;
import com.taldedor.player.activity.fragment.LoginCodeUserSendFragment;
import com.taldedor.player.activity.fragment.LoginFormFragmentEmail;
import com.taldedor.player.activity.fragment.MobileLinkSpan;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.UserSession;

import app.dialog.MessageDialog;
import app.dialog.TermsDialog;
import ir.ac.samt.bookreader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Log-in by a code sent by SMS or e-mail, and by an SMS that the user sends. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void server() {
        TestHost.startServer();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(LoginActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.lytContainer);
    }

    /** The message dialog shown last (wait dialogs come and go in between). */
    static MessageDialog latestMessageDialog() {
        MessageDialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof MessageDialog)
                last = (MessageDialog) d;
        return last;
    }

    static String latestMessage() {
        return latestMessageDialog() == null ? null : latestMessageDialog().message;
    }

    /** A view's text with the Persian digits that the app's fonts show read as Latin ones. */
    static String text(TextView view) {
        return PersianUtils.toLatinDigits(view.getText().toString());
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The code step for username, asked from the form that is showing. */
    static LoginCodeFragment askCode(LoginActivity login, int field, String username) throws Exception {
        type(login, field, username);
        login.findViewById(R.id.btnSubmit).performClick();
        TestHost.waitFor(() -> shown(login) instanceof LoginCodeFragment);
        idle();
        return (LoginCodeFragment) shown(login);
    }

    /** The home screen as the splash hands over to it after the first run. */
    static HomeActivity startHome() throws Exception {
        AppSettings.getInstance().putPreference(Boolean.FALSE, "isFirstRun");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestHost.waitFor(() -> home.viewPager != null);
        idle();
        return home;
    }

    static Fragment profilePage(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":3");
    }

    @Test
    public void logInByMobileCode() throws Exception {
        // a guest's profile tab offers the log-in
        HomeActivity home = startHome();
        profilePage(home).getView().findViewById(R.id.btnRegister).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AccountTest.next(home, LoginActivity.class)).setup().get();

        // an empty number is refused without a request
        login.findViewById(R.id.btnSubmit).performClick();
        assertEquals(login.getString(R.string.profile_err_mobile_is_required), latestMessage());

        LoginCodeFragment code = askCode(login, R.id.edtMobile, "09120000001");
        assertTrue(text(code.serverMsgText).contains("09120000001"));
        assertEquals("_ _ _ _", code.codeInput.getHint().toString());
        // the resend countdown runs
        assertFalse(LoginCodeFragment.countdown.isPaused);
        assertFalse(code.requestNewCodeButton.isEnabled());
        assertTrue(text(code.requestNewCodeButton).startsWith(code.newCodeRequestText + " (01:"));

        // an empty code is refused; a wrong one, sent as soon as it is typed in full, is refused by
        // the server
        code.submitButton.performClick();
        assertEquals(login.getString(R.string.profile_err_activation_code_can_not_be_blank), latestMessage());
        String first = ShopServer.loginCode("09120000001");
        code.codeInput.setText(first.equals("1111") ? "2222" : "1111");
        TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && latestMessage() != null
                && latestMessage().equals(ShadowToast.getTextOfLatestToast().toString()));
        assertTrue(UserSession.isLoggedOut());

        // the notice sends a new code and starts the countdown again
        latestMessageDialog().positiveButton.performClick();
        TestHost.waitFor(() -> !first.equals(ShopServer.loginCode("09120000001")));
        idle();
        assertFalse(LoginCodeFragment.countdown.isPaused);

        // the SMS Retriever hands over the SMS: its code is filled in and sent
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "TaldeDor code: " + ShopServer.loginCode("09120000001") + "\nFA+9qCX9VSu");
        login.sendBroadcast(sms);
        TestHost.waitFor(() -> !UserSession.isLoggedOut());
        assertEquals("1", UserSession.getUserId());
        assertEquals("09120000001", UserSession.getPreferences().getString("email", ""));
        assertFalse(UserSession.getPreferences().getString("ticket", "").isEmpty());
        // a known user gets no gift: the login screen closes at once
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInByMobileCodeTypedWithItsPlus() throws Exception {
        // the number reaches the server as typed, '+' included, in the code request and the log-in
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginCodeFragment code = askCode(login, R.id.edtMobile, "+989120000061");
        assertTrue(ShopServer.loginCode("+989120000061") != null);
        code.codeInput.setText(ShopServer.loginCode("+989120000061"));
        TestHost.waitFor(() -> !UserSession.isLoggedOut());
        assertEquals("+989120000061", UserSession.getPreferences().getString("email", ""));
    }

    @Test
    public void logInByEmailCodeShowsTheGift() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnEmailLogin).performClick();
        idle();
        assertTrue(shown(login) instanceof LoginFormFragmentEmail);

        type(login, R.id.edtEmail, "not-an-address");
        login.findViewById(R.id.btnSubmit).performClick();
        assertTrue(latestMessage().contains("not-an-address"));

        LoginCodeFragment code = askCode(login, R.id.edtEmail, "reader@example.com");
        assertTrue(code.sendByEmail);
        // spaces and '#' are taken out of what is typed
        code.codeInput.setText(" " + ShopServer.loginCode("reader@example.com") + "# ");
        code.submitButton.performClick();
        TestHost.waitFor(() -> !UserSession.isLoggedOut());
        assertEquals("reader@example.com", UserSession.getPreferences().getString("email", ""));

        // a new account: the gift is shown; closing it closes the login screen
        MessageDialog gift = latestMessageDialog();
        assertEquals(login.getString(R.string.profile_first_login_title), gift.title);
        // the catalog's gift of 50,000 rials, shown in tomans
        assertTrue(gift.message, PersianUtils.toLatinDigits(gift.message).contains("5,000"));
        assertFalse(login.isFinishing());
        gift.negativeButton.performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void anEmailWithALongTopLevelDomainIsTaken() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnEmailLogin).performClick();
        idle();
        type(login, R.id.edtEmail, "reader@example.travel");
        login.findViewById(R.id.btnSubmit).performClick();
        assertNull(latestMessage());
        TestHost.waitFor(() -> shown(login) instanceof LoginCodeFragment);
    }

    /** Presses the keyboard's action key: the keyboard sends the action that the field declares. */
    static void pressAction(EditText field) {
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    @Test
    public void keyboardActionKeySubmitsEachForm() throws Exception {
        LoginActivity byMobile = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(byMobile, R.id.edtMobile, "09120000041");
        pressAction(byMobile.findViewById(R.id.edtMobile));
        TestHost.waitFor(() -> shown(byMobile) instanceof LoginCodeFragment);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnEmailLogin).performClick();
        idle();
        type(login, R.id.edtEmail, "keys@example.com");
        pressAction(login.findViewById(R.id.edtEmail));
        TestHost.waitFor(() -> shown(login) instanceof LoginCodeFragment);
        idle();
        LoginCodeFragment code = (LoginCodeFragment) shown(login);
        // typed with a space and '#', the code is not sent by itself: the key sends it
        code.codeInput.setText(" " + ShopServer.loginCode("keys@example.com") + "# ");
        pressAction(code.codeInput);
        TestHost.waitFor(() -> !UserSession.isLoggedOut());
        assertEquals("keys@example.com", UserSession.getPreferences().getString("email", ""));
    }

    @Test
    public void aGreetingFromTheServerIsShown() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginCodeFragment code = askCode(login, R.id.edtMobile, "09120000002");
        code.codeInput.setText(ShopServer.loginCode("09120000002"));
        TestHost.waitFor(() -> !UserSession.isLoggedOut());
        idle();
        // the catalog's greeting for this user is shown, with the best sellers offered
        MessageDialog greeting = latestMessageDialog();
        assertTrue(greeting.message.startsWith("رضا، خوش برگشتی"));
        assertEquals(login.getString(R.string.profile_best_sellers), greeting.positiveButton.getText().toString());
        assertFalse(login.isFinishing());
        // which opens the best-selling books
        ContentDetailTest.shopInfo();
        greeting.positiveButton.performClick();
        Intent list = shadowOf(login).getNextStartedActivity();
        assertEquals(ShopListActivity.class.getName(), list.getComponent().getClassName());
        ShopListActivity best = ShopTest.startList(ShopListActivity.class, list);
        assertTrue(best.lstContents.getAdapter().getItemCount() > 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInBySendingTheSmsMyself() throws Exception {
        org.robolectric.android.controller.ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        LoginCodeFragment code = askCode(login, R.id.edtMobile, "09120000031");

        // two wrong codes (a full code is sent as it is typed): the second notice offers to send
        // the SMS oneself
        String right = ShopServer.loginCode("09120000031");
        for (int i = 0; i < 2; i++) {
            code.codeInput.setText(right.equals("1111") ? "2222" : "1111");
            int attempts = 1 - i;
            TestHost.waitFor(() -> code.remainingAttempts == attempts);
            idle();
        }
        MessageDialog notice = latestMessageDialog();
        assertTrue(notice.message.contains(login.getString(R.string.public_lbl_repeat_fail_activation)));
        notice.positiveButton.performClick();
        TestHost.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("login_code_user_send_fragment") != null);
        idle();
        LoginCodeUserSendFragment send = (LoginCodeUserSendFragment) login.getSupportFragmentManager().findFragmentByTag("login_code_user_send_fragment");
        String toSend = text(send.codeView);
        assertEquals(ShopServer.loginCode("09120000031"), toSend);
        assertEquals("+989000002000", send.smsNumber);
        // the number is shown in its local form
        assertTrue(text(send.messageView).contains(toSend) && text(send.messageView).contains("09000002000"));

        // before the SMS arrives the server is still waiting
        send.submitButton.performClick();
        assertFalse(send.submitButton.isEnabled());
        TestHost.waitFor(() -> send.remainingView.getText().length() > 0);
        assertTrue(UserSession.isLoggedOut());

        ShopServer.receiveSms("09120000031", "TaldeDor: " + toSend);
        TestHost.waitFor(() -> !UserSession.isLoggedOut());
        assertEquals("09120000031", UserSession.getPreferences().getString("email", ""));
        assertTrue(login.isFinishing());
        // the finished screen goes away, which ends the polling thread on its next round
        screen.pause().stop().destroy();
        Thread.sleep(3100);
    }

    @Test
    public void termsLinksOpenTheTermsAndPrivacyPages() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView terms = login.findViewById(R.id.txt_term_of_service);
        MobileLinkSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), MobileLinkSpan.class);
        assertEquals(2, links.length);
        // each link opens its page from the server: terms (1/terms), privacy (2/privacy)
        String[] headings = {"<h2>شرایط استفاده</h2>", "<h2>حریم خصوصی</h2>"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(terms);
            TermsDialog dialog = (TermsDialog) ShadowDialog.getLatestDialog();
            assertEquals(i + 1, dialog.type);
            TestHost.waitFor(() -> shadowOf(dialog.webView).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(dialog.webView).getLastLoadDataWithBaseURL().data.contains(headings[i]));
            dialog.findViewById(R.id.btnClose).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
