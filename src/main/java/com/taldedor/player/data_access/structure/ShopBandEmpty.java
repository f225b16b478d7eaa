/*
 * Band holding only a height, marked with the UNKNOWN band type value when constructed.
 */
package com.taldedor.player.data_access.structure;

public class ShopBandEmpty extends ShopBand {
    private int height;

    public ShopBandEmpty(int height) {
        setType(ShopBandFactory.ShopBandType.UNKNOWN.value());
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
