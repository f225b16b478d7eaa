/*
 * Handles the buttons of a MessageDialog shown by LoginCodeFragment, with type choosing the
 * action. Every branch dismisses the dialog first, then either asks for a fresh code or retries.
 */
package com.taldedor.player.activity.fragment;

import android.view.View;

import app.dialog.MessageDialog;
import app.net.ApiRequests;

import java.util.regex.Pattern;

public final class LoginCodeDialogClickListener implements View.OnClickListener {

    public final LoginCodeFragment fragment;

    public final MessageDialog dialog;

    public final int type;

    public LoginCodeDialogClickListener(LoginCodeFragment loginCodeFragment, MessageDialog messageDialog, int i) {
        this.type = i;
        this.fragment = loginCodeFragment;
        this.dialog = messageDialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        MessageDialog messageDialog = this.dialog;
        LoginCodeFragment loginCodeFragment = this.fragment;
        switch (i) {
            case 0:
                Pattern pattern = LoginCodeFragment.digitPattern;
                messageDialog.dismiss();
                // Type 0 resends the code through ApiRequests with request kind 1 when the
                // fragment sends by mobile, and kind 4 otherwise. Both report to
                // LoginCodeRequestCallback, which restarts the countdown on success.
                if (loginCodeFragment.sendByMobile) {
                    ApiRequests.sendCodeRequest(loginCodeFragment.activity, loginCodeFragment.mobileNumber, 1, new LoginCodeRequestCallback(loginCodeFragment));
                    break;
                } else {
                    ApiRequests.sendCodeRequest(loginCodeFragment.activity, loginCodeFragment.mobileNumber, 4, new LoginCodeRequestCallback(loginCodeFragment));
                    break;
                }
            case 1:
                Pattern pattern2 = LoginCodeFragment.digitPattern;
                messageDialog.dismiss();
                // Type 1 uses request kind 2 and reports to RequestHandler mode 3 instead.
                ApiRequests.sendCodeRequest(loginCodeFragment.activity, loginCodeFragment.mobileNumber, 2, new RequestHandler(loginCodeFragment, 3));
                break;
            default:
                Pattern pattern3 = LoginCodeFragment.digitPattern;
                messageDialog.dismiss();
                // Any other type runs retryTask directly on the click's thread rather than posting
                // it.
                loginCodeFragment.retryTask.run();
                break;
        }
    }
}
