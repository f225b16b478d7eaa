/*
 * Handles the gate-list response for a PaymentGatesDialog. It parses the "data" field into
 * PaymentGate objects and refills the dialog's gates list, setting aside gates of one special
 * interaction level as fallbackGate. It then takes one of three paths: toast and dismiss when
 * nothing came back, select the single gate at once when there is no credit, or rebuild the credit
 * and gate views. A parse failure also toasts and dismisses, while requestFailed only shows the
 * server message.
 */
package app.dialog;

import android.os.Handler;

import app.json.JsonListParser;
import app.net.ApiResponseListener;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.data_access.structure.PaymentGate;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GateListCallback implements ApiResponseListener
{
	public final PaymentGatesDialog dialog;

	public GateListCallback(PaymentGatesDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void requestCompleted(JSONObject jsonObject)
	{
		try
		{
			// "data" holds a JSON array encoded as a string, so it is read as a string and parsed
			// again below; a missing key or non-array text throws JSONException and takes the
			// dismiss path.
			String dataStr = jsonObject.getString("data");
			PaymentGatesDialog paymentDialog = this.dialog;
			ArrayList<PaymentGate> mPaymentGates = JsonListParser.parse(new JSONArray(dataStr));
			// Clearing first keeps a repeated response from duplicating rows; if several gates
			// have the fallback level, the last one wins.
			paymentDialog.gates.clear();
			for (int i = 0; i < mPaymentGates.size(); i++)
			{
				PaymentGate gate = mPaymentGates.get(i);
				if (mPaymentGates.get(i).interactionLevels == PaymentGate.InteractionLevels.FARAKETAB_PAYMENT)
					paymentDialog.fallbackGate = gate;
				else
					paymentDialog.gates.add(gate);
			}
			// Checks the parsed count, not gates.size(), so a response holding only a fallback
			// gate does not count as empty and goes on to the view update with no rows.
			if (mPaymentGates.size() == 0)
			{
				PlayerApp.showToast(1, this.dialog.basketActivity.getString(R.string.payment_lbl_payment_gateway_not_found));
				this.dialog.dismiss();
			}
			else if (this.dialog.gates.size() == 1 && this.dialog.credit == 0)
				this.dialog.selectGate(this.dialog.gates.get(0));
			else
				PaymentGatesDialog.updateCreditView(this.dialog);
		}
		catch (JSONException e)
		{
			e.getMessage();
			e.fillInStackTrace();
			Handler handler = PlayerApp.mainHandler;
			PlayerApp.showToast(1, this.dialog.basketActivity.getString(R.string.payment_lbl_payment_gateway_not_found));
			this.dialog.dismiss();
			return;
		}
		// Reached only when the response parsed, so OK is enabled once gates are loaded.
		this.dialog.okButton.setEnabled(true);
	}

	@Override
	public final void requestFailed(int code, String message)
	{
		// The failure message replaces the dialog title as well as appearing in a toast; the
		// dialog stays open.
		this.dialog.titleView.setText(message);
		PlayerApp.showToast(0, message);
	}
}
