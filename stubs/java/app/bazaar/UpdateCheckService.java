// Stand-in for the client side of Cafe Bazaar's update-check service (AIDL
// "com.farsitel.bazaar.IUpdateCheckService"; the Bazaar app and its AIDL are not to be had here).
package app.bazaar;

import android.os.IInterface;
import android.os.RemoteException;

public interface UpdateCheckService extends IInterface {

	String DESCRIPTOR = "com.farsitel.bazaar.IUpdateCheckService";

	/** The version code the store offers for the package; 0 or less when it knows no update. */
	long getVersionCode(String packageName) throws RemoteException;
}
