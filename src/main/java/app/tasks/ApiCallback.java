package app.tasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ChargeDialog;
import app.dialog.FilterDialog2;
import app.dialog.PaymentGatesDialog;
import app.dialog.TermsDialog;
import app.json.JsonListParser;
import app.net.ApiResponseListener;

import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.CreditModel;
import com.taldedor.player.utils.StartStopListener;

import ir.ac.samt.bookreader.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One class for several small request roles, chosen by kind:
 * 3 the credit of a PaymentGatesDialog, then its gate list;
 * 4 the wallet gate list of a ChargeDialog;
 * 5 the wait indicator of a FilterDialog2 (start/stop only);
 * 6 the reply to a review sent from a CommentDialog;
 * 7 the HTML page of a TermsDialog;
 * 8, 9 a list row (RecyclerView.ViewHolder) that stays disabled while its link or live content loads;
 * 10 a wait dialog over a payment dialog (owner, a Dialog) while its request runs (start/stop only).
 */
public final class ApiCallback implements ApiResponseListener, StartStopListener
{
	public final Object owner;
	public final int kind;
	public ProgressDialog waitDialog;

	public ApiCallback(Object owner, int kind)
	{
		this.owner = owner;
		this.kind = kind;
	}

	@Override
	public void start()
	{
		switch (kind)
		{
			case 5:
				((FilterDialog2) owner).start();
				break;
			case 8:
			case 9:
				((RecyclerView.ViewHolder) owner).itemView.setEnabled(false);
				break;
			case 10:
				waitDialog = new ProgressDialog(((Dialog) owner).getContext());
				waitDialog.setMessage(((Dialog) owner).getContext().getString(R.string.public_msg_wait));
				waitDialog.setCancelable(false);
				waitDialog.show();
				break;
			default:
				break;
		}
	}

	@Override
	public void stop()
	{
		switch (kind)
		{
			case 5:
				((FilterDialog2) owner).stop();
				break;
			case 8:
			case 9:
				((RecyclerView.ViewHolder) owner).itemView.setEnabled(true);
				break;
			case 10:
				if (waitDialog != null)
				{
					waitDialog.dismiss();
					waitDialog = null;
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void requestCompleted(JSONObject response)
	{
		try
		{
			switch (kind)
			{
				case 3:
				{
					// The credit in the shop's currency (id 0 when no currency id is stored).
					PaymentGatesDialog dialog = (PaymentGatesDialog) owner;
					int currencyId = Math.max(((SharedPreferences) AppSettings.getInstance().preferences).getInt("currency_id", -1), 0);
					JSONObject data = response.getJSONObject("data");
					if (data.has("credit"))
					{
						JSONArray credits = data.getJSONArray("credit");
						for (int i = 0; i < credits.length(); i++)
						{
							CreditModel creditModel = CreditModel.parse(credits.getJSONObject(i));
							if (creditModel.getId() == currencyId)
							{
								dialog.credit = creditModel.getFinalCredit();
							}
						}
					}
					PaymentGatesDialog.requestGates(dialog);
					break;
				}
				case 4:
					ChargeDialog.populateGates((ChargeDialog) owner, JsonListParser.parse(new JSONArray(response.getString("data"))));
					break;
				case 6:
					if (response.has("msg"))
					{
						PlayerApp.showToast(1, response.getString("msg"));
					}
					break;
				case 7:
				{
					TermsDialog dialog = (TermsDialog) owner;
					String html = response.has("html_content") ? response.getString("html_content") : response.getString("data");
					dialog.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
					break;
				}
				default:
					break;
			}
		}
		catch (JSONException e)
		{
			e.getMessage();
			e.fillInStackTrace();
			if (kind == 3)
			{
				PaymentGatesDialog.requestGates((PaymentGatesDialog) owner);
			}
		}
	}

	@Override
	public void requestFailed(int code, String message)
	{
		switch (kind)
		{
			case 3:
				// Without the credit the gates are still listed, paid in full.
				PaymentGatesDialog.requestGates((PaymentGatesDialog) owner);
				break;
			case 4:
				PlayerApp.showToast(1, message);
				((ChargeDialog) owner).dismiss();
				break;
			case 6:
			case 7:
			case 8:
			case 9:
				PlayerApp.showToast(1, message);
				break;
			default:
				break;
		}
	}
}
