// Stand-in for Cafe Bazaar in-app billing (the IAB v3 helper and its AIDL; Bazaar is not to be had
// here). Only the members the app uses. No store answers, so nothing is ever paid.
// Only an in-process BillingService can be used; a remote binder counts as no billing service.
package billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import vending.BillingService;

public class BillingServiceConnection implements ServiceConnection {

	/** Told once the helper is set up, or why it could not be. */
	public interface Listener {
		void onSetupFinished(IabResult result);
	}

	private final InAppBillingHelper helper;

	private final Listener listener;

	public BillingServiceConnection(InAppBillingHelper helper, Listener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		if (helper.disposed)
			return;
		IInterface local = binder == null ? null : binder.queryLocalInterface(BillingService.DESCRIPTOR);
		if (!(local instanceof BillingService)) {
			finish(new IabResult(3, "Billing service unavailable on device."));
			return;
		}
		helper.service = local;
		try {
			int response = ((BillingService) local).isBillingSupported(3, helper.context.getPackageName(), "inapp");
			if (response != 0) {
				finish(new IabResult(response, "Error checking for billing v3 support."));
				return;
			}
		} catch (RemoteException e) {
			finish(new IabResult(-1001, "RemoteException while setting up in-app billing."));
			return;
		}
		helper.setupDone = true;
		finish(new IabResult(0, "Setup successful."));
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		helper.service = null;
	}

	private void finish(IabResult result) {
		if (listener != null)
			listener.onSetupFinished(result);
	}
}
