/*
 * Handles the outcome of a basket checkout step for BasketActivity, with the branch chosen by the
 * type code. Type 0 first reports a cart event for all basket products and then acts on the
 * result. A gate needing the in-app payment flow triggers a sell request for the invoice, a JSON
 * reply opens a payment page or shows its message, and an Intent is started for result. Any other
 * type shows the selected transport method's notice for confirmation before passing the object on.
 * If there is no notice, it hands the object straight to the activity's fallback callback.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Handler;

import analytics.AnalyticsTracker;
import app.dialog.MessageDialog;
import callback.ResultConsumer;
import app.net.ShopApi;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.PaymentGate;
import com.taldedor.player.data_access.structure.ShopProduct;
import com.taldedor.player.utils.ShopUtils;
import com.taldedor.player.utils.StringUtils;

import ir.ac.samt.bookreader.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class BasketResultConsumer implements ResultConsumer {
	public final BasketActivity activity;
	public final int type;

	public BasketResultConsumer(BasketActivity basketActivity, int i) {
		this.type = i;
		this.activity = basketActivity;
	}

	@Override
	public final void accept(Object obj) {
		Intent intent;
		int i = this.type;
		BasketActivity basketActivity = this.activity;
		switch (i) {
			case 0:
				// The cart event is reported before the result is inspected, so it fires even when
				// the object matches none of the branches below.
				ShopUtils.reportCartEvents(this.activity, 4, null, Arrays.<ShopProduct>asList(this.activity.products), this.activity.invoiceId, this.activity.purchaseData);
				if ((obj instanceof PaymentGate) && ((PaymentGate) obj).interactionLevels == PaymentGate.InteractionLevels.FARAKETAB_PAYMENT) {
					// The chosen gate's id goes into the static requestCounter shared by every
					// BasketActivity before the sell request is sent.
					BasketActivity.requestCounter = ((PaymentGate) obj).id;
					ShopApi.requestSell(new BasketRequestCallback2(this.activity, 0), this.activity.invoiceId, new BasketRequestCallback(this.activity, 0));
					return;
				}
				if (obj instanceof JSONObject) {
					JSONObject jSONObject2 = (JSONObject) obj;
					try {
						if (jSONObject2.has("html_content")) {
							String string = jSONObject2.getString("html_content");
							intent = new Intent(this.activity, PaymentGatewayActivity.class);
							// Unlike the profile flow, the invoice id travels with the payment
							// page, and the result returns under request code 1.
							intent.putExtra("invoiceId", this.activity.invoiceId);
							intent.putExtra("html_text", string);
							intent.putExtra("success_url", jSONObject2.getString("success_url"));
							this.activity.startActivityForResult(intent, 1);
						} else {
							PlayerApp.showToast(1, jSONObject2.getString("msg"));
							// data is a nested JSON string, and only a success value of "1"
							// records analytics event 3; a JSON error leaves the screen unchanged.
							if (new JSONObject(jSONObject2.getString("data")).getString("success").equals("1")) {
								AnalyticsTracker.getInstance().track(3);
							}
						}
					} catch (JSONException e) {
						e.getMessage();
						e.fillInStackTrace();
						Handler handler = PlayerApp.mainHandler;
					}
				} else if (obj instanceof Intent) {
					intent = (Intent) obj;
					// A missing gateId extra stores 0.
					BasketActivity.requestCounter = intent.getIntExtra("gateId", 0);
					this.activity.startActivityForResult(intent, 10003);
					return;
				} else {
					return;
				}
				return;
			default:
				// A non-empty transport notice is shown first. The confirm button's
				// MultiClickListener receives both the object and the dialog, so passing the
				// result on waits for the user's confirmation.
				if (!StringUtils.isEmpty(basketActivity.selectedTransportMethod)) {
					MessageDialog messageDialog = new MessageDialog(basketActivity, basketActivity.getString(R.string.public_lbl_notice), basketActivity.selectedTransportMethod);
					messageDialog.setButtonFromResource(-1, R.string.public_lbl_confirm, new MultiClickListener(basketActivity, 0, obj, messageDialog));
					messageDialog.showRegular();
					return;
				}
				// With no notice, the result goes to the fallback callback at once.
				basketActivity.fallbackCallback.accept(obj);
				return;
		}
	}
}
