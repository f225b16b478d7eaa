/*
 * Callback for an API call: parsed JSON on success, or an error code and message.
 */
package app.net;

import org.json.JSONObject;

public interface ApiResponseListener {
    void requestCompleted(JSONObject response);

    void requestFailed(int code, String message);
}
