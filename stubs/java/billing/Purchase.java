// Stand-in for Cafe Bazaar in-app billing (the IAB v3 helper and its AIDL; Bazaar is not to be had
// here). Only the members the app uses. No store answers, so nothing is ever paid.
package billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: the signed JSON and what it holds. */
public class Purchase {

	public final String itemType;

	public final String originalJson;

	public final String signature;

	public final String orderId;

	public final String packageName;

	public final String sku;

	public final long purchaseTime;

	public final int purchaseState;

	public final String developerPayload;

	public final String purchaseToken;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		orderId = o.optString("orderId");
		packageName = o.optString("packageName");
		sku = o.optString("productId");
		purchaseTime = o.optLong("purchaseTime");
		purchaseState = o.optInt("purchaseState");
		developerPayload = o.optString("developerPayload");
		purchaseToken = o.optString("token", o.optString("purchaseToken"));
	}
}
