// Stand-in for Cafe Bazaar in-app billing (the IAB v3 helper and its AIDL; Bazaar is not to be had
// here). Only the members the app uses. No store answers, so nothing is ever paid.
// The store's billing service interface (IAB v3, as Bazaar offers it).
package vending;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface BillingService extends IInterface {

	String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

	/** Response code 0 when the type is supported. */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** "INTENT_V2_SUPPORT" tells whether getBuyIntentV2 can be used. */
	Bundle getPurchaseConfig() throws RemoteException;

	/** "RESPONSE_CODE" and, on success, a PendingIntent under "BUY_INTENT". */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** "RESPONSE_CODE" and, on success, an Intent under "BUY_INTENT". */
	Bundle getBuyIntentV2(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** "RESPONSE_CODE", "INAPP_PURCHASE_DATA_LIST" and "INAPP_DATA_SIGNATURE_LIST". */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/** Response code 0 when the purchase of that token was consumed. */
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;
}
