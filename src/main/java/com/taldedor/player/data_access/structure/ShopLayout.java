package com.taldedor.player.data_access.structure;


import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A titled shop page whose bands are built lazily from the layout JSON array.
 */
public class ShopLayout {
    public String title;
    public JSONArray layout;

    ArrayList<ShopBand> bands;

    public ShopLayout(String t, JSONArray l) {
        title = t;
        layout = l;
    }

    public ArrayList<ShopBand> getBands() {
        // Bands are built once and cached, so later changes to layout are not reflected.
        if (bands==null) {
            JSONArray l = layout;
            ArrayList<ShopBand> b = new ArrayList<>();
            // A null layout yields an empty list, which is cached as well.
            if (l!=null)
                try {
                    for (int i=0; i<l.length(); i++) {
                        ShopBand sb = ShopBandFactory.getLayout(l.getJSONObject(i));
                        // Entries the factory returns null for are skipped.
                        if (sb!=null)
                            b.add(sb);
                    }
                } catch (JSONException e) {
                    // Bands parsed before a malformed entry are kept and cached; the entries after
                    // it are dropped.
                    e.getMessage();
                    e.fillInStackTrace();
                }

            bands = b;
        }

        return bands;
    }
}
