package com.taldedor.player.data_access.structure;

/**
 * One band of a shop layout page. ShopBandFactory sets the title and the type string
 * (ShopBandFactory.ShopBandType value) after building the subclass.
 */
public abstract class ShopBand {
    private String title;
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
