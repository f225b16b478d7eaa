/*
 * Creates a new FaraketabDataSource for each request, all sharing the one product and listener
 * given here.
 */
package com.taldedor.book.io;

import com.taldedor.player.data_access.structure.LocalProduct;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

public class FaraketabDataSourceFactory implements DataSource.Factory {
    LocalProduct product;
    TransferListener listener;

    public FaraketabDataSourceFactory(LocalProduct product, TransferListener listener) {
        this.product = product;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        // Each source is new, but they all share the static last-opened book.
        return new FaraketabDataSource(product, listener);
    }
}
