/*
 * Drives the account screens end to end against the replacement shop server: password log-in
 * opened through URIHandler's deep link, the shop link that carries a user, registration,
 * forgot-and-reset password, and logging out. Each test builds activities with Robolectric, types
 * into fields through LoginTest's helpers and clicks buttons. TestHost.waitFor then lets the
 * server's answers reach the main looper before the test checks UserSession, the next started
 * screen, or the latest toast or dialog. Screens hand over by started intents, which next() takes
 * from the shadow and checks before the following screen is built from it.
 */
package com.taldedor.player.activity;

import static com.taldedor.player.activity.LoginTest.idle;
import static com.taldedor.player.activity.LoginTest.latestMessage;
import static com.taldedor.player.activity.LoginTest.latestMessageDialog;
import static com.taldedor.player.activity.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.taldedor.player.ApiClient;
import com.taldedor.player.TestHost;
import com.taldedor.player.utils.UserSession;

import app.dialog.LogoutDialog;
import app.dialog.MessageDialog;
import app.net.ApiResponseListener;
import app.dialog.TermsDialog;
import fragments.ForgotPassCodeFragment;
import ir.ac.samt.bookreader.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Password log-in, registration, forgot and reset password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Every test talks to the server, so ShopServer.ensureStarted is called before each one with
     * the signature computed from the host certificate.
     */
    @Before
    public void server() {
        TestHost.startServer();
    }

    /**
     * Takes the oldest intent the activity started and fails if there is none or if it names
     * another class. It returns the intent so the caller can build that screen from it; each call
     * consumes one intent, so the next call sees the one after.
     */
    static Intent next(Activity a, Class<?> expected) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The password log-in screen, opened by name through the app's deep-link handler. */
    static OldLoginActivity openPasswordLogin() {
        // The path after /activity/ is the full class name of the screen to open, and the handler
        // is expected to have finished once it has started that screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/activity/" + OldLoginActivity.class.getName()));
        URIHandler handler = Robolectric.buildActivity(URIHandler.class, link).setup().get();
        assertTrue(handler.isFinishing());
        return Robolectric.buildActivity(OldLoginActivity.class, next(handler, OldLoginActivity.class)).setup().get();
    }

    /**
     * Fills both fields and presses log in; the server answers later, so callers wait on
     * UserSession or on the toast count.
     */
    static void passwordLogIn(OldLoginActivity login, String username, String password) {
        type(login, R.id.edtUsername, username);
        type(login, R.id.edtPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void passwordLogIn() throws Exception {
        OldLoginActivity login = openPasswordLogin();

        // empty fields are refused in turn, a wrong password by the server
        login.findViewById(R.id.btnLogin).performClick();
        // With both fields blank only the mobile error appears; once a mobile is typed, the
        // password error follows, so the checks must run in this order.
        assertEquals(login.getString(R.string.profile_err_mobile_can_not_be_blank), latestMessage());
        type(login, R.id.edtUsername, "09120000002");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.profile_err_password_can_not_be_blank), latestMessage());
        // A wrong password changes nothing else that can be seen except a new toast, so the count
        // is taken first and the wait ends when it grows.
        int toasts = ShadowToast.shownToastCount();
        passwordLogIn(login, "09120000002", "wrong");
        TestHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(UserSession.isLoggedOut());

        passwordLogIn(login, "09120000002", "secret");
        TestHost.waitFor(() -> !UserSession.isLoggedOut());
        // Seed user 09120000002 gets id "2", and a successful log-in also stores a non-empty
        // ticket in the session preferences.
        assertEquals("2", UserSession.getUserId());
        assertFalse(UserSession.getPreferences().getString("ticket", "").isEmpty());
        // On success the log-in screen starts home and finishes itself.
        next(login, HomeActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void shopLinkLogsInOnlyWithATicketTheServerKnows() throws Exception {
        // A real log-in yields a ticket the server knows. The session is then cleared so that the
        // shop link alone decides whether anyone ends up logged in.
        passwordLogIn(openPasswordLogin(), "09120000002", "secret");
        TestHost.waitFor(() -> !UserSession.isLoggedOut());
        String ticket = UserSession.getPreferences().getString("ticket", "");
        UserSession.logout();
        // the book app's shop link hands on its user; a ticket the server doesn't know logs no one in
        for (String given : new String[]{"forged", ticket}) {
            // The link names an apk file on the shop port and carries the user as a single-quoted
            // JSON extra. In both rounds the handler must open content 101's page.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8642/files/samta_book__1011.apk"))
                    .putExtra("user_info", "{'user_id':'2','username':'09120000002','ticket':'" + given + "','avatar_url':''}");
            URIHandler handler = Robolectric.buildActivity(URIHandler.class, link).setup().get();
            // The handler checks the ticket with the server before finishing, so the test waits
            // for isFinishing instead of asserting at once.
            TestHost.waitFor(handler::isFinishing);
            assertEquals(101, next(handler, ShopContentDetailActivity.class).getIntExtra("contentId", 0));
            // The forged ticket must leave the session logged out, and the real one must log the
            // user in.
            assertEquals(given.equals("forged"), UserSession.isLoggedOut());
        }
        // After the loop, the session belongs to the user of the real ticket.
        assertEquals("2", UserSession.getUserId());
    }

    @Test
    public void aLoggedInUserOpeningTheLoginScreensIsSentHomeAndTheyClose() throws Exception {
        // This ticket was never issued by the server; the screens only look for an existing
        // session before sending the user home.
        UserSession.login("2", "09120000002", "ticket", "");
        // opened by the deep link, the password screen has no home below it to clear back to
        OldLoginActivity login = openPasswordLogin();
        next(login, HomeActivity.class);
        assertTrue(login.isFinishing());
        // The code log-in screen, built without an intent, must also start home and close.
        LoginActivity codeLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        next(codeLogin, HomeActivity.class);
        assertTrue(codeLogin.isFinishing());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        OldLoginActivity login = openPasswordLogin();
        login.findViewById(R.id.btnRegister).performClick();
        // The register screen is built from the intent the log-in screen started, and idle() runs
        // its posted start-up work before any field is used.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next(login, RegisterActivity.class)).setup().get();
        idle();

        // the terms must be accepted first; then an empty mobile or password is refused
        register.findViewById(R.id.btnSubmit).performClick();
        // Submitting with the terms box unchecked opens the terms dialog and sends nothing, so the
        // dialog is dismissed and the box ticked by hand.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TermsDialog);
        ShadowDialog.getLatestDialog().dismiss();
        ((CheckBox) register.findViewById(R.id.chkTermsAndConditions)).setChecked(true);
        register.findViewById(R.id.btnSubmit).performClick();
        // Each missing-field message contains the field's label, so the check matches on that
        // label instead of the whole text.
        assertTrue(latestMessage().contains(register.getString(R.string.profile_lbl_mobile)));
        type(register, R.id.edtMobile, "09120000041");
        register.findViewById(R.id.btnSubmit).performClick();
        assertTrue(latestMessage().contains(register.getString(R.string.profile_lbl_password)));

        type(register, R.id.edtEmail, "new41@example.com");
        type(register, R.id.edtPassword, "secret41");
        // a confirmation that differs is refused
        type(register, R.id.edtConfirmPassword, "secret14");
        register.findViewById(R.id.btnSubmit).performClick();
        assertEquals(register.getString(R.string.profile_err_not_match_new_passwords), latestMessage());
        type(register, R.id.edtConfirmPassword, "secret41");
        register.findViewById(R.id.btnSubmit).performClick();
        // The next screen is started only after the server accepts the registration, hence the
        // wait before next() checks it.
        TestHost.waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        next(register, LoginActivity.class);

        // the new account logs in with its password; registering it again is refused
        passwordLogIn(login, "09120000041", "secret41");
        // The earlier log-in screen is still alive and is reused to log in the new account.
        TestHost.waitFor(() -> !UserSession.isLoggedOut());
        UserSession.logout();
        // The latest dialog is captured before the repeat submit so the wait can tell the
        // refusal's new dialog from an older one. Logging out first makes the repeat a plain
        // registration attempt.
        MessageDialog before = latestMessageDialog();
        register.findViewById(R.id.btnSubmit).performClick();
        TestHost.waitFor(() -> latestMessageDialog() != before);
        assertNotNull(latestMessage());
    }

    @Test
    public void forgotAndResetPassword() throws Exception {
        // an account of this test's own, so the seed users keep their passwords
        JSONObject account = new JSONObject().put("username", "09120000051").put("password", "old-secret");
        // A one-element array lets the anonymous listener set a flag that the waiting lambda
        // reads.
        boolean[] made = new boolean[1];
        // The account is created through ApiClient.post on the path a_2.x builds from "1" and
        // "register"; any failed request fails the test from inside the listener.
        ApiClient.post(null, android.support.v4.media.a_2.x("1", "register"), account, null, new ApiResponseListener() {
            public void requestCompleted(JSONObject response) {
                made[0] = true;
            }

            public void requestFailed(int code, String message) {
                throw new AssertionError(message);
            }
        });
        TestHost.waitFor(() -> made[0]);

        OldLoginActivity login = openPasswordLogin();
        login.findViewById(R.id.btnForgotPass).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, next(login, ForgotPasswordActivity.class)).setup().get();
        idle();

        forgot.findViewById(R.id.btnSend).performClick();
        assertTrue(latestMessage().contains(forgot.getString(R.string.profile_lbl_mobile)));
        // an unknown user is refused by the server, and the code step does not come
        type(forgot, R.id.edtUsername, "09129999999");
        forgot.findViewById(R.id.btnSend).performClick();
        // An unknown mobile brings the server's refusal as a toast, matched by its exact text, and
        // no code fragment is added.
        TestHost.waitFor(() -> "این کاربر پیدا نشد.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(forgot.getSupportFragmentManager().findFragmentByTag("forgot_pass_code_fragment"));
        type(forgot, R.id.edtUsername, "09120000051");
        forgot.findViewById(R.id.btnSend).performClick();
        // A known mobile makes the screen add the code step under the tag
        // forgot_pass_code_fragment; idle() then lets that fragment create its views.
        TestHost.waitFor(() -> forgot.getSupportFragmentManager().findFragmentByTag("forgot_pass_code_fragment") != null);
        idle();
        ForgotPassCodeFragment codeStep = (ForgotPassCodeFragment) forgot.getSupportFragmentManager().findFragmentByTag("forgot_pass_code_fragment");
        // an empty code is refused before the next step
        forgot.findViewById(R.id.btnSend).performClick();
        // With the code step showing, the same send button checks the code field, and no next
        // screen starts while that field is empty.
        assertTrue(latestMessage().contains(forgot.getString(R.string.profile_lbl_code_reset_password)));
        assertNull(shadowOf(forgot).peekNextStartedActivity());
        // ShopServer.loginCode gives the code the server holds for that mobile, so the right code
        // is typed.
        codeStep.codeField.setText(ShopServer.loginCode("09120000051"));
        forgot.findViewById(R.id.btnSend).performClick();
        ResetForgotPasswordActivity reset = Robolectric.buildActivity(ResetForgotPasswordActivity.class, next(forgot, ResetForgotPasswordActivity.class)).setup().get();

        // too short, then not matching, are refused
        type(reset, R.id.edtNewPassword, "12345");
        reset.findViewById(R.id.btnSend).performClick();
        // A five-character password is refused while the six-character "secret" passes. After that
        // the two fields must match exactly, letter case included.
        assertEquals(reset.getString(R.string.profile_err_password_invalid), latestMessage());
        type(reset, R.id.edtNewPassword, "secret");
        type(reset, R.id.edtConfirmNewPassword, "secreT");
        reset.findViewById(R.id.btnSend).performClick();
        assertEquals(reset.getString(R.string.profile_err_not_match_new_passwords), latestMessage());
        type(reset, R.id.edtConfirmNewPassword, "secret");
        reset.findViewById(R.id.btnSend).performClick();
        // The dialog is captured after the click. That still works because the success dialog
        // appears only once the server's answer is run on the looper inside the wait.
        MessageDialog before = latestMessageDialog();
        TestHost.waitFor(() -> latestMessageDialog() != before);
        // Confirming the success dialog leads to the code log-in screen.
        latestMessageDialog().positiveButton.performClick();
        idle();
        next(reset, LoginActivity.class);

        // The old password must now fail, which shows only as a new toast, and the new password
        // must log in.
        int toasts = ShadowToast.shownToastCount();
        passwordLogIn(login, "09120000051", "old-secret");
        TestHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(UserSession.isLoggedOut());
        passwordLogIn(login, "09120000051", "secret");
        TestHost.waitFor(() -> !UserSession.isLoggedOut());

        // turned while open, the forgot-password screen keeps its one form
        ForgotPasswordActivity turned = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().recreate().get();
        // recreate() destroys and rebuilds the activity as a rotation would; exactly one fragment
        // afterwards shows that the restored form is not joined by a second copy.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void logOutFromHomeAndOnUnauthorized() throws Exception {
        // a real session, through the app's client and UserSession as the log-in screens do
        JSONObject[] answer = new JSONObject[1];
        // The server's data object supplies user_id, ticket and avatar_url, which are stored the
        // way the log-in screens store them.
        ApiClient.post(null, android.support.v4.media.a_2.x("1", "login"), new JSONObject().put("username", "09120000002").put("password", "secret"), null,
                new ApiResponseListener() {
                    public void requestCompleted(JSONObject response) {
                        answer[0] = response;
                    }

                    public void requestFailed(int code, String message) {
                        throw new AssertionError(message);
                    }
                });
        TestHost.waitFor(() -> answer[0] != null);
        JSONObject data = answer[0].getJSONObject("data");
        UserSession.login(data.getString("user_id"), "09120000002", data.getString("ticket"), data.getString("avatar_url"));

        HomeActivity home = LoginTest.startHome();
        home.findViewById(R.id.btnLogout).performClick();
        // Log out asks for confirmation first; cancel closes the dialog and keeps the session.
        LogoutDialog dialog = (LogoutDialog) ShadowDialog.getLatestDialog();
        dialog.cancelButton.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(UserSession.isLoggedOut());
        home.findViewById(R.id.btnLogout).performClick();
        ((LogoutDialog) ShadowDialog.getLatestDialog()).logoutButton.performClick();
        assertTrue(UserSession.isLoggedOut());
        // After confirming, the session is reset to user "0" and the stored ticket to the empty
        // string, which the "x" default would otherwise show.
        assertEquals("0", UserSession.getUserId());
        assertEquals("", UserSession.getPreferences().getString("ticket", "x"));

        // a ticket the server no longer knows: the first 401 logs out and the list asks to log in
        UserSession.login(data.getString("user_id"), "09120000002", "stale-ticket", "");
        CloudLibraryActivity cloud = Robolectric.buildActivity(CloudLibraryActivity.class).setup().get();
        // The log-out happens when the 401 arrives, and the log-in screen is started after that,
        // so the two waits run in this order.
        TestHost.waitFor(() -> UserSession.isLoggedOut());
        TestHost.waitFor(() -> shadowOf(cloud).peekNextStartedActivity() != null);
        next(cloud, LoginActivity.class);
    }
}
