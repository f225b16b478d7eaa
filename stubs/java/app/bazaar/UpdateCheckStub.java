// Stand-in for the client side of Cafe Bazaar's update-check service (AIDL
// "com.farsitel.bazaar.IUpdateCheckService"; the Bazaar app and its AIDL are not to be had here).
// The service side, for an in-process implementation.
package app.bazaar;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UpdateCheckStub extends Binder implements UpdateCheckService {

	/** Version of this interface. */
	public static int version = 1;

	static final int TRANSACTION_GET_VERSION_CODE = IBinder.FIRST_CALL_TRANSACTION;

	public UpdateCheckStub() {
		attachInterface(this, DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code == TRANSACTION_GET_VERSION_CODE) {
			data.enforceInterface(DESCRIPTOR);
			long result = getVersionCode(data.readString());
			reply.writeNoException();
			reply.writeLong(result);
			return true;
		}
		return super.onTransact(code, data, reply, flags);
	}
}
