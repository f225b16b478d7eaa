/*
 * Carries an error report tied to the current session's user and serializes it as JSON. create
 * appends the stack frames to the message, and writeJson emits the user id under the "userName"
 * key.
 */
package com.taldedor.player.data_access.structure;

import com.taldedor.player.utils.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class Error {
    private String userId;
    private String category;
    private String message;

    public Error(String userId, String category, String message) {
        this.userId = userId;
        this.category = category;
        this.message = message;
    }

    /**
     * A null stackTrace keeps the message unchanged. Otherwise "boom" with two frames becomes
     * "boom\n" followed by each frame and " \n ".
     */
    public static Error create(String category, String message, StackTraceElement[] stackTrace) {
        String userId = UserSession.getUserId();
        if (stackTrace != null) {
            StringBuilder tmp = new StringBuilder();
            for (StackTraceElement s : stackTrace) {
                tmp.append(s.toString()).append(" \n ");
            }
            message += "\n" + tmp;
        }
        return new Error(userId, category, message);
    }

    public String getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }

    public String getUserId() {
        return userId;
    }

    public JSONObject writeJson() throws JSONException {
        JSONObject j = new JSONObject();
        j.put("userName", userId);
        j.put("category", category);
        j.put("message", message);
        return j;
    }
}
