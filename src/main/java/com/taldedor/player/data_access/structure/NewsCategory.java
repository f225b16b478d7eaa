/*
 * Parses a news category from JSON, reshaping the title, the image URL and the optional count with
 * PersianUtils. The "id", "title" and "image" keys are required, since getString throws
 * JSONException when one is missing.
 */
package com.taldedor.player.data_access.structure;

import android.graphics.Bitmap;

import com.taldedor.player.utils.PersianUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Standard structure for news category objects
 *
 */
public class NewsCategory {

    public String id;
    public String title;
    public String iconUrl;
    public String count;

    public static NewsCategory parse(JSONObject j) throws JSONException {
        NewsCategory newsCategory = new NewsCategory();
        newsCategory.id = j.getString("id");
        newsCategory.title = PersianUtils.reshapeText(j.getString("title"));
        newsCategory.iconUrl = PersianUtils.reshapeText(j.getString("image"));
        // count stays null when "cnt" is absent.
        if (j.has("cnt"))
            newsCategory.count = PersianUtils.reshapeText(j.getString("cnt"));
        return newsCategory;
    }
    public Bitmap getIcon() {
        return null;
    }

}
