/*
 * A band listing publishers built from a JSON array of person objects, plus the request-parameter
 * string handed over by the factory.
 */
package com.taldedor.player.data_access.structure;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopBandPublisherList extends ShopBand {
    private ArrayList<Publisher> publishers = new ArrayList<Publisher>();
    private String requestParams;

    public ShopBandPublisherList(JSONArray jFrontPagePersons, String requestParams) throws JSONException {
        this.requestParams = requestParams;
        // Each element must carry id, name and logo_link; one element missing any of them aborts
        // the whole constructor with JSONException.
        for (int i = 0; i < jFrontPagePersons.length(); i++) {
            JSONObject jPerson = jFrontPagePersons.getJSONObject(i);
            publishers.add(Publisher.create(jPerson.getInt("id"),
                    jPerson.getString("name"), jPerson.getString("logo_link")));
        }
    }

    public ArrayList<Publisher> getPublishers() {
        return publishers;
    }

    public String getRequestParams() {
        return requestParams;
    }
}
