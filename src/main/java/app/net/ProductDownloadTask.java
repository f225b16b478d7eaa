/*
 * Activates a downloaded product on a background thread. doInBackground opens the product's
 * download link as an EncryptedBook with the given key data. When the book reports itself remote,
 * it stores the key re-encrypted with the device key and marks the product as server-activated.
 * onPostExecute then runs on the main thread, stops the start/stop listener and passes the boolean
 * outcome to the callback.
 */
package app.net;

import android.os.AsyncTask;

import app.reader.EncryptedBook;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.data_access.structure.LocalProductCallback;
import com.taldedor.player.receivers.WhatsNewsReceiver;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.EncryptionUtils;
import com.taldedor.player.utils.StartStopListener;

public final class ProductDownloadTask extends AsyncTask<Void, Void, Boolean> {
    public final byte[] data;
    public final LocalProductCallback callback;
    public final StartStopListener cancellable;
    public final LocalProduct product;

    @Override
    public final void onPostExecute(Boolean result) {
        StartStopListener startStopListener = this.cancellable;
        // The listener is optional, so it is stopped only when one was given, and it is stopped on
        // both outcomes.
        if (startStopListener != null) {
            startStopListener.stop();
        }
        final boolean success = result.booleanValue();
        final LocalProductCallback localProductCallback = this.callback;
        if (success) {
            // A what's-new sync starts only on success and only while a network is connected; the
            // callback hears of success either way.
            if (AppUtils.isNetworkConnected()) {
                WhatsNewsReceiver.syncWhatsNews(PlayerApp.context, true);
            }
            localProductCallback.accept(true);
            return;
        }
        localProductCallback.accept(false);
    }

    @Override
    public final Boolean doInBackground(Void[] params) {
        boolean success;
        byte[] keyData = this.data;
        LocalProduct localProduct = this.product;
        try {
            EncryptedBook encryptedBook = new EncryptedBook(localProduct, localProduct.getDownloadLink(), localProduct.getMimeType(), keyData);
            if (encryptedBook.isRemote) {
                // The key is stored on the product in its device-key encrypted form.
                localProduct.setKey(EncryptionUtils.encryptAesWithDeviceKey(keyData));
                localProduct.setActivationType(LocalProduct.ActivationType.Server);
                success = true;
            } else {
                success = false;
            }
            return Boolean.valueOf(success);
        } catch (Exception ignored) {
            return Boolean.FALSE;
        }
    }

    public ProductDownloadTask(LocalProduct localProduct, byte[] keyData, StartStopListener startStopListener, LocalProductCallback localProductCallback) {
        this.product = localProduct;
        this.data = keyData;
        this.cancellable = startStopListener;
        this.callback = localProductCallback;
    }

    @Override
    public final void onPreExecute() {
    }
}
