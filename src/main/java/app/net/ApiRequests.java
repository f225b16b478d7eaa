package app.net;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StartStopListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static request builders for the account, wallet, notification and shop-info endpoints that
 * ShopApi does not cover. Like ShopApi, the query is built by plain concatenation.
 */
public final class ApiRequests {

    /**
     * Asks the server to send a login code to username (a mobile number or an e-mail address).
     * mode 1 sends it by SMS, 4 by e-mail, and 2 asks for the code the user sends by SMS himself.
     * Gives "2/login_code?username=U&type=1&viewer_id=V&device_id=D".
     */
    public static void authenticate(Activity activity, String username, int mode, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.w("2");
        api.add("login_code?username=" + Uri.encode(username) + "&type=" + mode + "&viewer_id=" + AppSettings.getInstance().getViewerId()
                + "&device_id=" + PlayerApp.getDeviceId());
        ApiClient.get(PlayerApp.createWaitDialog(activity), api, listener);
    }

    /** The resend button of the code screen: the same request as authenticate. */
    public static void requestActivationCode(Activity activity, String username, int mode, ApiResponseListener listener) {
        authenticate(activity, username, mode, listener);
    }

    /** The resend choices of the code dialog: the same request as authenticate. */
    public static void sendCodeRequest(Activity activity, String username, int mode, ApiResponseListener listener) {
        authenticate(activity, username, mode, listener);
    }

    /**
     * The shop of this viewer: data.shop{id, currency{name, id, round_digits}}. Used while the
     * stored shop_id is empty.
     */
    public static void requestShopInfo(StartStopListener cancellable, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.w("1");
        api.add("shop?viewer_id=" + AppSettings.getInstance().getViewerId());
        ApiClient.get(cancellable, api, listener);
    }

    /** The same request as requestShopInfo. */
    public static void requestShopId(StartStopListener cancellable, ApiResponseListener listener) {
        requestShopInfo(cancellable, listener);
    }

    /** The same request as requestShopInfo. */
    public static void loadShopInfo(StartStopListener cancellable, ApiResponseListener listener) {
        requestShopInfo(cancellable, listener);
    }

    /** Notifications newer than lastId: data = array of Notification. */
    public static void fetchNotifications(StartStopListener cancellable, int lastId, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.w("2");
        api.add("notification?last_id=" + lastId + "&viewer_id=" + AppSettings.getInstance().getViewerId());
        ApiClient.get(cancellable, api, listener);
    }

    /** The signed-in user's profile: data = User. */
    public static void fetchProfile(StartStopListener cancellable, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.w("1");
        api.add("user");
        ApiClient.get(cancellable, api, listener);
    }

    /** The wallet balance: data.credit = array of Credit. */
    public static void getCredit(StartStopListener cancellable, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.w("1");
        api.add("user?credit=1");
        ApiClient.get(cancellable, api, listener);
    }

    /** The same request as getCredit. */
    public static void requestCredit(StartStopListener cancellable, ApiResponseListener listener) {
        getCredit(cancellable, listener);
    }

    /** The credit the payment dialog needs before it lists the gates: the same request as getCredit. */
    public static void requestInitialData(StartStopListener cancellable, ApiResponseListener listener) {
        getCredit(cancellable, listener);
    }

    /**
     * Sends a contact-us message: {subject_id, name, email, mobile, msg}. If building the body
     * throws JSONException, nothing is sent.
     */
    public static void sendContactMessage(StartStopListener cancellable, String subjectId, String name, String email, String mobile,
                                          String text, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.x("1", "contact");
        try {
            JSONObject params = new JSONObject();
            params.put("subject_id", subjectId);
            params.put("name", name);
            params.put("email", email);
            params.put("mobile", mobile);
            params.put("msg", text);
            ApiClient.post(cancellable, api, params, null, listener);
        } catch (JSONException ex) {
            ex.getMessage();
            ex.fillInStackTrace();
            Handler unused = PlayerApp.mainHandler;
        }
    }

    /** The affiliate revenue report of the signed-in user. */
    public static void sendRequest(StartStopListener cancellable, ApiResponseListener listener) {
        ArrayList<String> api = android.support.v4.media.a_2.x("2", "attribution");
        api.add("revenue");
        ApiClient.get(cancellable, api, listener);
    }

    /**
     * The payment page of a gate that is paid in the browser: opens
     * "1/html/pay?gate_id=G&price=P&shop_id=S[&sell_group_id=I]" (ticket included). A negative
     * invoiceId (a wallet top-up) leaves sell_group_id out. The gate id rides along as the
     * "gateId" extra.
     */
    public static Intent buildPaymentIntent(int gateId, double price, long invoiceId) {
        ArrayList<String> api = android.support.v4.media.a_2.x("1", "html");
        String query = "pay?gate_id=" + gateId + "&price=" + price + "&shop_id=" + AppSettings.getInstance().getShopId();
        if (invoiceId > 0) {
            query += "&sell_group_id=" + invoiceId;
        }
        api.add(query);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ApiClient.buildUrl(api).toString()));
        intent.putExtra("gateId", gateId);
        intent.putExtra("price", price);
        intent.putExtra("invoiceId", invoiceId);
        return intent;
    }

    /** The same Intent as buildPaymentIntent. */
    public static Intent createPaymentRequest(int gateId, double price, long invoiceId) {
        return buildPaymentIntent(gateId, price, invoiceId);
    }
}
