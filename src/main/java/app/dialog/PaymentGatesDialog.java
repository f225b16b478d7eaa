/*
 * Lets the user pay a basket invoice by picking a payment gate, optionally using account credit.
 * onCreate binds the views and starts an initial request. requestGates then fetches gates for the
 * viewer, shop and invoice, and GateListCallback fills gates and fallbackGate before calling
 * updateCreditView, which sets up the credit checkbox and calls refreshGates to draw one radio row
 * per gate. OK picks the checked row, or the fallback gate when credit covers the whole price, and
 * selectGate hands the consumer either the gate or a payment Intent before closing.
 */
package app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import callback.ResultConsumer;
import app.tasks.ApiCallback;
import app.net.ApiRequests;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.BasketActivity;
import com.taldedor.player.activity.BasketResultConsumer;
import com.taldedor.player.activity.PaymentGatewayActivity;
import com.taldedor.player.data_access.structure.PaymentGate;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PaymentGatesDialog extends BaseDialog implements View.OnClickListener
{
	public final long invoiceId;
	public final ResultConsumer callback;
	public final BasketActivity basketActivity;
	public final double price;
	/**
	 * Zero means no credit option; updateCreditView hides the credit row then, and enables it only
	 * for a positive value.
	 */
	public double credit = 0;
	public TextView titleView;
	public TextView creditMessageView;
	public ColorButtonLayout cancelButton;
	public ColorButtonLayout okButton;
	public View creditLayout;
	public LinearLayout gatesLayout;
	public CheckBox creditCheck;
	/**
	 * Splits a gate name of the form "Title(note)" into group 1 and group 2; e.g. "Bank (fast)"
	 * gives "Bank " and "fast", and a name without parentheses keeps its full text.
	 */
	public final Pattern gateNamePattern = Pattern.compile("([^\\(]*)\\((.*)\\)");
	/**
	 * Parallel to gates: index i here is the row for gates index i, which onClick relies on.
	 */
	public final ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
	public final ArrayList<PaymentGate> gates = new ArrayList<PaymentGate>();
	/**
	 * Chosen only when checked credit covers the whole price; it stays null if no gate of that
	 * level arrived.
	 */
	public PaymentGate fallbackGate;

	public PaymentGatesDialog(BasketActivity activity, double price, long basketId, BasketResultConsumer resultConsumer)
	{
		super(activity, R.style.dialog);
		this.basketActivity = activity;
		this.callback = resultConsumer;
		this.price = price;
		this.invoiceId = basketId;
	}

	public static void updateCreditView(PaymentGatesDialog dialog)
	{
		// 8 is View.GONE. The listener is removed before unchecking so that resetting the box does
		// not fire the change listener.
		dialog.creditLayout.setVisibility(8);
		dialog.creditCheck.setOnCheckedChangeListener(null);
		dialog.creditCheck.setChecked(false);
		// Any nonzero credit shows the row with the box checked, but a negative credit leaves the
		// row disabled.
		if (dialog.credit != 0)
		{
			dialog.creditCheck.setChecked(true);
			dialog.creditCheck.setOnCheckedChangeListener(new com.google.android.material.chip.a_2(dialog, 2));
			dialog.creditLayout.setVisibility(0);
			dialog.creditLayout.setEnabled(dialog.credit > 0);
			dialog.creditLayout.setOnClickListener(dialog);
		}
		dialog.refreshGates();
	}

	public final void selectGate(PaymentGate gate)
	{
		Intent paymentIntent;
		// cases are ordinals of PaymentGate.InteractionLevels
		switch (gate.interactionLevels.ordinal())
		{
		// Case 0 passes the gate object itself to the consumer; cases 1 and 3 ask ApiRequests for
		// an Intent priced minus any checked credit; case 5 goes to PaymentGatewayActivity; any
		// other level only dismisses.
		case 0:
			this.callback.accept(gate);
			dismiss();
			return;
		case 1:
		case 3:
			paymentIntent = ApiRequests.buildPaymentIntent(gate.id, this.price - (this.creditCheck.isChecked() ? this.credit : 0), this.invoiceId);
			break;
		case 5:
			paymentIntent = null;
			break;
		default:
			dismiss();
			return;
		}
		// Covers case 5 and also a null result from buildPaymentIntent.
		if (paymentIntent == null)
			paymentIntent = new Intent(this.basketActivity, PaymentGatewayActivity.class);
		paymentIntent.putExtra("invoiceId", this.invoiceId);
		// E.g. price 1000 with credit 300 checked sends 700, and unchecked sends 1000; these
		// extras go onto either kind of Intent.
		paymentIntent.putExtra("price", this.price - (this.creditCheck.isChecked() ? this.credit : 0));
		paymentIntent.putExtra("gateId", gate.id);
		this.callback.accept(paymentIntent);
		dismiss();
	}

	public final void refreshGates()
	{
		String creditMessage;
		if (this.creditCheck.isChecked())
		{
			// When credit is short, the missing amount is appended: price 1000 with credit 300
			// adds a low-credit note for 700.
			creditMessage = StringUtils.formatResource(R.string.payment_msg_current_credit_message, PersianUtils.formatPrice(this.credit, true));
			if (this.credit < this.price)
				creditMessage = android.support.v4.media.a_2.u(creditMessage, " ").append(StringUtils.formatResource(R.string.payment_msg_low_credit_message, PersianUtils.formatPrice(this.price - this.credit, true))).toString();
			this.creditMessageView.setText(creditMessage);
			this.creditMessageView.setVisibility(0);
		}
		else
			this.creditMessageView.setVisibility(8);
		// Rows are rebuilt from scratch on each call, and radioButtons is cleared with them so its
		// indexes stay aligned with gates.
		this.gatesLayout.removeAllViewsInLayout();
		this.radioButtons.clear();
		// When checked credit covers the full price no rows are drawn, leaving the OK path to use
		// fallbackGate.
		if (this.creditCheck.isChecked() && this.credit >= this.price)
			return;
		for (PaymentGate paymentGate : this.gates)
		{
			View view = this.getLayoutInflater().inflate(R.layout.row_payment_gate, null);
			RadioButton rbGate = (RadioButton) view.findViewById(R.id.rbtGate);
			TextView txtGate = (TextView) view.findViewById(R.id.txtGate);
			TextView txtGateMessage = (TextView) view.findViewById(R.id.txtGateMessage);
			Matcher nameMatcher = this.gateNamePattern.matcher(paymentGate.name);
			if (nameMatcher.find())
			{
				txtGate.setText(nameMatcher.group(1));
				txtGateMessage.setText(nameMatcher.group(2));
				txtGateMessage.setVisibility(0);
			}
			else
			{
				txtGate.setText(paymentGate.name);
				txtGateMessage.setVisibility(8);
			}
			// The layout is empty only before the first row, so the first gate starts checked.
			if (this.gatesLayout.getChildCount() == 0)
				rbGate.setChecked(true);
			view.setOnClickListener(this);
			this.radioButtons.add(rbGate);
			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
			this.gatesLayout.addView(view, -1, -2);
		}
		PersianUtils.applyFontToDialog(this, "IRANSansMobile.ttf");
	}

	@Override
	public void onClick(View view)
	{
		if (view == this.cancelButton)
		{
			this.dismiss();
			return;
		}
		if (view == this.okButton)
		{
			// Finds the first checked row; i ends equal to radioButtons.size() when none is
			// checked.
			int i = 0;
			while (i < this.radioButtons.size() && !this.radioButtons.get(i).isChecked())
				++i;
			// Full-credit payment takes priority over any checked row but needs a fallback gate;
			// without one, and with no rows drawn, the select-gateway toast appears.
			if (this.creditCheck.isChecked() && this.credit >= this.price && this.fallbackGate != null)
			{
				this.selectGate(this.fallbackGate);
				return;
			}
			if (i < this.radioButtons.size())
			{
				this.selectGate(this.gates.get(i));
				return;
			}
			PlayerApp.showToast(1, this.basketActivity.getString(R.string.payment_lbl_select_payment_gateway));
			return;
		}
		if (view == this.creditLayout)
		{
			this.creditCheck.setChecked(!this.creditCheck.isChecked());
			return;
		}
		// Tapping a row acts as a radio group: every button is unchecked, then the tapped row's
		// button is checked.
		if (view.getId() == R.id.lytGate)
		{
			for (RadioButton radioButton : this.radioButtons)
				radioButton.setChecked(false);
			((RadioButton) view.findViewById(R.id.rbtGate)).setChecked(true);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView.
		this.getWindow().requestFeature(1);
		this.setContentView(R.layout.dlg_payment_gates);
		this.setCancelable(true);
		this.titleView = (TextView) this.findViewById(R.id.txtTitle);
		this.cancelButton = (ColorButtonLayout) this.findViewById(R.id.btnCancel);
		this.okButton = (ColorButtonLayout) this.findViewById(R.id.btnOk);
		this.gatesLayout = (LinearLayout) this.findViewById(R.id.lytPaymentGates);
		this.creditCheck = (CheckBox) this.findViewById(R.id.chkCredit);
		this.creditLayout = this.findViewById(R.id.lytCredit);
		this.creditMessageView = (TextView) this.findViewById(R.id.txtCreditMessage);
		this.cancelButton.setOnClickListener(this);
		this.okButton.setOnClickListener(this);
		// GateListCallback enables okButton only after a gate response parses.
		ApiRequests.requestInitialData(new ApiCallback(this, 10), new ApiCallback(this, 3));
	}

	public static void requestGates(PaymentGatesDialog dialog)
	{
		ApiCallback onError = new ApiCallback(dialog, 10);
		long invoiceId = dialog.invoiceId;
		GateListCallback listCallback = new GateListCallback(dialog);
		ArrayList<String> pathTokens = android.support.v4.media.a_2.w("3");
		// The query carries the viewer and shop ids and adds sellgroup_id only for a positive
		// invoiceId.
		pathTokens.add("gate?viewer_id=" + AppSettings.getInstance().getViewerId() + "&shop_id=" + AppSettings.getInstance().getShopId() + (invoiceId <= 0 ? "" : com.google.android.gms.gcm.a_2.j("&sellgroup_id=", invoiceId)));
		ApiClient.get(onError, pathTokens, listCallback);
	}
}
