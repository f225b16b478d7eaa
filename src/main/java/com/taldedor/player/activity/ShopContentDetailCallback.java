/*
 * Handles two kinds of server reply for ShopContentDetailActivity, and mode picks which. Mode 0
 * answers a rating submission and updates the rating fields, while any other mode carries product
 * details to parse and bind. Failures in mode 0 only show a toast. In other modes they also hide
 * the content and show the error layout, and a reply that cannot be parsed goes to requestFailed
 * so it takes the same path.
 */
package com.taldedor.player.activity;

import android.view.View;
import android.widget.Toast;

import app.net.ApiResponseListener;

import com.taldedor.player.PlayerApp;

import ir.ac.samt.bookreader.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShopContentDetailCallback implements ApiResponseListener {
  public final int mode;
  public final ShopContentDetailActivity activity;

  @Override
  public final void requestCompleted(JSONObject response) {
    ShopContentDetailActivity activity = this.activity;
    switch (this.mode)
    {
    case 0:
      try {
        // Count and average come from the data object, while the user's own rate is taken from the
        // rating bar rather than from the reply.
        activity.content.setRateCount(response.getJSONObject ("data").getInt("count"));
            activity.content.setRateAverage((float) response.getJSONObject("data").getDouble("avg"));
            activity.content.setMyRate(activity.ratingBar.getRating());
            // Two decimals are always shown, e.g. an average of 4.5 displays as 4.50.
            NumberFormat f = new DecimalFormat("0.00");
            activity.totalRate.setText(f.format(activity.content.getRateAverage()));
      }
      catch (JSONException ignored) {
			}
      // The saved-rate toast is shown even if reading the reply failed above.
      PlayerApp.showShortToast(R.string.product_msg_rate_saved);
      break;
    default:
      try {
        // Here data holds the product as a JSON string, which is parsed a second time.
        JSONObject data = new JSONObject(response.getString("data"));
        activity.content.parseOwnData(data, false);
      }
      catch (JSONException exception) {
        exception.getMessage();
        exception.fillInStackTrace();
        requestFailed(0, exception.getMessage());
        return;
      }
      catch (NullPointerException exception) {
        exception.getMessage();
        exception.fillInStackTrace();
        requestFailed(0, exception.getMessage());
        return;
      }
      int index = ShopContentDetailActivity.zero;
      activity.bindProducts();
      break;
    }
  }

  @Override
  public final void requestFailed(int code, String message) {
    ShopContentDetailActivity activity = this.activity;
		switch (this.mode)
    {
    case 0:
      PlayerApp.showToast(Toast.LENGTH_SHORT, message);
      break;
    default:
      PlayerApp.showToast(Toast.LENGTH_SHORT, message);
      activity.scrollView.setVisibility(View.GONE);
      activity.errorLayout.setVisibility(View.VISIBLE);
      // Products are still bound after a failure, as they are after success.
      activity.bindProducts();
      break;
    }
  }

  public ShopContentDetailCallback(ShopContentDetailActivity activity, int mode) {
    super();
    this.mode = mode;
    this.activity = activity;
  }
}
