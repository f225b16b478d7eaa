/*
 * Checks a new password for a reset code that arrives in the reset_pass_code intent extra, then
 * PUTs reset_code, new_password and viewer_id through ApiClient behind a wait dialog. The activity
 * receives the reply itself: a failure shows the server message in a toast, and a success shows
 * the msg field in a dialog whose dismissal opens LoginActivity with CLEAR_TOP. Cancel just
 * finishes the screen.
 */
package com.taldedor.player.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;

import app.net.ApiResponseListener;
import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own ApiResponseListener, so the result of the password PUT arrives in
 * requestFailed and requestCompleted below.
 */
public class ResetForgotPasswordActivity extends AvaaActivity implements ApiResponseListener {
    /**
     * Read once in onCreate from the reset_pass_code extra; an empty code is rejected in onClick
     * before any request is sent.
     */
    private String resetCode;
    private TextView messageView;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private Button sendButton;
    private Button cancelButton;

    @Override
    public void requestFailed(int code, String errorMsg) {
        PlayerApp.showToast(0, errorMsg);
    }

    @Override
    public void requestCompleted(JSONObject response) {
        try {
            // Login opens only when the user dismisses the dialog, not as soon as the reply
            // arrives; a reply without msg makes getString throw, and no dialog appears.
            PlayerApp.showConfirmDialog(this, "", response.getString("msg"))
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent i = new Intent(ResetForgotPasswordActivity.this, LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    });
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {

            String newPassword = newPasswordField.getText().toString();
            String confirmPassword = confirmPasswordField.getText().toString();

            // Checks run in order and stop at the first failure: code present, new password
            // present, at least 6 characters, then equal to the confirmation. For example, a
            // 5-character password that matches its confirmation is still rejected by the length
            // check.
            if (resetCode.equals("")) {
                PlayerApp.showConfirmDialog(this, "", StringUtils.formatPairs(getString(R.string.public_err_field_required), "field", getString(R.string.profile_lbl_code_reset_password)));
            } else if (newPassword.equals("")) {
                PlayerApp.showConfirmDialog(this, "", StringUtils.formatPairs(getString(R.string.public_err_field_required), "field", getString(R.string.profile_lbl_new_password)));
            } else if (newPassword.length() < 6) {
                PlayerApp.showConfirmDialog(this, "", getString(R.string.profile_err_password_invalid));
            } else if (newPassword.compareTo(confirmPassword) != 0) {
                PlayerApp.showConfirmDialog(this, "", getString(R.string.profile_err_not_match_new_passwords));
            } else {
                String resetCode = this.resetCode;

                ArrayList<String> arg = android.support.v4.media.a_2.x("1", "forgot_password");

                try {
                    JSONObject params = new JSONObject();
                    params.put("reset_code", resetCode);
                    params.put("new_password", newPassword);
                    params.put("viewer_id", AppSettings.getInstance().getViewerId());

                    // Passing this as the listener routes the reply to requestCompleted or
                    // requestFailed above.
                    ApiClient.put(PlayerApp.createWaitDialog(this), arg, params, null, this);
                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                }
            }
            // The keyboard is hidden after send whether the checks passed or not.
            PlayerApp.hideKeyboard(this);
        } else if (v == cancelButton) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature is requested before setContentView, which Android requires for window
        // features.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.Dialog);
        setContentView(R.layout.act_reset_forgot_password);

        messageView = findViewById(R.id.txtMessage);

        String msg = getString(R.string.profile_lbl_use_code_reset_password);

        messageView.setText(msg);

        newPasswordField = findViewById(R.id.edtNewPassword);
        confirmPasswordField = findViewById(R.id.edtConfirmNewPassword);
        sendButton = findViewById(R.id.btnSend);
        cancelButton = findViewById(R.id.btnCancel);

        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        resetCode = getIntent().getStringExtra("reset_pass_code");
    }
}
