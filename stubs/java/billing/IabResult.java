// Stand-in for Cafe Bazaar in-app billing (the IAB v3 helper and its AIDL; Bazaar is not to be had
// here). Only the members the app uses. No store answers, so nothing is ever paid.
package billing;

/** A billing response code (0 is OK) and its text. */
public class IabResult {

	public final int code;

	public final String message;

	public IabResult(int code, String message) {
		this.code = code;
		this.message = message == null || message.trim().length() == 0
				? InAppBillingHelper.getResponseDesc(code)
				: message + " (response: " + InAppBillingHelper.getResponseDesc(code) + ")";
	}

	public boolean isSuccess() {
		return code == 0;
	}
}
