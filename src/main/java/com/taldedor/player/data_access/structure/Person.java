/*
 * Builds a Person from one JSON object: id, role and name are required and throw JSONException
 * when absent, while description and the logo_link avatar fall back to empty strings.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class Person {
	public String name, description, avatarUrl;
	public int id, role;

	public static Person parse(JSONObject obj) throws JSONException {
		Person person = new Person();

		person.id = obj.getInt("id");
		person.role = obj.getInt("role");
		person.name = obj.getString("name");

		if (obj.has("description")) {
			person.description = obj.getString("description");
		} else {
			person.description = "";
		}
		if (obj.has("logo_link")) {
			person.avatarUrl = obj.getString("logo_link");
		} else {
			person.avatarUrl = "";
		}

		return person;
	}
}
