package model;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.utils.StartStopListener;

import app.listener.StatusListener;

/**
 * Activates a product again through the server in the background (3/activate), and reports the
 * outcome to the status listener: a message on success, an error otherwise.
 */
public final class ProductActivation {
    private final LocalProduct product;
    private final StatusListener listener;

    public ProductActivation(LocalProduct product, StatusListener listener) {
        this.product = product;
        this.listener = listener;
    }

    public void activate(StartStopListener host) {
        product.serverActivate(PlayerApp.context, host, result -> {
            if (Boolean.TRUE.equals(result))
                listener.onMessage(null);
            else
                listener.onError(0, null);
        }, true);
    }
}
