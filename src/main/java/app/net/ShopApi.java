/*
 * Builds the shop backend's REST calls and passes them to ApiClient. Each static method assembles
 * path segments plus either a query string (get, delete) or a JSONObject body (post, put) from its
 * arguments, and hands the caller's listener to ApiClient. Most methods read the current shop id
 * from AppSettings on every call. Most paged lists use 20 items per page, so skip = page * 20.
 * loadProductContent sits on top: it answers from the shared contentCache when it can, and
 * otherwise falls back to requestContent or requestProduct depending on which id the product
 * carries.
 */
package app.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import androidx.core.view.OwnerlessCallback;

import cache.DrawableLruCache;

import app.callbacks.FloatingConfig;
import app.callbacks.ListenerWrapper;
import app.update.AppUpdater;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.ShopListActivity;
import com.taldedor.player.activity.BasketRequestCallback2;
import com.taldedor.player.activity.BasketRequestCallback;
import com.taldedor.player.activity.fragment.UploadStatusListener;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.ShopContent;
import com.taldedor.player.utils.StartStopListener;
import com.taldedor.player.utils.StringUtils;

import ir.ac.samt.bookreader.R;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;


import org.json.JSONException;
import org.json.JSONObject;


public abstract class ShopApi extends AppUpdater {
    /**
     * Keyed by a product's content id; among these methods only loadProductContent reads it,
     * casting hits to ShopContent. 30 is the size passed to the cache.
     */
    public static final DrawableLruCache contentCache = new DrawableLruCache(30);

    public static void addProductToBasket(StartStopListener cancellableView, long basketId, long productId, String referrer, ApiResponseListener listener) {
        ArrayList<String> parse = android.support.v4.media.a_2.x("2", "basket");
        try {
            JSONObject params = new JSONObject();
            // A basket id is sent only when positive; with 0 or less the body holds just shop_id
            // and product_id.
            if (basketId > 0) {
                params.put("id", basketId);
            }
            params.put("shop_id", AppSettings.getInstance().getShopId());
            params.put("product_id", productId);
            HashMap<String, String> headers = new HashMap<>();
            // The referrer travels as an HTTP header, not in the JSON body.
            headers.put("referrer", referrer);
            ApiClient.post(cancellableView, parse, params, headers, listener);
        } catch (JSONException ex) {
            ex.getMessage();
            ex.fillInStackTrace();
            Handler unused = PlayerApp.mainHandler;
        }
    }

    public static void requestProduct(ListenerWrapper listenerWrapper, long productId, ApiResponseListener listener) {
        String shopId = AppSettings.getInstance().getShopId();
        ArrayList api = android.support.v4.media.a_2.w("1");
        // Example: productId 42 gives "product?id=42&shop_id=" followed by the shop id.
        String api2 = new StringBuilder().append("product?id=").append(productId).append("&shop_id=").append(shopId).toString();
        api.add(api2);
        ApiClient.get(listenerWrapper, api, listener);
    }

    public static void requestSell(BasketRequestCallback2 basketRequestCallback2, long basketId, BasketRequestCallback basketRequestCallback) {
        ArrayList<String> api = android.support.v4.media.a_2.x("1", "sell");
        try {
            JSONObject params = new JSONObject();
            params.put("shop_id", AppSettings.getInstance().getShopId());
            // basketId becomes sell_group_id and is sent only when positive.
            if (basketId > 0) {
                params.put("sell_group_id", basketId);
            }
            ApiClient.post(basketRequestCallback2, api, params, null, basketRequestCallback);
        } catch (JSONException ex) {
            ex.getMessage();
            ex.fillInStackTrace();
            Handler unused = PlayerApp.mainHandler;
        }
    }

    public static void requestBasket(BasketRequestCallback2 basketRequestCallback2, long basketId, ApiResponseListener apiResponseListener) {
        String value = AppSettings.getInstance().getShopId();
        ArrayList<String> arrayList = android.support.v4.media.a_2.w("3");
        // basketId picks the query. A negative id asks for count=true only, and 0 asks for
        // transport methods and errors without an id. A positive id adds id first; for example, 7
        // with shop id S yields "basket?shop_id=S&id=7&transport_methods=1&include_errors=1".
        if (basketId < 0) {
            value = value + "&count=true";
        } else if (basketId == 0) {
            value = value + "&transport_methods=1&include_errors=1";
        } else {
            value = value + "&id=" + basketId + "&transport_methods=1&include_errors=1";
        }
        arrayList.add("basket?shop_id=" + value);
        ApiClient.get(basketRequestCallback2, arrayList, apiResponseListener);
    }

