/*
 * Builds a Screenshot from JSON, taking its id from the "row" key; each image URL is read only
 * when its numeric key is present and otherwise stays null.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class Screenshot {
	public int id;
	public String smallImageUrl, bigImageUrl;

	public static Screenshot parse(JSONObject obj) throws JSONException {
		Screenshot screenshot = new Screenshot();

		screenshot.id = obj.getInt("row");

		if (obj.has("536870912")) {
			screenshot.smallImageUrl = obj.getString("536870912");
		}
		if (obj.has("134217728")) {
			screenshot.bigImageUrl = obj.getString("134217728");
		}

		return screenshot;
	}
}
