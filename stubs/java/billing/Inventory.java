// Stand-in for Cafe Bazaar in-app billing (the IAB v3 helper and its AIDL; Bazaar is not to be had
// here). Only the members the app uses. No store answers, so nothing is ever paid.
package billing;

import java.util.HashMap;

/** The owned purchases, by SKU. */
public class Inventory {

	public final HashMap<String, Purchase> purchases = new HashMap<>();
}
