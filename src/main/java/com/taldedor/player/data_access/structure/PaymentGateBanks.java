/*
 * Parses one bank entry from JSON and links it to the PaymentGate passed in. The "id", "name",
 * "url" and "icon" keys are all required, as getInt and getString throw JSONException when a key
 * is absent.
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGateBanks {

    public int bankId;
    public PaymentGate paymentGate;
    public String name;
    public String url;
    public String iconUrl;

    public static PaymentGateBanks parse(JSONObject json, PaymentGate paymentGate) throws JSONException {
        PaymentGateBanks bank = new PaymentGateBanks();
        bank.bankId = json.getInt("id");
        bank.paymentGate = paymentGate;

        bank.name = json.getString("name");
        bank.url = json.getString("url");
        bank.iconUrl = json.getString("icon");

        return bank;
    }
}
