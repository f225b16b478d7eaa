/*
 * Gson-mapped search result whose JSON keys are set by @SerializedName and in places differ from
 * the field names, so "name" fills tagName, "subject" fills subjectName and "product_states" fills
 * productStates. Keys missing from the JSON leave strings, arrays and rate null, the boolean false
 * and the int 0.
 */
package com.taldedor.player.data_access.structure;

import com.google.gson.annotations.SerializedName;

public class SearchModel {

	@SerializedName("id")
	private String id;

	@SerializedName("title")
	private String title;

	@SerializedName("name")
	private String tagName;

	@SerializedName("subject")
	private String subjectName;

	@SerializedName("subtitle")
	private String subTitle;

	@SerializedName("avatar_url")
	private String avatarUrl;

	@SerializedName("person_names")
	private String[] personNames;

	@SerializedName("attributes")
	private String[] attributes;

	@SerializedName("description")
	private String description;

	/**
	 * Nested object of which only the "avg" member is mapped.
	 */
	@SerializedName("rate")
	private RateModel rate;
	/**
	 * Held as one string; nothing here splits it into ids.
	 */
	@SerializedName("product_format_ids")
	private String productFormatIds;
	@SerializedName("is_subscriptable")
	private boolean isSubscriptable;
	/**
	 * Read through getProductStates but written through setState.
	 */
	@SerializedName("product_states")
	private int productStates;

	/**
	 * Returns the stored array itself, so callers share it with this object.
	 */
	public String[] getPersonNames() {
		return personNames;
	}

	public String[] getAttributes() {
		return attributes;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getId() {
		return id;
	}

	public String getTagName() {
		return tagName;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAttributes(String[] attributes) {
		this.attributes = attributes;
	}

	public RateModel getRate() {
		return rate;
	}

	public void setRate(RateModel rate) {
		this.rate = rate;
	}

	public String getProductFormatIds() {
		return productFormatIds;
	}

	public void setProductFormatIds(String productFormatIds) {
		this.productFormatIds = productFormatIds;
	}

	public boolean isSubscriptable() {
		return isSubscriptable;
	}

	public void setSubscriptable(boolean subscriptable) {
		isSubscriptable = subscriptable;
	}

	public void setState(int state) {
		productStates = state;
	}

	public int getProductStates() {
		return productStates;
	}

	/**
	 * Non-static inner class, so an instance made with new needs an enclosing SearchModel.
	 */
	public class RateModel {

		@SerializedName("avg")
		private double avg;

		public double getAvg() {
			return avg;
		}

		public void setAvg(double avg) {
			this.avg = avg;
		}
	}

}
