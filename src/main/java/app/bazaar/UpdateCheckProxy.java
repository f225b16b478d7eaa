package app.bazaar;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calls the store's update-check service through its binder (remote), the way AIDL's proxy does.
 */
public final class UpdateCheckProxy implements UpdateCheckService
{
	public IBinder remote;

	@Override
	public IBinder asBinder()
	{
		return remote;
	}

	@Override
	public long getVersionCode(String packageName) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(packageName);
			remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			reply.readException();
			return reply.readLong();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}
}
