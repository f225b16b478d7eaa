/*
 * Service connection for an external update-check service. Once bound, it asks the service for
 * this package's latest version code and stores it in settings. It raises an update notification
 * if the previously stored server version was not above the installed one. It then unbinds and
 * clears WhatsNewsReceiver.updateCheckConnection, so each binding serves a single query.
 */
package app.image;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.IInterface;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.receivers.WhatsNewsReceiver;

import app.bazaar.UpdateCheckProxy;
import app.bazaar.UpdateCheckService;
import app.bazaar.UpdateCheckStub;
import app.update.AppUpdater;

public final class UpdateCheckConnection implements ServiceConnection
{
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		// reading the static field makes sure UpdateCheckStub is initialized
		final int stubVersion = UpdateCheckStub.version;
		UpdateCheckService updateCheckService;
		if (binder == null)
			updateCheckService = null;
		else
		{
			// use the local implementation when bound in-process, otherwise wrap the remote binder
			IInterface local = binder.queryLocalInterface("com.farsitel.bazaar.IUpdateCheckService");
			if (local != null && local instanceof UpdateCheckService)
				updateCheckService = (UpdateCheckService) local;
			else
			{
				UpdateCheckProxy proxy = new UpdateCheckProxy();
				updateCheckService = proxy;
				proxy.remote = binder;
			}
		}
		try
		{
			// If binder was null, updateCheckService is null and this call throws; the catch below
			// absorbs that before unbinding.
			long newVersionCode = updateCheckService.getVersionCode(PlayerApp.context.getPackageName());
			if (newVersionCode > 0)
			{
				AppSettings settings = AppSettings.getInstance();

				if (((SharedPreferences) settings.preferences).getInt("server_last_version", 0) <= settings.getVersion())
					AppUpdater.notifyUpdate(PlayerApp.context);
				// Stored after the check, so the comparison above sees the value from the previous
				// query.
				settings.putPreference((int) newVersionCode, "server_last_version");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Unbinding happens after the calls above, whether or not they succeed.
		try
		{
			PlayerApp.context.unbindService(WhatsNewsReceiver.updateCheckConnection);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		WhatsNewsReceiver.updateCheckConnection = null;
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
	}
}
