/*
 * A band holding shop items parsed by AppDatabase.parseShopItems, together with the
 * request-parameter string the factory passes for list and group bands.
 */
package com.taldedor.player.data_access.structure;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.callbacks.AppDatabase;

public class ShopBandList extends ShopBand {

    private ArrayList<ShopItem> shopItems;
    private String requestParams;

    public ShopBandList(JSONArray lastContents, String caller) throws JSONException {
        this.shopItems = AppDatabase.parseShopItems(lastContents);

        requestParams = caller;
    }

    public String getRequestParams() {
        return requestParams;
    }

    public ArrayList<ShopItem> getShopItems() {
        return shopItems;
    }
}
