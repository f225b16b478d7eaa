package com.taldedor.player.activity;

import android.content.Intent;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiResponseListener;

/**
 * Answer of the password login (1/login) of OldLoginActivity: data {user_id, ticket, avatar_url}
 * (an object or a JSON string, as in the code login) starts the session for the username typed,
 * the message is shown and Home opens; a failure shows the server's message.
 */
public final class LoginCallback implements ApiResponseListener {
    public final OldLoginActivity activity;

    public LoginCallback(OldLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void requestCompleted(JSONObject response) {
        try {
            JSONObject data = new JSONObject(response.getString("data"));
            UserSession.login(data.getString("user_id"), activity.usernameField.getText().toString(), data.getString("ticket"), data.optString("avatar_url"));
            PlayerApp.showToast(1, response.optString("msg"));
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } catch (JSONException e) {
            PlayerApp.showToast(0, e.getMessage());
        }
    }

    @Override
    public void requestFailed(int code, String message) {
        PlayerApp.showToast(0, message);
    }
}
