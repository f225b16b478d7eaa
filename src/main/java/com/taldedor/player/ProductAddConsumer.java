/*
 * Handles the end of a product add: it ignores the result, collects the product when a list is
 * given and its key is not empty, then releases the service's download gate.
 */
package com.taldedor.player;

import com.taldedor.player.data_access.structure.LocalProduct;

import java.util.ArrayList;

import callback.ResultConsumer;

public final class ProductAddConsumer implements ResultConsumer {
    public final MediaPlayerService service;
    public final ArrayList products;
    public final LocalProduct product;

    public ProductAddConsumer(MediaPlayerService service, ArrayList products, LocalProduct product) {
        this.service = service;
        this.products = products;
        this.product = product;
    }

    @Override
    public void accept(Object result) {
        // Only products with a key are collected:
        if (products != null)
        {
            if (!"".equals(product.getKey())) {
                products.add(product);
            }
        }
        // Released in every case, including a null list or an empty key.
        service.downloadGate.release();
    }
}
