/*
 * Builds a subject tree from JSON recursively. Each node takes id and name, and a non-empty
 * children value is read as text and reparsed as an array. Each child is parsed the same way and
 * gets its parent's title as parentTitle.
 */
package com.taldedor.player.data_access.structure;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subject {
    public ArrayList<Subject> children;
    public int id;
    public String parentTitle = null;
    public String title = "";

    public static Subject parse(JSONObject jSONObject) throws JSONException {
        Subject subject = new Subject();
        subject.id = jSONObject.getInt("id");
        subject.title = jSONObject.getString("name");
        // Never null after parse, and empty for a leaf.
        subject.children = new ArrayList<>();
        if (jSONObject.has("children") && !jSONObject.getString("children").matches("")) {
            JSONArray jSONArray = new JSONArray(jSONObject.getString("children"));
            for (int i = 0; i < jSONArray.length(); i++) {
                Subject parse = parse(jSONArray.getJSONObject(i));
                parse.parentTitle = subject.title;
                subject.children.add(parse);
            }
        }
        return subject;
    }
}
