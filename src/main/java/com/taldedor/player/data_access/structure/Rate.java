/*
 * Builds a Rate from a JSON object; value, date, content_id and content_name are all required, and
 * a missing key makes getInt or getString throw JSONException.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class Rate {
	public int value, contentId;
	public String date, contentName;

	public static Rate parse(JSONObject obj) throws JSONException {
		Rate rate = new Rate();

		rate.value = obj.getInt("value");
		rate.date = obj.getString("date");
		rate.contentId = obj.getInt("content_id");
		rate.contentName = obj.getString("content_name");

		return rate;
	}
}
