package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.activity.ShopDetailClickListener;

import com.taldedor.player.activity.fragment.ShopFragment;
import com.taldedor.player.data_access.structure.ShopLayout;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.UserSession;

import java.util.ArrayList;

import ir.ac.samt.bookreader.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.ApiResponseListener;

/**
 * Response listener of several shop requests, picked by kind. Kind 5: the shop page of a
 * ShopFragment (owner), whose root view is data. Kind 4: the similar band of a content page.
 */
public class ApiErrorListener implements ApiResponseListener, StartStopListener {
    public final int kind;
    public final Object owner;
    public final Object data;

    /** Kind 7: a pair read from a book's metadata (key and value, or a person's two names). */
    public Object first;
    public Object second;

    public ApiErrorListener(int kind, Object owner, Object data) {
        this.kind = kind;
        this.owner = owner;
        this.data = data;
    }

    public ApiErrorListener(int kind) {
        this(kind, null, null);
    }

    /**
     * Kind -1: a StartStopListener for ShopUtils.openLink. The clicked view (owner) is disabled
     * while the link's content loads, so a second tap does not open it twice.
     */
    public ApiErrorListener(View view) {
        this(-1, view, null);
    }

    @Override
    public void start() {
        if (kind == -1)
            ((View) owner).setEnabled(false);
    }

    @Override
    public void stop() {
        if (kind == -1)
            ((View) owner).setEnabled(true);
    }

    /** Kind 7 reads as its two parts joined by a space; an empty pair reads as "". */
    @Override
    public String toString() {
        if (kind != 7)
            return super.toString();
        String a = first == null ? "" : first.toString();
        String b = second == null ? "" : second.toString();
        return (a + " " + b).trim();
    }

    @Override
    public void requestCompleted(JSONObject response) {
        switch (kind) {
            case 5: {
                ShopFragment fragment = (ShopFragment) owner;
                // The next pull-to-refresh loads the page again.
                fragment.pendingLoad = true;
                try {
                    // data.layout[0] is the page {title, layout: [band, ...]}; data.filters and
                    // data.orders are the search filters and sort orders the search page offers,
                    // and data.search_params the query the shop adds to every search.
                    JSONObject result = response.getJSONObject("data");
                    JSONObject page = result.getJSONArray("layout").getJSONObject(0);
                    fragment.shopLayout = new ShopLayout(page.optString("title"), page.optJSONArray("layout"));
                    fragment.bands = fragment.shopLayout.getBands();
                    fragment.shopId = result.optString("search_params");
                    JSONArray filters = result.optJSONArray("filters");
                    fragment.searchQuery = filters == null ? "" : filters.toString();
                    JSONArray orders = result.optJSONArray("orders");
                    fragment.subtitle = orders == null ? "" : orders.toString();
                    // Logged-out visitors get the login button.
                    fragment.loginButton.setVisibility(UserSession.isLoggedOut() ? View.VISIBLE : View.GONE);
                    ShopFragment.bindBands(fragment, (View) data);
                } catch (JSONException e) {
                    fragment.errorLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 4: {
                // The similar-items band of a content page (owner); data is the band's list. An
                // empty answer hides the band.
                ShopContentDetailActivity activity = (ShopContentDetailActivity) owner;
                try {
                    ArrayList items = AppDatabase.parseItems(response.getJSONArray("data"));
                    if (items.isEmpty()) {
                        activity.similarItems.setVisibility(View.GONE);
                        return;
                    }
                    activity.similarTitle.setText(activity.similarTitleRes);
                    activity.similarItems.findViewById(R.id.lytHeaderContents).setOnClickListener(new ShopDetailClickListener(activity, 1));
                    activity.setupRecycler((RecyclerView) data, items, activity);
                } catch (JSONException e) {
                    activity.similarItems.setVisibility(View.GONE);
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void requestFailed(int code, String message) {
        switch (kind) {
            case 5: {
                ShopFragment fragment = (ShopFragment) owner;
                fragment.pendingLoad = true;
                fragment.errorLayout.setVisibility(View.VISIBLE);
                return;
            }
            case 4:
                ((ShopContentDetailActivity) owner).similarItems.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }
}
