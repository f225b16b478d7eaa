package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.activity.PaymentGatewayActivity;
import com.taldedor.player.activity.ShopContentDetailActivity;
import com.taldedor.player.data_access.structure.LocalProduct;

import java.util.ArrayList;

import billing.BillingServiceConnection;
import billing.IabResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.db.LocalProductDao;
import app.net.ApiResponseListener;

/**
 * Answer of "abn_product_id": stores the product id (and the format and content ids when sent) of
 * the local product found by its abn, then hands the response on to handler.
 */
public class BillingReadyCallback implements ApiResponseListener, BillingServiceConnection.Listener {
    public final Object target;
    public final Object action;
    public final Object argument;
    /** 0: the abn answer above; 3 and 4: see their constructors. */
    public final int kind;

    public BillingReadyCallback(LocalProductDao dao, ApiResponseListener handler, LocalProduct product) {
        this.target = dao;
        this.action = handler;
        this.argument = product;
        this.kind = 0;
    }

    /**
     * Kind 3: told when the billing helper of a PaymentGatewayActivity is set up; action then runs.
     * A failed setup drops the helper first, so action runs without billing.
     */
    public BillingReadyCallback(PaymentGatewayActivity activity, Runnable action, int kind) {
        this.target = activity;
        this.action = action;
        this.argument = null;
        this.kind = kind;
    }

    /**
     * Kind 4: the answer of the "same people" band of a content page, shown in list; an empty or
     * failed answer hides the band.
     */
    public BillingReadyCallback(ShopContentDetailActivity activity, RecyclerView list, int kind) {
        this.target = activity;
        this.action = null;
        this.argument = list;
        this.kind = kind;
    }

    @Override
    public void onSetupFinished(IabResult result) {
        PaymentGatewayActivity activity = (PaymentGatewayActivity) target;
        if (result.code != 0)
            activity.iabHelper = null;
        ((Runnable) action).run();
    }

    @Override
    public void requestCompleted(JSONObject response) {
        if (kind == 4) {
            ShopContentDetailActivity activity = (ShopContentDetailActivity) target;
            try {
                ArrayList items = AppDatabase.parseItems(response.getJSONArray("data"));
                if (items.isEmpty())
                    activity.personItems.setVisibility(View.GONE);
                else
                    activity.setupRecycler((RecyclerView) argument, items, activity);
            } catch (JSONException e) {
                activity.personItems.setVisibility(View.GONE);
            }
            return;
        }
        ApiResponseListener handler = (ApiResponseListener) action;
        LocalProduct product = (LocalProduct) argument;
        try {
            Object data = response.get("data");
            JSONObject item = null;
            if (data instanceof JSONArray) {
                JSONArray array = (JSONArray) data;
                for (int i = 0; i < array.length() && item == null; i++) {
                    JSONObject entry = array.getJSONObject(i);
                    if (!entry.has("abn") || entry.getLong("abn") == product.getAbn())
                        item = entry;
                }
            } else if (data instanceof JSONObject) {
                item = (JSONObject) data;
            }
            if (item == null || item.getLong("product_id") <= 0) {
                if (handler != null)
                    handler.requestFailed(404, "");
                return;
            }
            product.setProductId(item.getLong("product_id"));
            if (item.has("format_id"))
                product.setFormatId(item.getInt("format_id"));
            if (item.has("content_id"))
                product.setContentId(item.getInt("content_id"));
            LocalProductDao.updateProductByAbn(product);
        } catch (JSONException e) {
            e.printStackTrace();
            if (handler != null)
                handler.requestFailed(0, e.getMessage());
            return;
        }
        if (handler != null)
            handler.requestCompleted(response);
    }

    @Override
    public void requestFailed(int code, String message) {
        if (kind == 4) {
            ((ShopContentDetailActivity) target).personItems.setVisibility(View.GONE);
            return;
        }
        ApiResponseListener handler = (ApiResponseListener) action;
        if (handler != null)
            handler.requestFailed(code, message);
    }
}
