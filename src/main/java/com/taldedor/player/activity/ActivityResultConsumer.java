/*
 * Routes one result object to one of three screens, chosen by the type code given at construction.
 * Type 0 marks the current sentence of a reader page as the renderer's last run and refreshes that
 * page. Type 1 turns a profile server reply into a payment page launch, a toast, or a started
 * intent. Any other type stores a search parameter string and reruns the search. Each type must be
 * paired with its matching target class, because every branch casts the target without checking.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.ProfileFragment;
import com.taldedor.player.activity.fragment.SearchFragment;
import com.taldedor.player.widget.TextRenderer;

import analytics.AnalyticsTracker;
import callback.ResultConsumer;
import app.reader.TextIndex;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActivityResultConsumer implements ResultConsumer {
	public final Object target;
	public final int type;

	public ActivityResultConsumer(Object obj, int i) {
		this.type = i;
		this.target = obj;
	}

	@Override
	public final void accept(Object obj) {
		int i = this.type;
		Object target = this.target;
		switch (i) {
			case 0: {
				ReadActivityRunnable runnable = (ReadActivityRunnable) target;
				TextRenderer textRenderer = (TextRenderer) obj;
				ReadActivity readActivity = runnable.activity;
				// The sentence index is used directly as a position in the renderer's run list, so
				// it must lie within that list whenever the list is non-null.
				int index = readActivity.sentenceIndex;
				ArrayList<TextIndex> arrayList = textRenderer.runs;
				if (arrayList != null) {
					TextIndex textIndex = (TextIndex) arrayList.get(index);
					if (textIndex != null) {
						textRenderer.lastRun = textIndex;
					}
				}
				RecyclerView.Adapter pagesAdapter = readActivity.pagesAdapter;
				if (pagesAdapter != null) {
					// This is skipped while no adapter exists; the sentence index goes along as
					// the change payload for the item at pageIndex.
					pagesAdapter.notifyItemChanged(readActivity.pageIndex, Integer.valueOf(readActivity.sentenceIndex));
				}
				return;
			}
			case 1: {
				ProfileFragment fragment = (ProfileFragment) target;
				if (obj instanceof JSONObject) {
					JSONObject jSONObject2 = (JSONObject) obj;
					try {
						// A reply with html_content needs a payment page: its HTML and success_url
						// go to PaymentGatewayActivity, and the result comes back under request
						// code 10002.
						if (jSONObject2.has("html_content")) {
							String string = jSONObject2.getString("html_content");
							Intent intent2 = new Intent(fragment.getActivity(), PaymentGatewayActivity.class);
							intent2.putExtra("html_text", string);
							intent2.putExtra("success_url", jSONObject2.getString("success_url"));
							fragment.startActivityForResult(intent2, 10002);
						} else {
							PlayerApp.showToast(1, jSONObject2.getString("msg"));
							// Otherwise msg is shown, and the data field, itself a JSON string, is
							// parsed again; only a success value of "1" records analytics event 3
							// and shows a second toast.
							if (new JSONObject(jSONObject2.getString("data")).getString("success").equals("1")) {
								AnalyticsTracker.getInstance().track(3);
								Toast.makeText(fragment.getActivity(), "\u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0645\u0642\u062f\u0627\u0631 \u0634\u0627\u0631\u0698", 0).show();
							}
						}
					} catch (JSONException e) {
						e.getMessage();
						e.fillInStackTrace();
						// A missing key or malformed data string ends here with a logged warning,
						// and no toast or launch happens.
						Log.w("ActivityResultConsumer", "Profile result could not be read", e);
						Handler handler = PlayerApp.mainHandler;
					}
				} else if (obj instanceof Intent) {
					fragment.startActivityForResult((Intent) obj, 10003);
				}
				return;
			}
			default: {
				SearchFragment fragment = (SearchFragment) target;
				// The parameters are set before search is called, so that call sees the new value
				// along with the current input text.
				fragment.searchParams = (String) obj;
				fragment.search(fragment.searchInput.getText().toString(), true);
				return;
			}
		}
	}
}
