/*
 * Parses one system tag from JSON. id, name, parent_id and type are all required, so a missing or
 * non-numeric value throws JSONException instead of defaulting.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class SysTag {
    public int id;
    public String name;
    public int parentId;
    public int type;

    public static SysTag parse(JSONObject jSONObject) throws JSONException {
        SysTag sysTag = new SysTag();
        sysTag.id = jSONObject.getInt("id");
        sysTag.name = jSONObject.getString("name");
        sysTag.parentId = jSONObject.getInt("parent_id");
        sysTag.type = jSONObject.getInt("type");
        return sysTag;
    }
}
