package app.bazaar;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Cafe Bazaar's update-check service (AIDL "com.farsitel.bazaar.IUpdateCheckService"): the
 * version code the store offers for a package.
 */
public interface UpdateCheckService extends IInterface
{
	String DESCRIPTOR = "com.farsitel.bazaar.IUpdateCheckService";

	long getVersionCode(String packageName) throws RemoteException;
}
