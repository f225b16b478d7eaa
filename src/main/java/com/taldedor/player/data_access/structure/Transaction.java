/*
 * Parses one transaction record from JSON. date, content, price and gate are all required; date
 * stays as the server's text, and price is read as a double.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {
    public String content;
    public String date;
    public String gate;
    public double price;

    public static Transaction parse(JSONObject jSONObject) throws JSONException {
        Transaction transaction = new Transaction();
        transaction.date = jSONObject.getString("date");
        transaction.content = jSONObject.getString("content");
        transaction.price = jSONObject.getDouble("price");
        transaction.gate = jSONObject.getString("gate");
        return transaction;
    }
}
