package com.taldedor.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taldedor.player.data_access.structure.LocalProduct;

import app.data.db.LocalProductDao;

/**
 * The "download finished" notification's tap: its data is the product id, and the downloaded
 * product opens for reading or listening.
 */
public class DownloadCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null)
            return;
        LocalProduct product = new LocalProductDao().getProduct(Long.parseLong(intent.getData().toString()), false);
        if (product != null)
            product.startReading(context);
    }
}
