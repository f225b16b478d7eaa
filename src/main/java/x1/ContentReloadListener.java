package x1;

import app.net.ApiResponseListener;
import app.net.LoadCallback;

import com.taldedor.player.AppSettings;
import com.taldedor.player.data_access.structure.Content;
import com.taldedor.player.data_access.structure.ShopContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener roles chosen by kind. Kind 8: the logged-out second request for a content; its answer
 * replaces the first one when it parses, and the owner's LoadCallback gets the result.
 */
public class ContentReloadListener implements ApiResponseListener {
    private final int kind;
    private final Object owner;
    private final Object content;

    public ContentReloadListener(int kind, Object owner, Object content) {
        this.kind = kind;
        this.owner = owner;
        this.content = content;
    }

    @Override
    public void requestCompleted(JSONObject response) {
        switch (kind) {
            case 8:
                LoadCallback callback = (LoadCallback) ((AppSettings) owner).context;
                Content result = (Content) content;
                try {
                    Content update = ShopContent.parse(response.getJSONObject("data"));
                    if (update != null)
                        result = update;
                } catch (JSONException ignored) {
                    // the first answer stands
                }
                callback.onSuccess(result);
                break;
        }
    }

    @Override
    public void requestFailed(int code, String message) {
        switch (kind) {
            case 8:
                ((LoadCallback) ((AppSettings) owner).context).onError(message);
                break;
        }
    }
}
