/*
 * Abstract base for catalog items that keeps product fields plus raw JSON arrays of attributes and
 * people, parsing those arrays again on each read. Setters take JSON text; getters rebuild typed
 * lists, and the role getters filter people by one role bit and join their names. setFormatId also
 * fills contentType from the format while none is set, so the order of calls relative to
 * setContentType matters. Identity rests on productId alone.
 */
package com.taldedor.player.data_access.structure;

import com.taldedor.player.utils.StringUtils;

import app.callbacks.AppDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Product {
    public final static String TAG = "PRODUCT";
    private int state, formatId;
    private long productId, adminId;
    private String adminName;
    /**
     * Raw JSON arrays kept as received; getAttributes and getPeople parse them again on every
     * call, and either may stay null until a setter succeeds.
     */
    private JSONArray attributes, people;

    protected String name;
    /**
     * Starts as Unknown so that the first setFormatId can derive it.
     */
    private ContentType contentType = ContentType.Unknown;

    /**
     * Two products are equal when their productIds match, whatever their other fields; any other
     * object falls back to identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Product) {
            return (this.productId == ((Product) o).productId);
        } else {
            return super.equals(o);
        }
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its halves, consistent with equals; for id
     * 0x100000005 the hash is 5 ^ 1 = 4.
     */
    @Override
    public int hashCode() {
        return (int) (productId ^ (productId >>> 32));
    }

    public long getAdminId() {
        return adminId;
    }

    public String getAdminName() {
        return adminName;
    }

    /**
     * Parses each element with Attribute.parse; a JSONException on any element discards those
     * already parsed and yields an empty list, and a null array also gives an empty list.
     */
    public ArrayList<Attribute> getAttributes() {
        try {
            JSONArray tmpAttributes = attributes;
            ArrayList<Attribute> array = new ArrayList<>();
            if (tmpAttributes != null) {
                JSONObject obj;
                for (int ctr = 0; ctr < tmpAttributes.length(); ctr++) {
                    obj = tmpAttributes.getJSONObject(ctr);
                    array.add(Attribute.parse(obj));
                }
            }
            return array;
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Never returns null, unlike getPeopleJson.
     */
    public JSONArray getAttributesJson() {
        return (attributes == null) ? new JSONArray() : attributes;
    }

    /**
     * Collects people whose role bitmask has bit 0x2 set; because role is a bitmask, one person
     * can appear in several of these role lists.
     */
    public String getAuthors() {
        if (people == null)
            return "";
        ArrayList<Person> arrayList = getPeople();
        // Each match is appended as ", name", so the text starts with a comma whenever anything
        // matched.
        String str = "";
        for (Person person : arrayList)
            if ((person.role & 0x2) == 0x2)
                str += ", " + person.name;
        // Only the comma is cut off, so Ann and Bob give " Ann, Bob" with a leading space; no
        // match, or a single empty name giving ", ", yields "".
        if (str.length() > 2) {
            str = str.substring(1);
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Same join as getAuthors, for role bit 0x2000.
     */
    public String getConcessioner() {
        if (people == null)
            return "";
        ArrayList<Person> arrayList = getPeople();
        String str = "";
        for (Person person : arrayList)
            if ((person.role & 0x2000) == 0x2000)
                str += ", " + person.name;
        if (str.length() > 2) {
            str = str.substring(1);
        } else {
            str = "";
        }
        return str;
    }

    public ContentType getContentType() {
        return contentType;
    }

    /**
     * Same join as getAuthors, for role bit 0x800.
     */
    public String getCreator() {
        if (people == null)
            return "";
        ArrayList<Person> arrayList = getPeople();
        String str = "";
        for (Person person : arrayList)
            if ((person.role & 0x800) == 0x800)
                str += ", " + person.name;
        if (str.length() > 2) {
            str = str.substring(1);
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Same join as getAuthors, for role bit 0x4000.
     */
    public String getDirector() {
        if (people == null)
            return "";
        ArrayList<Person> arrayList = getPeople();
        String str = "";
        for (Person person : arrayList)
            if ((person.role & 0x4000) == 0x4000)
                str += ", " + person.name;
        if (str.length() > 2) {
            str = str.substring(1);
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Same join as getAuthors, for role bit 0x8.
     */
    public String getEditor() {
        if (people == null)
            return "";
        ArrayList<Person> arrayList = getPeople();
        String str = "";
        for (Person person : arrayList)
            if ((person.role & 0x8) == 0x8)
                str += ", " + person.name;
        if (str.length() > 2) {
            str = str.substring(1);
        } else {
            str = "";
        }
        return str;
    }

    public int getFormatId() {
        return formatId;
    }

    /**
     * Same join as getAuthors, for role bit 0x20.
     */
    public String getLecture() {
        if (people == null)
            return "";
        ArrayList<Person> arrayList = getPeople();
        String str = "";
        for (Person person : arrayList)
            if ((person.role & 0x20) == 0x20)
                str += ", " + person.name;
        if (str.length() > 2) {
            str = str.substring(1);
        } else {
            str = "";
        }
        return str;
    }

    public String getName() {
        return name;
    }

    /**
     * Same join as getAuthors, for role bit 0x40.
     */
    public String getNarrator() {
        if (people == null)
            return "";
        ArrayList<Person> arrayList = getPeople();
        String str = "";
        for (Person person : arrayList)
            if ((person.role & 0x40) == 0x40)
                str += ", " + person.name;
        if (str.length() > 2) {
            str = str.substring(1);
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Hands the stored array to AppDatabase.parsePeople and turns a JSONException into an empty
     * list; the role getters check people for null before calling this.
     */
    public ArrayList<Person> getPeople() {
        try {
            return AppDatabase.parsePeople(people);
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * May return null when setPeople has never succeeded.
     */
    public JSONArray getPeopleJson() {
        return people;
    }

    public long getProductId() {
        return productId;
    }

    /**
     * Same join as getAuthors, for role bit 0x10.
     */
    public String getProvider() {
        if (people == null)
            return "";
        ArrayList<Person> arrayList = getPeople();
        String str = "";
        for (Person person : arrayList)
            if ((person.role & 0x10) == 0x10)
                str += ", " + person.name;
        if (str.length() > 2) {
            str = str.substring(1);
        } else {
            str = "";
        }
        return str;
    }

    /**
     * Same join as getAuthors, for role bit 0x1.
     */
    public String getPublisher() {
        if (people == null)
            return "";
        ArrayList<Person> arrayList = getPeople();
        String str = "";
        for (Person person : arrayList)
            if ((person.role & 0x1) == 0x1)
                str += ", " + person.name;
        if (str.length() > 2) {
            str = str.substring(1);
        } else {
            str = "";
        }
        return str;
    }

    public int getState() {
        return state;
    }

    /**
     * Same join as getAuthors, for role bit 0x4.
     */
    public String getTranslator() {
        if (people == null)
            return "";
        ArrayList<Person> arrayList = getPeople();
        String str = "";
        for (Person person : arrayList)
            if ((person.role & 0x4) == 0x4)
                str += ", " + person.name;
        if (str.length() > 2) {
            str = str.substring(1);
        } else {
            str = "";
        }
        return str;
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    /**
     * Text that StringUtils.isEmpty reports empty leaves the current attributes unchanged, and
     * malformed JSON is swallowed, also keeping the old value.
     */
    public void setAttributes(String _attributes) {
        try {
            if (!StringUtils.isEmpty(_attributes))
                attributes = new JSONArray(_attributes);
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
        }
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * Stores the format and, only while contentType is null or Unknown, derives it: AUDIO_MP3 or
     * AUDIO_FARAKETAB2 (100, 12) give Music, VIDEO_FARAKETAB, VIDEO_MKV or VIDEO_MP4 (11, 102,
     * 101) give Movie, and any other id, such as 6, gives Book. A type set earlier through
     * setContentType is kept, and later calls here never replace a derived type.
     */
    public void setFormatId(int formatId) {
        this.formatId = formatId;
        if (contentType == null || contentType == ContentType.Unknown) {
            if ((formatId == ProductFormatType.AUDIO_MP3.getId()) ||
                    (formatId == ProductFormatType.AUDIO_FARAKETAB2.getId())) {
                this.contentType = ContentType.Music;
            } else if ((formatId == ProductFormatType.VIDEO_FARAKETAB.getId()) ||
                    (formatId == ProductFormatType.VIDEO_MKV.getId()) ||
                    (formatId == ProductFormatType.VIDEO_MP4.getId())) {
                this.contentType = ContentType.Movie;
            } else {
                this.contentType = ContentType.Book;
            }
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * No empty check here: malformed text raises JSONException, which is swallowed and leaves the
     * previous array in place.
     */
    public void setPeople(String _people) {
        try {
            people = new JSONArray(_people);
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
        }
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

	public void setState(int state) {
		this.state = state;
	}
}
