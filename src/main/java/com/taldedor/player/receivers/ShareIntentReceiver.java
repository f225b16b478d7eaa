/*
 * Reacts to the callback the system sends after the user picks a share target. It requires a
 * chosen component with a package name, share text, a MIME type and a "referrer" extra; if any one
 * is missing, nothing happens. Image shares are downloaded through Glide into a WebpCacheTarget.
 * Other types are submitted at once through ShopApi.
 */
package com.taldedor.player.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.image.ProfileInstallerCallback;
import app.image.WebpCacheTarget;

import com.taldedor.player.utils.AppUtils;
import com.bumptech.glide.Glide;

import app.net.ShopApi;


public final class ShareIntentReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		ComponentName componentName;
		if ((intent != null) && (intent.getExtras() != null))
			componentName = (ComponentName) intent.getExtras().get("android.intent.extra.CHOSEN_COMPONENT");
		else
			componentName = null;
		if (componentName != null)
		{
			String packageName = componentName.getPackageName();
			if ((packageName != null) && (intent != null))
			{
				String text = intent.getStringExtra("android.intent.extra.TEXT");
				if (text != null)
				{
					String type = intent.getType();
					if (type != null)
					{
						// This defaults to 0 when the sender set no content id.
						long contentId = intent.getLongExtra("contentId", 0L);
						String referrer = intent.getStringExtra("referrer");
						if (referrer != null)
						{
							Uri imageUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
							// The size stays 0 when no stream URI is attached, so the size limit
							// below then drops the URI.
							long fileSize = 0L;
							if (imageUri != null)
								fileSize = AppUtils.getFileSize(context, imageUri);
							// For example, a 12,000,000-byte video exceeds the limit and is sent
							// with a null URI. A 0-byte or unknown size also gives null.
							if (type.startsWith("image"))
								Glide.with(context).load(imageUri).downloadOnly(new WebpCacheTarget(contentId, referrer, text, packageName, context));
							else
								// The stream is only attached when its size is known and at most 10,000,000 bytes
								ShopApi.submitAttributionCampaign(contentId, referrer, text, packageName, type, (fileSize > 0L) && (fileSize <= 10000000L) ? imageUri : null, new ProfileInstallerCallback(1));
						}
					}
				}
			}
		}
	}
}
