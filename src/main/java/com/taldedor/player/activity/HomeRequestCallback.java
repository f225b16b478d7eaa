package com.taldedor.player.activity;

import com.taldedor.player.AppSettings;
import com.taldedor.player.data_access.structure.LocalProduct;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.ProductFormatType;
import com.taldedor.player.utils.ShopUtils;

import app.net.ApiResponseListener;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles home screen responses. Mode 0 checks for a last link to open, mode 2 takes the names of
 * the product formats, mode 3 notes that the attribution was sent, and any other mode stores shop
 * and currency settings.
 */
public final class HomeRequestCallback implements ApiResponseListener {
    public final int mode;
    public final HomeActivity activity;

    public HomeRequestCallback(HomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void requestCompleted(JSONObject response) {
        switch (mode) {
            case 0: {
                try {
                    if (response.has("data")) { // A data section exists
                        JSONObject data = response.getJSONObject("data");
                        if (data.has("config")) {// Data has config
                            // config arrives as a JSON string inside data, so it is parsed a
                            // second time.
                            JSONObject config = new JSONObject(data.getString("config"));
                            if (config.has("last_url")) {// has last url
                                // The link opens when expire_date is absent or not yet past. An
                                // unparsable date opens nothing.
                                if (!config.has("expire_date") || !PlayerApp.dateFormat.parse(config.getString("expire_date")).before(new Date()))
                                    ShopUtils.openLink(activity, config.getString("last_url"), null);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            break;

            case 2: {
                // data lists the formats as {id, name}.
                try {
                    JSONArray formats = response.getJSONArray("data");
                    HashMap<Integer, String> names = new HashMap<>();
                    for (int i = 0; i < formats.length(); i++) {
                        JSONObject format = formats.getJSONObject(i);
                        names.put(format.getInt("id"), format.getString("name"));
                    }
                    ProductFormatType.setNames(names);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            case 3: {
                // The attribution is sent once; a failed one is sent again on the next start.
                AppSettings.getInstance().putPreference(Boolean.TRUE, "isAttributionSent");
            }
            break;

            default: {
                try {
                    LocalProduct.storeShopInfo(response);

                    // Reached only when every shop and currency field parsed.
                    activity.continueAfterShopInfo();
                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                    activity.continueAfterShopInfo();
                }
            }
            break;
        }
    }

    private void reportFailure(final int errorCode, final String msg) {
    }

    @Override
    public final void requestFailed(int errorCode, String message) {
        switch (mode) {
            case 0: {
            }
            break;

            // Without the format names the built-in ones are used.
            case 2: {
            }
            break;

            case 3: {
            }
            break;

            // Startup continues even when the shop info request fails.
            default: {
                activity.continueAfterShopInfo();
            }
            break;
        }
    }
}
