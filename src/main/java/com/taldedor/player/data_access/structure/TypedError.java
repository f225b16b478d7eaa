/*
 * Holds an error message paired with a server type string. writeJson emits the same message and
 * type keys that parse reads, so the two round-trip. parseList turns a JSON array into a
 * fixed-size array in the same order, and a single bad element throws and discards the whole
 * result. The TYPE_ constants are type values meant for comparison with getType.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypedError {
    public static final String TYPE_INCONSISTENT_FORMAT = "sellgroup_format_ids";
    public static final String TYPE_PRODUCT_DISCOUNT = "discount";
    public static final String TYPE_PRODUCT_EXISTING = "existing";
    public static final String TYPE_TRANSPORT_METHOD = "transport_method";
    private String message;
    private String type;

    /**
     * Takes the message first and the type second, the same order parse passes them.
     */
    public TypedError(String str, String str2) {
        this.message = str;
        this.type = str2;
    }

    /**
     * Both keys are required, and either one missing throws JSONException.
     */
    public static TypedError parse(JSONObject jSONObject) throws JSONException {
        return new TypedError(jSONObject.getString("message"), jSONObject.getString("type"));
    }

    public static TypedError[] parseList(JSONArray jSONArray) throws JSONException {
        int length = jSONArray.length();
        TypedError[] typedErrorArr = new TypedError[length];
        for (int i = 0; i < length; i++) {
            typedErrorArr[i] = parse(jSONArray.getJSONObject(i));
        }
        return typedErrorArr;
    }

    public String getMessage() {
        return this.message;
    }

    public String getType() {
        return this.type;
    }

    public void setMessage(String str) {
        this.message = str;
    }

    public void setType(String str) {
        this.type = str;
    }

    public JSONObject writeJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("message", this.message);
        jSONObject.put("type", this.type);
        return jSONObject;
    }
}
