/*
 * Holds one credit entry parsed from JSON: two amounts, a gift text, an id, and a title stored as
 * name.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditModel {
	private double credit;
	private double finalCredit;
	private String gift;
	private int id;
	private String name;

	/**
	 * Every key is optional. Absent keys leave the defaults, 0 for numbers and null for strings,
	 * so an empty object gives an all-default model. A present key of the wrong type still throws
	 * JSONException.
	 */
	public static CreditModel parse(JSONObject obj) throws JSONException {
		CreditModel model = new CreditModel();
		if (obj.has("credit")) model.setCredit(obj.getDouble("credit"));
		if (obj.has("final_credit")) model.setFinalCredit(obj.getDouble("final_credit"));
		if (obj.has("gift")) model.setGift(obj.getString("gift"));
		if (obj.has("id")) model.setId(obj.getInt("id"));
		if (obj.has("title")) model.setName(obj.getString("title"));
		return model;
	}

	public double getCredit() {
		return credit;
	}

	public void setCredit(double credit) {
		this.credit = credit;
	}

	public double getFinalCredit() {
		return finalCredit;
	}

	public void setFinalCredit(double finalCredit) {
		this.finalCredit = finalCredit;
	}

	public String getGift() {
		return gift;
	}

	public void setGift(String gift) {
		this.gift = gift;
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
