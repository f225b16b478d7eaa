// Stand-in for the client side of Cafe Bazaar's update-check service (AIDL
// "com.farsitel.bazaar.IUpdateCheckService"; the Bazaar app and its AIDL are not to be had here).
// Calls the store's service through its binder; with no binder there is no update.
package app.bazaar;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class UpdateCheckProxy implements UpdateCheckService {

	public IBinder remote;

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public long getVersionCode(String packageName) throws RemoteException {
		if (remote == null)
			return 0;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(packageName);
			remote.transact(UpdateCheckStub.TRANSACTION_GET_VERSION_CODE, data, reply, 0);
			reply.readException();
			return reply.readLong();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
