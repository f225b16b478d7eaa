/*
 * Gson-mapped sort option: a title, the request_params string paired with it, and an is_checked
 * flag that stays false when the key is absent.
 */
package com.taldedor.player.data_access.structure;

import com.google.gson.annotations.SerializedName;

public class SearchOrder {
	@SerializedName("title")
	private String title;
	@SerializedName("request_params")
	private String requestParams;
	@SerializedName("is_checked")
	private boolean isChecked;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(String requestParams) {
		this.requestParams = requestParams;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
