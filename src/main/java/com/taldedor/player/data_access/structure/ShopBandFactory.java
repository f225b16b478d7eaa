/*
 * Turns one JSON band description into the matching ShopBand subclass. getLayout reads the "type"
 * string, maps it through ShopBandType.get, and builds the band from the "content" field; list,
 * group and person bands also take "request_params". Title and raw type string are then copied
 * onto the band. A type string with no match yields null.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopBandFactory {

    public static ShopBand getLayout(JSONObject jLayout) throws JSONException {
        ShopBand layout = null;
        ShopBandType type = ShopBandType.get(jLayout.getString("type"));
        switch (type) {
            case Single:
                layout = new ShopBandOneContent(jLayout.getJSONObject("content"));
                break;
            // "list" and "group" bands share the same shape, so both become a ShopBandList.
            case LIST:
            case GROUP:
                layout = new ShopBandList(jLayout.getJSONArray("content"),
                        jLayout.getString("request_params"));
                break;
            case BANNER:
                layout = new ShopBandAds(jLayout.getJSONObject("content"));
                break;
            case BANNER_LIST:
                layout = new ShopBandBannerList(jLayout.getJSONArray("content"));
                break;
            case PERSONS:
                layout = new ShopBandPublisherList(jLayout.getJSONArray("content"),
                        jLayout.getString("request_params"));
                break;
        }

        // Null only when the type resolved to UNKNOWN, since no case handles it; "title" is then
        // not read and the caller receives null.
        if (layout != null) {
            layout.setTitle(jLayout.getString("title"));
            layout.setType(jLayout.getString("type"));
        }

        return layout;
    }


    /**
     * Constant names differ from their wire strings, e.g. BANNER is "ads" and PERSONS is "person",
     * so match on value(), not name().
     */
    public enum ShopBandType {
        UNKNOWN("none"),
        Single("single"),
        LIST("list"),
        BANNER("ads"),
        PERSONS("person"),
        GROUP("group"),
        BANNER_LIST("banner_list");

        private final String value;

        ShopBandType(String eString) {
            value = eString;
        }

        /**
         * Linear, case-sensitive scan over all constants: "ads" gives BANNER, while "Ads", a
         * missing match or a null id give UNKNOWN, never null.
         */
        public static ShopBandType get(String id) {
            for (ShopBandType elm : ShopBandType.values()) {
                if (elm.value.equals(id))
                    return elm;
            }
            return UNKNOWN;
        }

        public String value() {
            return value;
        }
    }

}
