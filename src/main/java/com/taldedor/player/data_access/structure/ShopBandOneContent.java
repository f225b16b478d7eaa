/*
 * A band wrapping a single shop content, parsed in the constructor through ShopContent.parse, so
 * malformed content fails there.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopBandOneContent extends ShopBand {
    private ShopContent shopContent;

    public ShopBandOneContent(JSONObject jContent) throws JSONException {
        shopContent = ShopContent.parse(jContent);
    }

    public ShopContent getShopContent() {
        return shopContent;
    }
}