    public static void requestContentGroup(int page, StartStopListener cancellableView, String groupId, String searchQuery, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.w("1");
        // Page 0 gives skip=0 and page 3 gives skip=60; top is fixed at 20. The search text is
        // URL-encoded, while groupId is inserted as given.
        String api2 = "content?shop_id=" + AppSettings.getInstance().getShopId() + "&group_id=" + groupId + "&skip=" + (page * 20) + "&top=20&search=" + Uri.encode(searchQuery);
        api.add(api2);
        ApiClient.get(cancellableView, api, listener);
    }

    public static void requestReviews(StartStopListener cancellableView, int contentId, int page, int pageSize, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.w("1");
        // The offset is page * pageSize; for example, page 3 with size 10 skips 30.
        api.add(android.support.v4.media.a_2.r(contentId, "review?content_id=", "&user_field=name&skip=").append(page * pageSize).toString());
        ApiClient.get(cancellableView, api, listener);
    }

    public static void submitReview(StartStopListener cancellableView, int contentId, String comment, int reviewId, ApiResponseListener listener) {
        // Without a shop id the review is not posted: shop info is requested instead, and the
        // method returns without calling listener.
        if (AppSettings.getInstance().getShopId().equals("")) {
            ApiRequests.requestShopInfo(null, new OwnerlessCallback(21));
            return;
        }
        ArrayList<String> api = android.support.v4.media.a_2.x("1", "review");
        try {
            JSONObject params = new JSONObject();
            params.put("content_id", contentId);
            params.put("comment", comment);
            // reviewId -1 posts a review with no parent; any other value is sent as parent_id.
            if (reviewId != -1) {
                params.put("parent_id", reviewId);
            }
            params.put("shop_id", AppSettings.getInstance().getShopId());
            ApiClient.post(cancellableView, api, params, null, listener);
        } catch (JSONException ex) {
            ex.getMessage();
            ex.fillInStackTrace();
            Handler unused = PlayerApp.mainHandler;
        }
    }

    public static void submitRate(int contentId, int rate, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.x("1", "rate");
        try {
            JSONObject params = new JSONObject();
            params.put("content_id", contentId);
            params.put("rate", rate);
            // No shop_id is sent, and null is passed as ApiClient's first argument.
            ApiClient.post(null, api, params, null, listener);
        } catch (JSONException ex) {
            ex.getMessage();
            ex.fillInStackTrace();
            Handler unused = PlayerApp.mainHandler;
        }
    }

    public static void requestMyContent(ShopListActivity context, int skip, String viewType, String searchQuery, String personIds, long contentType, ApiResponseListener listener) {
        String value = "";
        ArrayList<String> api = android.support.v4.media.a_2.w("1");
        viewType = StringUtils.isEmpty(viewType) ? "&kind=cloud" : android.support.v4.media.a_2.C("&", viewType);
        // contentType > 0 appends a content_type filter to personIds, joined with "&" when
        // personIds already has text; each "|" is then escaped to %7C. Example: personIds "" and
        // contentType 3 give "&filter=content_type%7C%7Ceq%7C%7C3".
        if (contentType > 0) {
            personIds = new StringBuilder(personIds).append(StringUtils.isEmpty(personIds) ? "" : "&").append("filter=content_type||eq||").append(contentType).toString();
        }
        if (!StringUtils.isEmpty(personIds)) {
            value = "&" + personIds.replace("|", "%7C");
        }
        // skip arrives as a page number, so 2 becomes skip=40. No shop_id is sent here.
        String url = "my_content?skip=" + (skip * 20) + "&top=20" + viewType + "&search=" + Uri.encode(searchQuery) + value;
        api.add(url);
        ApiClient.get(context, api, listener);
    }

    public static void requestContent(final StartStopListener cancellableView, int contentId, final ApiResponseListener listener) {
        final String shopId = AppSettings.getInstance().getShopId();
        final ArrayList api = android.support.v4.media.a_2.w("1");
        // Example: contentId 5 with shop id S gives
        // "content?shop_id=S&id=5&include_related_user=1".
        String api2 = new StringBuilder().append("content?shop_id=").append(shopId).append("&id=").append(contentId).append("&include_related_user=1").toString();
        api.add(api2);
        ApiClient.get(cancellableView, api, listener);
    }

