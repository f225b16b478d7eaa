/*
 * Represents a single piece of shop content, built either from a JSON entry or from just an id and
 * a name. Cover image and image path come from Content's static helpers with both flags set to
 * true, so no file handling happens here.
 */
package com.taldedor.player.data_access.structure;

import android.graphics.Bitmap;

import com.taldedor.player.utils.ShopUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopContentItem extends ShopItem {
    private int productCount;

    public ShopContentItem(JSONObject jObject) throws JSONException {
        super();
        parse(jObject);
    }

    /**
     * This path skips parse, so prices, counts and rating keep their defaults; with minPrice at 0,
     * isFree reports true.
     */
    public ShopContentItem(int contentId, String contentName) {
        setId(contentId);
        setName(contentName);
    }

    @Override
    public Bitmap getImageCover() {
        return Content.getImageCover(getId(), true, true);
    }

    @Override
    public String getImagePath() {
        return Content.getImagePath(true, true);
    }

    public int getProductCount() {
        return productCount;
    }

    @Override
    public void parse(JSONObject jObject) throws JSONException {
        super.parse(jObject);

        setId(jObject.getInt("content_id"));
        setName(jObject.getString("name"));
        setProductCount(jObject.getInt("product_count"));
        // Unlike the other keys here, the cover link goes through ShopUtils.getStringOrNull rather
        // than getString.
        setCoverLink(ShopUtils.getStringOrNull(jObject, "cover_link"));
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }
}
