/*
 * Bag of a product's parsed metadata: cover, authors, table of contents, and string attributes
 * such as "view-type", "audio-length", "directions" and "direction". The default constructor
 * creates empty collections, while the int constructor leaves every field null.
 */
package app.reader;

import app.callbacks.ApiErrorListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BookMetadata {
    public Object cover;
    public Object attributes;
    public Object bookmarks;
    public Object authors;
    public Object chapters;
    public Object pageCache;
    public Object segments;
    public Object extras;
    public Object toc;
    public Object notes;

    public BookMetadata() {
        this.authors = new ArrayList();
        this.notes = new ArrayList();
        this.bookmarks = new ArrayList();
        this.pageCache = new ApiErrorListener(7);
        this.chapters = new ArrayList();
        this.segments = new ArrayList();
        this.attributes = new HashMap();
        this.toc = new ArrayList();
    }

    /**
     * A missing "audio-length" counts as 0; a non-numeric value throws NumberFormatException.
     */
    public long getAudioLength() {
        String s = (String) ((HashMap) this.attributes).get("audio-length");
        return Long.parseLong(s == null ? "0" : s);
    }

    /**
     * Looks for a "directions" JSON entry whose Page and Index equal the arguments and maps IsRtl
     * to "rtl" or "ltr". Without a match, or when the JSON is malformed, it uses the "direction"
     * attribute and then "rtl".
     */
    public String getDirection(int i, int i2) {
        String s = "rtl";
        String text = (String) ((HashMap) this.attributes).get("directions");
        try {
            JSONArray jsonArray = new JSONArray(text == null ? "[]" : text);
            for (int i3 = 0; i3 < jsonArray.length(); i3++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i3);
                if (jsonObject.getInt("Page") == i && jsonObject.getInt("Index") == i2) {
                    return jsonObject.getBoolean("IsRtl") ? "rtl" : "ltr";
                }
            }
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
        }
        String attribute = (String) ((HashMap) this.attributes).get("direction");
        if (attribute != null) {
            s = attribute;
        }
        return s;
    }

    public BookMetadata(int i) {}
}
