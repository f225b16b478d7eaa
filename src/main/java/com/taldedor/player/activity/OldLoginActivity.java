/*
 * Shows a username-and-password login form on act_login, with buttons that open the
 * forgot-password and registration screens, and a help overlay that the back key closes first.
 * onClick checks the two fields, then posts viewer_id, username and password through ApiClient
 * behind a wait dialog and hands the reply to a LoginCallback built on this activity. onResume
 * sends the user to HomeActivity and finishes this screen whenever UserSession says they are not
 * logged out, so coming back here after a successful login leaves the screen.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.ui.HelpDialog;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.UserSession;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents login screen of application.
 */
public class OldLoginActivity extends AvaaActivity {
    EditText usernameField;
    private EditText passwordField;
    private Button loginButton;
    private Button registerButton;
    private Button forgotPasswordButton;
    /**
     * Help overlay created and shown in onCreate; onBackPressed reads its child count to decide
     * whether back hides it or leaves the activity.
     */
    private HelpDialog helpDialog;

    @Override
    public void onBackPressed() {
        boolean show_dialog = false;
        // More than one child means the help content is up, so back hides it; with one child or
        // none, back falls through to the normal activity behavior.
        if (helpDialog.getChildCount() > 1) {
            show_dialog = true;
        }
        if (show_dialog) {
            helpDialog.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // Both fields are read on every click, including the forgot-password and register buttons,
        // where the values go unused.
        String txtUsername = usernameField.getText().toString();
        String txtPassword = passwordField.getText().toString();

        if (v == loginButton) {
            // matches("") is true only for an empty string, so a username of spaces passes; the
            // mobile check runs before the password check, so only one error dialog shows at a
            // time.
            if (txtUsername.matches("")) {
                PlayerApp.showConfirmDialog(this, "", getString(R.string.profile_err_mobile_can_not_be_blank));
            } else if (txtPassword.matches("")) {
                PlayerApp.showConfirmDialog(this, "", getString(R.string.profile_err_password_can_not_be_blank));
            } else {
                LoginCallback cb = new LoginCallback(this);
                ArrayList<String> arg = android.support.v4.media.a_2.x("1", "login");

                JSONObject params = new JSONObject();
                try {
                    params.put("viewer_id", AppSettings.getInstance().getViewerId());
                    params.put("username", txtUsername);
                    params.put("password", txtPassword);

                    // The reply goes to cb, not to this activity, and the request runs behind the
                    // dialog from createWaitDialog.
                    ApiClient.post(PlayerApp.createWaitDialog(this), arg, params, null, cb);
                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                }
            }
        } else if (v == forgotPasswordButton) {
            startActivity(new Intent(OldLoginActivity.this, ForgotPasswordActivity.class));
        } else if (v == registerButton) {
            startActivity(new Intent(OldLoginActivity.this, RegisterActivity.class));
        }
        // Runs after every click, including one that only showed a validation dialog.
        PlayerApp.hideKeyboard(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_login);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        usernameField = findViewById(R.id.edtUsername);
        passwordField = findViewById(R.id.edtPassword);
        loginButton = findViewById(R.id.btnLogin);
        registerButton = findViewById(R.id.btnRegister);
        forgotPasswordButton = findViewById(R.id.btnForgotPass);
        // act_login keeps these fields hidden for the code login of LoginActivity; this screen shows them.
        ((View) usernameField.getParent()).setVisibility(View.VISIBLE);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);

        PersianUtils.applyFontToActivity(this, "IRANSansMobile.ttf");

        helpDialog = new HelpDialog(OldLoginActivity.this);
        helpDialog.setHelpText(this.getString(R.string.profile_hlp_login_layout));
        helpDialog.show(false);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the opposite slide animations to those set in onCreate, for the transition away
        // from this screen.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, not only on first start, so returning here after login
        // redirects at once; CLEAR_TOP removes activities above an existing HomeActivity in the
        // task.
        if (!UserSession.isLoggedOut()) {
            Intent i = new Intent(OldLoginActivity.this, HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

}
