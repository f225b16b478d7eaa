/*
 * Builds an attribute with an id, name and value from JSON; parse needs all three keys and throws
 * JSONException when one is missing.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class Attribute {
    public int id;
    public String value;
    public String name;

    public static Attribute parse(JSONObject json) throws JSONException {
        Attribute attribute = new Attribute();
        attribute.id = json.getInt("id");
        attribute.value = json.getString("value");
        attribute.name = json.getString("name");
        return attribute;
    }
}
