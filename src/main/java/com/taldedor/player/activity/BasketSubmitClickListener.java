/*
 * Submits the discount code typed into a DiscountCodeDialog. The trimmed code and the configured
 * shop id go as a JSON body in a PUT to the path built from "2" and "basket". A wait dialog is
 * shown during the request, and a ResponseHelper in mode 15 handles the reply.
 */
package com.taldedor.player.activity;

import android.os.Handler;
import android.view.View;

import app.callbacks.ListenerWrapper;
import app.dialog.DiscountCodeDialog;
import app.net.ShopApi;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class BasketSubmitClickListener implements View.OnClickListener {
  public final BasketActivity activity;
  public final DiscountCodeDialog dialog;

  @Override
  public final void onClick(View view) {
    String serial = this.dialog.codeInput.getText().toString().trim();
    // Blank or whitespace-only input sends nothing and leaves the dialog open.
    if (serial != null && !serial.equals("")) {
      ListenerWrapper waitDialog = PlayerApp.createWaitDialog(this.activity);
      com.droid4you.util.cropimage.ResponseHelper callback = new com.droid4you.util.cropimage.ResponseHelper(this, 15);
      ArrayList path = android.support.v4.media.a_2.x("2", "basket");
      try {
        JSONObject body = new JSONObject();
        body.put("shop_id", AppSettings.getInstance().getShopId());
        body.put("serial", serial);
        ApiClient.put(waitDialog, path, body, null, callback);
      } catch (JSONException e) {
        e.getMessage();
        e.fillInStackTrace();
        Handler handler = PlayerApp.mainHandler;
      }
    }
  }

  public BasketSubmitClickListener(BasketActivity activity, DiscountCodeDialog dialog) {
    super();
    this.activity = activity;
    this.dialog = dialog;
  }
}
