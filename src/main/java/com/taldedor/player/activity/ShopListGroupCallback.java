/*
 * Handles server replies for ShopListGroupActivity, and mode picks the request. In mode 0 the
 * whole reply goes to showLayout, and a failure falls back to loadContent(false). In other modes
 * the group name is read from data into listTitle and the search label is refreshed. A failure in
 * those modes shows an error only when there is no network.
 */
package com.taldedor.player.activity;

import app.net.ApiResponseListener;

import com.taldedor.player.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopListGroupCallback implements ApiResponseListener {
  public final int mode;
  public final ShopListGroupActivity activity;

  @Override
  public final void requestCompleted(JSONObject response) {
        ShopListGroupActivity activity = this.activity;
    switch (this.mode)
    {
    case 0:
      activity.showLayout(response);
      break;

    default:
      // A reply without data, or with data that cannot be parsed, leaves the title unchanged.
      if (response.has("data"))
      {
        try
        {
          JSONObject x = new JSONObject(response.getString("data"));
            activity.listTitle = x.getString("name");
            activity.refreshSearchLabel();
        }
        catch (JSONException exception)
        {
          exception.getMessage();
        }
      }
      break;
    }
  }

  @Override
  public final void requestFailed(int code, String message) {
        ShopListGroupActivity activity = this.activity;
    switch (this.mode)
    {
    case 0:
      activity.loadContent(false);
      break;

    default:
      // Failures while the network is up show nothing.
      if (!AppUtils.isNetworkConnected())
      {
        activity.showConnectionError();
      }
      break;
    }

  }

	public ShopListGroupCallback (ShopListGroupActivity activity, int mode)
	{
		super();
		this.mode = mode;
		this.activity = activity;
	}
}
