// Stand-in for Cafe Bazaar in-app billing (the IAB v3 helper and its AIDL; Bazaar is not to be had
// here). Only the members the app uses. No store answers, so nothing is ever paid.
package billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.droid4you.util.cropimage.ActivityCallback;

import org.json.JSONException;

import java.util.ArrayList;

import util.IabException;
import vending.BillingService;

/** Holds the state of one connection to the store's billing service. */
public class InAppBillingHelper {

	public boolean setupDone;

	public boolean disposed;

	public boolean subscriptionsSupported;

	public boolean asyncInProgress;

	public String asyncOperation = "";

	public String signatureBase64;

	public Context context;

	/** 5 skips the purchase signature check. */
	public int billingMode;

	public BillingServiceConnection serviceConnection;

	/** The bound BillingService. */
	public Object service;

	/** Request code of the running purchase flow. */
	public int requestCode;

	public ActivityCallback purchaseListener;

	/** Item type of the running purchase flow. */
	public String itemType;

	public void checkNotDisposed() {
		if (disposed)
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
	}

	public void checkSetupDone(String operation) {
		if (!setupDone) {
			logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	public void flagStartAsync(String operation) {
		if (asyncInProgress)
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		asyncOperation = operation;
		asyncInProgress = true;
	}

	public void flagEndAsync() {
		asyncOperation = "";
		asyncInProgress = false;
	}

	/** Starts the store's buy screen through a PendingIntent; the answer comes to onActivityResult(1434). */
	public void launchPurchaseFlowV1(Activity activity, String sku, ActivityCallback listener, String payload)
			throws IntentSender.SendIntentException, RemoteException {
		Bundle buy = ((BillingService) service).getBuyIntent(3, context.getPackageName(), sku, "inapp", payload);
		if (!startFlow(activity, listener, buy))
			return;
		PendingIntent pending = buy.getParcelable("BUY_INTENT");
		activity.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
	}

	/** Starts the store's buy screen through an Intent; the answer comes to onActivityResult(1434). */
	public void launchPurchaseFlowV2(Activity activity, String sku, ActivityCallback listener, String payload)
			throws RemoteException {
		Bundle buy = ((BillingService) service).getBuyIntentV2(3, context.getPackageName(), sku, "inapp", payload);
		if (!startFlow(activity, listener, buy))
			return;
		Intent intent = buy.getParcelable("BUY_INTENT");
		activity.startActivityForResult(intent, requestCode);
	}

	/** A refused buy ends the flow and the paying screen, cancelled. */
	private boolean startFlow(Activity activity, ActivityCallback listener, Bundle buy) {
		int response = buy == null ? 6 : buy.getInt("RESPONSE_CODE");
		if (response != 0) {
			logError("Unable to buy item, Error response: " + getResponseDesc(response));
			flagEndAsync();
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
			return false;
		}
		requestCode = 1434;
		purchaseListener = listener;
		itemType = "inapp";
		return true;
	}

	/** The owned in-app purchases. */
	public Inventory queryInventory() throws IabException {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		Inventory inventory = new Inventory();
		try {
			Bundle owned = ((BillingService) service).getPurchases(3, context.getPackageName(), "inapp", null);
			int response = owned == null ? 6 : owned.getInt("RESPONSE_CODE");
			if (response != 0)
				throw new IabException(response, "Error refreshing inventory (querying owned items).");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; data != null && i < data.size(); i++) {
				Purchase purchase = new Purchase("inapp", data.get(i), signatures.get(i));
				inventory.purchases.put(purchase.sku, purchase);
			}
		} catch (RemoteException e) {
			throw new IabException(-1001, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			throw new IabException(-1002, "Error parsing JSON response while refreshing inventory.");
		}
		return inventory;
	}

	/** Consumes an owned in-app purchase, so that its SKU can be bought again. */
	public void consume(Purchase purchase) throws IabException {
		checkNotDisposed();
		checkSetupDone("consume");
		String token = purchase.purchaseToken;
		if (token == null || token.equals(""))
			throw new IabException(-1007, "PurchaseInfo is missing token for sku: " + purchase.sku);
		try {
			int response = ((BillingService) service).consumePurchase(3, context.getPackageName(), token);
			if (response != 0)
				throw new IabException(response, "Error consuming sku " + purchase.sku);
		} catch (RemoteException e) {
			throw new IabException(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
	}

	public void dispose() {
		setupDone = false;
		if (serviceConnection != null && context != null)
			context.unbindService(serviceConnection);
		disposed = true;
		context = null;
		serviceConnection = null;
		service = null;
		purchaseListener = null;
	}

	public static void logError(String message) {
		Log.e("IabHelper", "In-app billing error: " + message);
	}

	/** Text of a store response code (0..8) or of a helper code (-1000..-1010). */
	public static String getResponseDesc(int code) {
		String[] store = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		String[] helper = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
				+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
				+ "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
		if (code <= -1000) {
			int index = -1000 - code;
			return index < helper.length ? helper[index] : code + ":Unknown IAB Helper Error";
		}
		return code >= 0 && code < store.length ? store[code] : code + ":Unknown";
	}

	public static String describeResponse(int code) {
		return getResponseDesc(code);
	}
}