    public static void requestContentList(StartStopListener cancellableView, int skip, String viewType, String searchQuery, String sortField, int subjectId, long contentType, ApiResponseListener listener) {
        String value = "";
        ArrayList<String> api = new ArrayList();
        api.toString();
        api.add("1");
        if (!StringUtils.isEmpty(viewType)) {
            value = android.support.v4.media.a_2.C("&", viewType);
        }
        // Subject and content-type filters are appended to sortField in that order, each joined
        // with "&" when text is already there, and every "|" is escaped afterwards. For example,
        // sortField "", subjectId 5 and contentType 2 give
        // "&filter=subject%7C%7Ceq%7C%7C5&filter=content_type%7C%7Ceq%7C%7C2". subjectId filters
        // whenever it is non-zero, contentType only when positive.
        if (subjectId != 0) {
            sortField = new StringBuilder(sortField).append(StringUtils.isEmpty(sortField) ? "" : "&").append("filter=subject||eq||").append(subjectId).toString();
        }
        if (contentType > 0) {
            sortField = new StringBuilder(sortField).append(StringUtils.isEmpty(sortField) ? "" : "&").append("filter=content_type||eq||").append(contentType).toString();
        }
        String url = "";
        if (!StringUtils.isEmpty(sortField)) {
            url = "&" + sortField.replace("|", "%7C");
        }
        // Only when the view fragment equals "&kind=cloud" is shop_id left out; every other view,
        // including none, is scoped to the current shop.
        if (value.equals("&kind=cloud")) {
            String api2 = "content?&skip=" + (skip * 20) + "&top=20" + value + "&search=" + Uri.encode(searchQuery) + url;
            api.add(api2);
        } else {
            String api3 = "content?shop_id=" + AppSettings.getInstance().getShopId() + "&skip=" + (skip * 20) + "&top=20" + value + "&search=" + Uri.encode(searchQuery) + url;
            api.add(api3);
        }
        ApiClient.get(cancellableView, api, listener);
    }

    public static void requestPersonContent(int page, StartStopListener cancellableView, String personId, String searchQuery, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.w("1");
        // Uses the same paging as the other lists (page 1 gives skip=20), restricted to
        // kind=person and the given person_ids.
        String api2 = "content?shop_id=" + AppSettings.getInstance().getShopId() + "&skip=" + (page * 20) + "&top=20&kind=person&person_ids=" + personId + "&search=" + Uri.encode(searchQuery);
        api.add(api2);
        ApiClient.get(cancellableView, api, listener);
    }

    public static void requestShopLayout(ShopListActivity context, int subjectId, int tagId, int groupId, int personId, ApiResponseListener listener) {
        ArrayList<String> api = new ArrayList();
        String shopId = AppSettings.getInstance().getShopId();
        api.add("3");
        // Only the first positive id in the order subject, tag, group, person is used. When none
        // is positive, only the "3" segment is sent.
        if (subjectId > 0) {
            api.add("shop?id=" + shopId + "&layout=1&subject_id=" + subjectId);
        } else if (tagId > 0) {
            api.add("shop?id=" + shopId + "&layout=1&tag_id=" + tagId);
        } else if (groupId > 0) {
            api.add("shop?id=" + shopId + "&layout=1&content_group_id=" + groupId);
        } else if (personId > 0) {
            api.add("shop?id=" + shopId + "&layout=1&person_id=" + personId);
        }
        ApiClient.get(context, api, listener);
    }

    public static void requestMyContentDetail(StartStopListener cancellableView, String contentId, ApiResponseListener listener) {
        // Without an Android id nothing is requested and listener is not called.
        if (StringUtils.isEmpty(PlayerApp.getAndroidId())) {
            return;
        }
        ArrayList<String> api = android.support.v4.media.a_2.w("1");
        // The query carries the device code and Android id along with the product-rate and review
        // flags.
        String arg = "my_content?shop_id=" + AppSettings.getInstance().getShopId() + "&id=" + contentId + "&include_products_rate=true&include_review=true&device_code=" + PlayerApp.getDeviceId() + "&android_id=" + PlayerApp.getAndroidId();
        api.add(arg);
        ApiClient.get(cancellableView, api, listener);
    }

    public static void updateBasket(BasketRequestCallback2 context, long basketId, long productId, int count, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.w("2");
        StringBuilder sb = new StringBuilder();
        String value = AppSettings.getInstance().getShopId();
        // count is added only above 1, and product and basket ids only when positive; all of them
        // follow shop_id in the query.
        if (count > 1) {
            value += android.support.v4.media.a_2.h(count, "&count=");
        }
        if (productId > 0) {
            value += com.google.android.gms.gcm.a_2.j("&product_id=", productId);
        }
        if (basketId > 0) {
            value += com.google.android.gms.gcm.a_2.j("&id=", basketId);
        }
        sb.append(value);
        String arg = "basket?shop_id=" + sb.toString();
        api.add(arg);
        // The change goes out as a DELETE with its parameters in the query string.
        ApiClient.delete(context, api, null, listener);
    }

