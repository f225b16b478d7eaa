/*
 * Turns one group entry of the shop JSON into an item and loads its cover picture from local
 * storage. The constructor runs parse, which fills the shared fields through the base class before
 * reading the group's own id, name, content count and cover link. getImageCover builds its file
 * path from getImagePath, which creates the group image directory on demand, plus the item id, and
 * returns null whenever no picture can be read.
 */
package com.taldedor.player.data_access.structure;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.taldedor.player.PlayerApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopContentGroupItem extends ShopItem {
    private int contentCount;

    /**
     * Any required key missing from the JSON makes parse throw, so no half-filled object is
     * returned.
     */
    public ShopContentGroupItem(JSONObject jObject) throws JSONException {
        super();
        parse(jObject);
    }

    public int getContentCount() {
        return contentCount;
    }

    @Override
    public Bitmap getImageCover() {
        Bitmap bitmap = null;
        // For id 42 the string passed on is getImagePath() + "/42"; a file that does not exist
        // yields null without opening anything.
        String filePath = PlayerApp.getImagePath(getImagePath() + "/" + getId());
        if (new File(filePath).exists()) {
            try {
                FileInputStream fis = new FileInputStream(filePath);
                try {
                    bitmap = BitmapFactory.decodeStream(fis);
                } finally {
                    // Closing in finally releases the stream even when decoding throws.
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                e.getMessage();
                e.fillInStackTrace();
            } catch (IOException e) {
                e.getMessage();
                e.fillInStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public String getImagePath() {
        String path = PlayerApp.getImagesDir() + "/group";

        File dir = new File(path);
        // The directory is created only when absent, so later calls skip mkdirs.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path;
    }

    @Override
    public void parse(JSONObject jObject) throws JSONException {
        // The base fields are parsed before the group-specific ones.
        super.parse(jObject);

        setId(jObject.getInt("group_id"));
        setName(jObject.getString("group_name"));
        setContentCount(jObject.getInt("content_count"));
        setCoverLink(jObject.getString("small_group_cover_link"));
    }

    public void setContentCount(int contentCount) {
        this.contentCount = contentCount;
    }
}
