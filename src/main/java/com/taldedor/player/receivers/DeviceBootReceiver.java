/*
 * Receives a broadcast and ignores it, since onReceive has an empty body.
 */
package com.taldedor.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeviceBootReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent)
	{
	}
}
