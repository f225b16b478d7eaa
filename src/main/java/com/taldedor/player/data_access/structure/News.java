/*
 * Builds news items either from explicit values (create) or from a JSON object (parse). parse
 * reshapes every text field with PersianUtils. It also joins the titles of the nested categories,
 * each parsed by NewsCategory.parse, into one comma-separated categoryTitle. getIcon returns null.
 */
package com.taldedor.player.data_access.structure;

import android.graphics.Bitmap;

import com.taldedor.player.utils.PersianUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data structure for news objects
 *
 */
public class News {

    public String id;
    public String title;
    public String categoryTitle;
    public String date;
    public String jalaliDate;
    public String content;
    public String contentUrl;
    public String iconUrl;
    public String viewCount;


    /**
     * The agency argument is stored in categoryTitle.
     */
    public static News create(String id, String title, String agency, String date, String jalaliDate, String content, String contentUrl, String viewCount, String iconUrl) {
        News news = new News();
        news.id = id;
        news.title = title;
        news.categoryTitle = agency;
        news.date = date;
        news.jalaliDate = jalaliDate;
        news.content = content;
        news.contentUrl = contentUrl;
        news.viewCount = viewCount;
        news.iconUrl = iconUrl;
        return news;
    }


    public static News parse(JSONObject j) throws JSONException {

        News newss = new News();
        newss.id = j.getString("id");
        newss.title = PersianUtils.reshapeText(j.getString("title"));

        // "categories" is read as a string and parsed again as a JSON array.
        JSONArray categoryJson = new JSONArray(j.getString("categories"));
        String cate = "";
        for (int i = 0; i < categoryJson.length(); i++) {
            NewsCategory newsCategory = NewsCategory.parse(categoryJson.getJSONObject(i));
            // Each title gets a leading comma: "A" then "B" builds ",A,B", and the substring below
            // drops the first comma to give "A,B". With no categories the empty string is reshaped
            // as it is.
            cate = cate + "," + newsCategory.title;
        }
        if (cate.length() > 0) {
            newss.categoryTitle = PersianUtils.reshapeText(cate.substring(1, cate.length()));
        } else {
            newss.categoryTitle = PersianUtils.reshapeText(cate);
        }

        // Each getString throws JSONException when its key is absent, so all of these keys are
        // required.
        newss.date = PersianUtils.reshapeText(j.getString("create_date"));
        newss.jalaliDate = PersianUtils.reshapeText(j.getString("fdate"));
        newss.iconUrl = PersianUtils.reshapeText(j.getString("image"));
        newss.content = PersianUtils.reshapeText(j.getString("content"));
        newss.contentUrl = PersianUtils.reshapeText(j.getString("url"));
        newss.viewCount = PersianUtils.reshapeText(j.getString("view_count"));
        return newss;
    }

    public Bitmap getIcon() {
        return null;
    }
}
