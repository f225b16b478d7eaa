/*
 * Reads an ad band from JSON: url and src keep their empty-string default when the key is missing,
 * while img is always overwritten with the result of ShopUtils.getStringOrNull.
 */
package com.taldedor.player.data_access.structure;

import com.taldedor.player.utils.ShopUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopBandAds extends ShopBand {

    private String url = "";
    private String src = "";
    private String img = "";

    public ShopBandAds(JSONObject obj) throws JSONException {
        if (obj.has("url"))
            url = obj.getString("url");

        if (obj.has("src"))
            src = obj.getString("src");

        img = ShopUtils.getStringOrNull(obj, "img");
    }

    public String getUrl() {
        return url;
    }

    public String getSrc() {
        return src;
    }

    public String getImg() {
        return img;
    }
}