    public static void applyDiscount(StartStopListener cancellableView, long basketId, String discountCode, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.x("2", "basket");
        try {
            JSONObject params = new JSONObject();
            // Same body as addProductToBasket, but with discount_code in place of product_id, sent
            // as a PUT.
            if (basketId > 0) {
                params.put("id", basketId);
            }
            params.put("shop_id", AppSettings.getInstance().getShopId());
            params.put("discount_code", discountCode);
            ApiClient.put(cancellableView, api, params, null, listener);
        } catch (JSONException ex) {
            ex.getMessage();
            ex.fillInStackTrace();
            Handler unused = PlayerApp.mainHandler;
        }
    }

    public static void submitCheckout(BasketRequestCallback2 context, long paymentId, String addressName, String addressPhone, int addressProvince, int addressCity, String addressPostalCode, String address, String description, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.x("2", "basket");
        try {
            JSONObject params = new JSONObject();
            // paymentId is sent as the basket "id", and only when positive. The address fields go
            // in a nested "address" object next to description.
            if (paymentId > 0) {
                params.put("id", paymentId);
            }
            params.put("shop_id", AppSettings.getInstance().getShopId());
            JSONObject addressObject = new JSONObject();
            addressObject.put("recipient", addressName);
            addressObject.put("phone", addressPhone);
            addressObject.put("province_id", addressProvince);
            addressObject.put("city_id", addressCity);
            addressObject.put("postal_code", addressPostalCode);
            addressObject.put("address", address);
            params.put("address", addressObject);
            params.put("description", description);
            ApiClient.put(context, api, params, null, listener);
        } catch (JSONException ex) {
            ex.getMessage();
            ex.fillInStackTrace();
            Handler unused = PlayerApp.mainHandler;
        }
    }

    public static void submitAttributionCampaign(long contentId, String referrer, String text, String socialMedia, String mimeType, Uri uri, ApiResponseListener listener) {
        ArrayList<String> api = new ArrayList<>();
        api.add("2");
        api.add("attribution");
        api.add("campaign");
        try {
            HashMap<String, String> headers = new HashMap<>();
            // An empty referrer is sent as "0" in the header.
            headers.put("referrer", StringUtils.isEmpty(referrer) ? "0" : referrer);
            // Without a uri the same fields are posted as a JSON body instead.
            if (uri == null) {
                JSONObject params = new JSONObject();
                params.put("content_id", contentId);
                params.put("text", text);
                params.put("social_media", socialMedia);
                params.put("mimetype", mimeType);
                ApiClient.post(null, api, params, headers, listener);
            } else {
                // Sent as form fields together with the file behind the uri.
                ArrayList fields = new ArrayList<>();
                fields.add(new Pair<>("content_id", String.valueOf(contentId)));
                fields.add(new Pair<>("text", text));
                fields.add(new Pair<>("social_media", socialMedia));
                fields.add(new Pair<>("mimetype", mimeType));
                try {
                    // If the uri is malformed or its file is missing, the stack trace is printed
                    // and nothing else is reported.
                    ApiClient.uploadFile(fields, uri.toString(), api, headers, new UploadStatusListener(listener, 1));
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (JSONException ex) {
            ex.getMessage();
            ex.fillInStackTrace();
            Handler unused = PlayerApp.mainHandler;
        }
    }

    public static void loadProductContent(Context context, LocalProduct localProduct, final StartStopListener cancellable, final LoadCallback callback) {
        // A null context or product returns without invoking callback.
        if (context == null || localProduct == null) {
            return;
        }
        // The content id takes priority. A cached ShopContent goes to callback.onSuccess at once
        // on the calling thread; otherwise the content is requested with a listener built from
        // callback, product and cancellable.
        if (localProduct.getContentId() > 0) {
            Integer key = localProduct.getContentId();
            ShopContent productContent = (ShopContent)contentCache.get(key);
            if (productContent != null) {
                Handler unused = PlayerApp.mainHandler;
                callback.onSuccess(productContent);
            } else {
                requestContent(cancellable, localProduct.getContentId(), new AppSettings(callback, localProduct, cancellable));
            }
        } else if (localProduct.getProductId() > 0) {
            requestProduct(null, localProduct.getProductId(), new FloatingConfig(context, localProduct, cancellable, callback));
        } else {
            // A product with neither a positive content id nor a positive product id gets onError
            // with the review-not-allowed string.
            callback.onError(context.getString(R.string.product_lbl_review_not_allowed));
        }
    }
}
