/*
 * Runs one of two login-code steps for a LoginCodeUserSendFragment, chosen by type. Type 0 sends
 * one login poll for the fragment's user name and viewer id. Any other type tells the user the
 * server never received the activation code and enables the submit button again. PendingTask posts
 * the type 0 task every three seconds and posts the other task once polling ends.
 */
package com.taldedor.player.activity.fragment;

import android.net.Uri;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public final class ActivationCodeTimeoutTask implements Runnable {

    public final int type;

    public final LoginCodeUserSendFragment fragment;

    public ActivationCodeTimeoutTask(LoginCodeUserSendFragment loginCodeUserSendFragment, int i) {
        this.type = i;
        this.fragment = loginCodeUserSendFragment;
    }

    @Override
    public final void run() {
        int i = this.type;
        LoginCodeUserSendFragment loginCodeUserSendFragment = this.fragment;
        switch (i) {
            case 0:
                // The sending flag skips this poll while an earlier one is still marked in flight.
                // It is set before the request is made, so repeated posts do not stack requests.
                if (!loginCodeUserSendFragment.sending) {
                    String userName = loginCodeUserSendFragment.userName;
                    loginCodeUserSendFragment.sending = true;
                    RequestHandler requestHandler = new RequestHandler(loginCodeUserSendFragment, 4);
                    ArrayList params = android.support.v4.media.a_2.w("2");
                    StringBuilder url = android.support.v4.media.a_2.v("login?username=", Uri.encode(userName), "&viewer_id=");
                    url.append(AppSettings.getInstance().getViewerId());
                    params.add(url.toString());
                    ApiClient.get(null, params, requestHandler);
                }
                break;
            default:
                PlayerApp.showConfirmDialog(loginCodeUserSendFragment.activity, "", PlayerApp.context.getString(R.string.profile_msg_mobile_activation_code_not_received_on_server));
                loginCodeUserSendFragment.submitButton.setEnabled(true);
                break;
        }
    }
}
