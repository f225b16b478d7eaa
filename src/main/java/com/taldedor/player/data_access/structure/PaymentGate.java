/*
 * Parses a payment gateway from JSON and maps its numeric interaction_levels to the
 * InteractionLevels enum. successUrl stays empty when the JSON has no "success_url".
 */
package com.taldedor.player.data_access.structure;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGate {

    public int id;
    public String name;
    public InteractionLevels interactionLevels;
    public String successUrl = "";

    public static PaymentGate parse(JSONObject json) throws JSONException {
        PaymentGate gate = new PaymentGate();
        gate.id = json.getInt("id");
        gate.name = json.getString("name");
        if (json.has("success_url"))
            gate.successUrl = json.getString("success_url");
        // An unknown interaction level makes get throw IllegalArgumentException, so parse fails
        // for that gateway.
        gate.interactionLevels = InteractionLevels.get(json.getInt("interaction_levels"));
        return gate;
    }

    /**
     * Constants carry explicit codes that differ from their declaration order: 2 maps to HSDP, the
     * fourth constant.
     */
    public enum InteractionLevels {
        FARAKETAB_PAYMENT(0),
        NORMAL(3),
        PAYMENT_GATEWAY(4),
        HSDP(2),
        USSD(1),
        CEFEBAZAAR_PAYMENT(5);

        private int value;

        InteractionLevels(int value) {
            this.value = value;
        }

        /**
         * Linear scan over values(); the first constant with a matching code is returned.
         */
        public static InteractionLevels get(int value) {
            for (InteractionLevels t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            throw new IllegalArgumentException("no type corresponding to '" + value + "' was found");
        }


    }
}
