/*
 * Runnable that performs one of several unrelated app-wide actions, chosen by the integer given at
 * construction: ending the process, pausing downloads, requesting the shop basket, emptying the
 * banner drawable cache, or playing a notification sound. The id cannot change after construction,
 * so an instance does the same thing on every run(); ids outside 0 to 5 go to the sound case.
 */
package com.taldedor.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.view.OwnerlessCallback;

import app.download.DownloadManager;
import app.net.ShopApi;
import com.taldedor.player.widget.AdBannerHolder;

public final class AppMaintenanceTask implements Runnable
{
    public final int taskId;

    public AppMaintenanceTask(int task)
    {
        taskId = task;
    }

    @Override
    public final void run()
    {
        switch (taskId)
        {
            case 0:
                // Terminates the whole process with status 0, so nothing after this in run()
                // executes.
                System.exit(0);
                break;
            case 1:
                DownloadManager.instance.pause();
                break;
            case 2:
                ShopApi.requestBasket(null, -1L, new OwnerlessCallback(14));
                break;
            case 3:
                AdBannerHolder.drawableCache.evictAll();
                break;
            // Cases 4 and 5 do nothing.
            case 4:
            case 5:
                break;
            default:
                AudioManager audioManager = (AudioManager) PlayerApp.context.getSystemService(Context.AUDIO_SERVICE);
                // The sound is played only in normal ringer mode, so it is skipped in silent and
                // vibrate modes.
                if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
                {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    // When the device has no default notification sound, the URI falls back to a
                    // resource inside the app's own package, addressed by package name and a fixed
                    // resource id.
                    if (notification == null)
                        notification = Uri.parse("android.resource://" + PlayerApp.context.getPackageName() + "/2131886081");
                    RingtoneManager.getRingtone(PlayerApp.context, notification).play();
                }
                break;
        }
    }
}
