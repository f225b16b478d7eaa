// Stand-in for Cafe Bazaar in-app billing (the IAB v3 helper and its AIDL; Bazaar is not to be had
// here). Only the members the app uses. No store answers, so nothing is ever paid.
package util;

import billing.IabResult;

public class IabException extends Exception {

	public final IabResult result;

	public IabException(IabResult result) {
		super(result.message);
		this.result = result;
	}

	public IabException(int code, String message) {
		this(new IabResult(code, message));
	}
}
