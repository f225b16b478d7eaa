/*
 * Receives the result of a login-code request for LoginCodeFragment. On success it disables the
 * request-new-code button, hides the problem text and starts the countdown; on failure it toasts
 * the server message.
 */
package com.taldedor.player.activity.fragment;

import android.view.View;
import com.taldedor.player.PlayerApp;

import app.net.ApiResponseListener;

import org.json.JSONObject;

public final class LoginCodeRequestCallback implements ApiResponseListener {

    public final LoginCodeFragment fragment;

    public LoginCodeRequestCallback(LoginCodeFragment loginCodeFragment) {
        this.fragment = loginCodeFragment;
    }

    public void applyCodeHint(String str) {
        LoginCodeFragment loginCodeFragment = this.fragment;
        if (loginCodeFragment.codeInput != null) {
            // The code starts two characters after the first colon of the message
            String code = str.substring(str.indexOf(":") + 2, str.indexOf(":") + 2 + loginCodeFragment.codeLength);
            loginCodeFragment.codeInput.setText(code);
        }
    }

    @Override
    public void requestCompleted(JSONObject jSONObject) {
        LoginCodeFragment loginCodeFragment = this.fragment;
        loginCodeFragment.requestNewCodeButton.setEnabled(false);
        loginCodeFragment.problemText.setVisibility(View.GONE);
        // countdown is static, so one timer is shared by all LoginCodeFragment instances.
        LoginCodeFragment.countdown.start();
    }

    @Override
    public void requestFailed(int i, String str) {
        PlayerApp.showToast(0, str);
    }
}
