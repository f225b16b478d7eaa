package sync;

import com.taldedor.player.ApiClient;
import com.taldedor.player.data_access.structure.Annotate;
import com.taldedor.player.data_access.structure.Bookmark;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.StartStopListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.data.db.UserDataStore;
import app.listener.StatusListener;
import app.net.ApiResponseListener;

/**
 * Sends a local product's reading data to the server: its last read page, its bookmarks and its
 * annotations (highlights and notes, deleted ones included so the server drops them too), each
 * as a cloud-sync record (CloudData). The server's message, or its error, goes to listener.
 */
public final class ProductSyncRequest implements ApiResponseListener {
    public final LocalProduct product;
    public final StatusListener listener;

    public ProductSyncRequest(LocalProduct product, StatusListener listener) {
        this.product = product;
        this.listener = listener;
    }

    /** POSTs {product_id, data: [record, ...]} to 2/cloud_data; host shows the wait state. */
    public final void send(StartStopListener host) {
        try {
            JSONArray records = new JSONArray();
            records.put(product.writeJson());
            ArrayList bookmarks = UserDataStore.getBookmarksForProduct(product.getProductId());
            for (Object bookmark : bookmarks)
                records.put(((Bookmark) bookmark).writeJson());
            ArrayList annotations = UserDataStore.getAnnotations(product.getProductId(), -1, true);
            for (Object annotate : annotations)
                records.put(((Annotate) annotate).writeJson());
            JSONObject body = new JSONObject();
            body.put("product_id", product.getProductId());
            body.put("data", records);
            ArrayList<String> segments = new ArrayList<>();
            segments.add("2");
            segments.add("cloud_data");
            ApiClient.post(host, segments, body, null, this);
        } catch (JSONException e) {
            listener.onError(0, e.getMessage());
        }
    }

    @Override
    public final void requestCompleted(JSONObject response) {
        listener.onMessage(response.optString("msg"));
    }

    @Override
    public final void requestFailed(int code, String message) {
        listener.onError(code, message);
    }
}
