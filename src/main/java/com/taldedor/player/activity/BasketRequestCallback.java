/*
 * Handles the JSON results of basket-related API requests for a BasketActivity, with the reaction
 * chosen by the mode fixed at construction. Modes 0 and 1 reload the basket. Mode 2 turns the
 * returned province list into a single-choice dialog. Any other mode reports that the address was
 * registered, hides the apply-address control and reloads.
 */
package com.taldedor.player.activity;

import com.taldedor.player.PlayerApp;
import app.dialog.ChooseItemsDialog;
import app.net.ApiResponseListener;

import ir.ac.samt.bookreader.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BasketRequestCallback implements ApiResponseListener {

	public final int mode;
	public final BasketActivity activity;

	public BasketRequestCallback(BasketActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void requestCompleted(JSONObject jo_) {
		BasketActivity tmpActivity;
		int pos;
		switch (mode) {
			case 0:
				activity.refreshBasket();
				break;
			case 1:
				activity.refreshBasket();
				break;
			case 2:
				try {
					JSONArray data = jo_.getJSONArray("data");
					String[] provinces = new String[data.length()];
					int[] provinceIds = new int[data.length()];
					pos = 0;
					tmpActivity = activity;
					// Preselects the province whose id equals activity.provinceId. If none
					// matches, pos stays 0, and if several match, the last one wins. For example,
					// ids [3, 7, 9] with provinceId 7 give pos 1.
					for (int i = 0; i < provinces.length; i++) {
						JSONObject jo = data.getJSONObject(i);
						provinces[i] = jo.getString("name");
						provinceIds[i] = jo.getInt("id");
						if (provinceIds[i] == tmpActivity.provinceId) {
							pos = i;
						}
					}

					tmpActivity = activity;
					ChooseItemsDialog itemsDialog = new ChooseItemsDialog(tmpActivity, tmpActivity.getString(R.string.player_lbl_address_provinces),
							provinces,
							pos,
							new androidx.appcompat.app.ChooseItemClickListener(this, 1, provinceIds, provinces));

					itemsDialog.show();

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			default:
				PlayerApp.showLongToast(R.string.player_msg_address_registered);
				activity.setApplyAddressVisible(false);
				activity.refreshBasket();
				break;
		}
	}

	@Override
	public void requestFailed(int responseCode, String responseMessage) {
		// Every mode shows the server message in a notice dialog, and responseCode is not read.
		switch (mode) {
			case 0:
				activity.showNoticeDialog(responseMessage);
				break;
			case 1:
				activity.showNoticeDialog(responseMessage);
				break;
			case 2:
				activity.showNoticeDialog(responseMessage);
				break;
			default:
				activity.showNoticeDialog(responseMessage);
				break;
		}
	}
}
