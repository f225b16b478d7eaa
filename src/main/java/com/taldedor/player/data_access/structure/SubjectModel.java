/*
 * Reads a flat subject entry from JSON, copying the required id and name keys into subjectId and
 * subjectString. Either key missing throws JSONException.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectModel {

    public int subjectId;
    public String subjectString;

    public static SubjectModel parse(JSONObject json) throws JSONException {
        SubjectModel subjectModel = new SubjectModel();
        subjectModel.subjectId = json.getInt("id");
        subjectModel.subjectString = json.getString("name");
        return subjectModel;
    }

}
