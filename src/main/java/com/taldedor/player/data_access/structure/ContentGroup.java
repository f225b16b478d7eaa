/*
 * Holds a content group's id, name and item count, filled by parse from a JSON object.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentGroup {

	public static final String TAG = "TALDEDOR_GROUP_CONTENT";
	private int contentCount;
	private int id;
	private String name;

	/**
	 * All three keys are required: group_id, group_name and content_count. A missing or mistyped
	 * key throws JSONException.
	 */
	public static ContentGroup parse(JSONObject obj) throws JSONException {
		ContentGroup group = new ContentGroup();
		group.setId(obj.getInt("group_id"));
		group.setName(obj.getString("group_name"));
		group.setContentCount(obj.getInt("content_count"));
		return group;
	}

	public int getContentCount() {
		return contentCount;
	}

	public void setContentCount(int contentCount) {
		this.contentCount = contentCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
