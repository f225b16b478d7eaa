package com.taldedor.player.data_access.structure;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A band of banners; each entry of the array is a BannerItem ({url?, src_image}).
 */
public class ShopBandBannerList extends ShopBand {
    private ArrayList<BannerItem> bannerItems = new ArrayList<>();

    public ShopBandBannerList(JSONArray banners) throws JSONException {
        for (int i = 0; i < banners.length(); i++)
            bannerItems.add(new BannerItem(banners.getJSONObject(i)));
    }

    public ArrayList<BannerItem> getBannerItems() {
        return bannerItems;
    }
}
