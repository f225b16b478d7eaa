package com.taldedor.player.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by PlayerApp for ACTION_SCREEN_ON and ACTION_SCREEN_OFF; keeps whether the screen is
 * on and when that last changed.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    public static boolean screenOn = true;
    public static long lastChange;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
            screenOn = true;
        else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
            screenOn = false;
        else
            return;
        lastChange = System.currentTimeMillis();
    }
}
