/*
 * Collects an account top-up request: the user picks an amount from a spinner and a payment gate
 * or bank from radio buttons, then confirms. onCreate builds the views, fills the spinner from two
 * parallel arrays and asks the server for the list of gates with ApiClient.get. The static
 * populate helpers fill the shared radio group, and each button carries its PaymentGate or
 * PaymentGateBanks object as its tag. On confirm, onClick reads that tag and does one of four
 * things: it posts a bank charge, starts a gate initialization request, hands a payment request
 * object to resultCallback, or hands an Intent for PaymentGatewayActivity to resultCallback.
 */
package app.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.tasks.ApiCallback;

import app.callbacks.ListenerWrapper;
import app.callbacks.TaskListener;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.ActivityResultConsumer;
import com.taldedor.player.activity.PaymentGatewayActivity;
import com.taldedor.player.data_access.structure.PaymentGate;
import com.taldedor.player.data_access.structure.PaymentGateBanks;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import app.net.ApiRequests;

import org.json.JSONException;
import org.json.JSONObject;

import callback.ResultConsumer;

public final class ChargeDialog extends BaseDialog implements View.OnClickListener
{
  /**
   * Receives the result of a confirmed choice. In this class that is either a payment request
   * object (interaction levels 1 and 3) or an Intent (level 5); the bank path and level 2 never
   * call it.
   */
  public final ResultConsumer resultCallback;
  public RadioGroup gateGroup;
  public ColorButtonLayout confirmButton;

  public ColorButtonLayout cancelButton;
  public TextView titleView;
  public Spinner priceSpinner;
  /**
   * Spinner labels, aligned by index with chargeAmounts: spinner position i is charged as
   * chargeAmounts[i], so both arrays must keep the same length and order.
   */
  public final int[] chargeLabels = new int[] {
      R.string.shop_lbl_charge_1k, R.string.shop_lbl_charge_2k, R.string.shop_lbl_charge_5k, R.string.shop_lbl_charge_10k
  };
  public final double[] chargeAmounts = new double[] {
      50000,
      100000,
      200000,
      500000
  };
  /**
   * Filled from the checked radio button's tag on confirm. They are re-read only while at least
   * one of them is still null, so once both are set, later taps keep the earlier values.
   */
  public PaymentGate selectedGate = null;
  public PaymentGateBanks selectedBank = null;
  
  public ChargeDialog(FragmentActivity activity, ActivityResultConsumer resultCallback)
  {
    super(activity, R.style.dialog);
    this.resultCallback = resultCallback;
  }

  /**
   * Replaces the radio group's contents with one button per bank entry. No button is pre-checked,
   * so the user must choose one before confirm can resolve a bank.
   */
  public static void populateBanks(ChargeDialog chargeDialog, ArrayList arrayList)
  {
    chargeDialog.gateGroup.removeAllViewsInLayout();

    for (Object object : arrayList)
    {
      PaymentGateBanks item = (PaymentGateBanks) object;
      RadioButton radioButton = new RadioButton(chargeDialog.getContext());
      radioButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
          RadioGroup.LayoutParams.WRAP_CONTENT));
      radioButton.setButtonDrawable(android.R.color.transparent);
      radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.btn_radio, 0);
      radioButton.setText(item.name);
      // onClick later tells a bank from a gate by the runtime type of this tag.
      radioButton.setTag(item);
      radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
      radioButton.setTextColor(chargeDialog.getContext().getResources()
          .getColor(R.color.NightDark));
      radioButton.setGravity(Gravity.CENTER_VERTICAL);
      chargeDialog.gateGroup.addView(radioButton);
    }

    // Runs after the loop so the newly added buttons get the font too.
    PersianUtils.applyFontToDialog(chargeDialog, "IRANSansMobile.ttf");
  }

  /**
   * Appends one radio button per gate without clearing the group first, so calling it twice shows
   * duplicates.
   */
  public static void populateGates(ChargeDialog chargeDialog, ArrayList arrayList)
  {
    for (Object object : arrayList)
    {
      PaymentGate paymentGate = (PaymentGate) object;
      RadioButton radioButton = new RadioButton(chargeDialog.getContext());
      radioButton.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
          RadioGroup.LayoutParams.WRAP_CONTENT));
      radioButton.setButtonDrawable(android.R.color.transparent);
      radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.btn_radio, 0);
      radioButton.setText(paymentGate.name);
      radioButton.setTag(paymentGate);
      radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F);
      radioButton.setTextColor(chargeDialog.getContext().getResources()
          .getColor(R.color.NightDark));
      radioButton.setGravity(Gravity.CENTER_VERTICAL);
      chargeDialog.gateGroup.addView(radioButton);
      // Auto-checks the first button only when the group was empty before this call, which gives a
      // default gate choice.
      if (chargeDialog.gateGroup.getChildCount() == 1)
      {
        radioButton.setChecked(true);
      }
    }

    PersianUtils.applyFontToDialog(chargeDialog, "IRANSansMobile.ttf");
  }

  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dlg_profile_recharging);
    setCancelable(true);
    titleView = findViewById(R.id.txtTitle);
    cancelButton = findViewById(R.id.btnCancel);
    confirmButton = findViewById(R.id.btnAddCharge);
    gateGroup = findViewById(R.id.rgpPaymentGates);
    priceSpinner = findViewById(R.id.spPrices);

    cancelButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    
    // Turns the label resource ids into strings through the application context, in chargeLabels
    // order, so adapter positions match chargeAmounts.
    ArrayList arrayList = new ArrayList();
    for (final int chargeLabel : chargeLabels)
    {
      arrayList.add(PlayerApp.context.getString(chargeLabel));
    }
    
    ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.row_spiner_item, arrayList);
    adapter.setDropDownViewResource(R.layout.spiner_drop_down);
    priceSpinner.setAdapter(adapter);
    // Default position is 4 / 2 = 2, the third entry, which is charged as 200000.
    priceSpinner.setSelection(chargeLabels.length / 2);
    priceSpinner.setOnItemSelectedListener(new ItemSelectListener(this, 1));

    // Gate list request: failures go to the callback built with code 10 and the result goes to the
    // one built with code 4.
    ApiCallback errorListener = new ApiCallback(this, 10);
    ApiCallback apiCallback = new ApiCallback(this, 4);
    ArrayList urlParts = android.support.v4.media.a_2.x("1", "gate");
    ApiClient.get(errorListener, urlParts, apiCallback);
  }

  @Override
  public final void onClick(View view)
  {
    if (view == cancelButton)
    {
      dismiss();
    }
    else if (view == confirmButton)
    {
      if (selectedGate == null || selectedBank == null)
      {
        // If nothing is checked, the id matches no view, the lookup returns null and both fields
        // keep their previous values.
        int selectedItemId = gateGroup.getCheckedRadioButtonId();
        View checkedRadioButton = findViewById(selectedItemId);
        if ((checkedRadioButton != null) && (checkedRadioButton.getTag() != null))
        {
          if ((checkedRadioButton.getTag() instanceof PaymentGate))
          {
            selectedGate = (PaymentGate) checkedRadioButton.getTag();
          }
          else if ((checkedRadioButton.getTag() instanceof PaymentGateBanks))
          {
            selectedBank = (PaymentGateBanks) checkedRadioButton.getTag();
          }
        }
      }
      
      int selectedPrice = priceSpinner.getSelectedItemPosition();
      // The spinner always has a selection once set in onCreate, so the position indexes
      // chargeAmounts directly.
      double price = chargeAmounts[selectedPrice];

      // Without any resolved gate or bank, a toast is shown and the dialog stays open.
      if ((selectedGate == null) && (selectedBank == null))
      {
        PlayerApp.showToast(1,
            getContext().getString(R.string.payment_lbl_select_payment_gateway));
        return;
      }
      
      // With only a gate resolved, the gate's interaction level decides the flow. With a bank
      // resolved, the bank branch below wins even if a gate is also set.
      if (selectedBank == null) {

        // dispatch on the ordinal of the gate's interaction level
        switch (selectedGate.interactionLevels.ordinal())
        {
          // Level 2 sends a GET for gate initialization with the gate id in the query string, for
          // example id 7 gives "gate_initialize?id=7". The TaskListener receives the gate and this
          // dialog, and this branch does not dismiss.
          case 2:
          {
            PaymentGate gate = selectedGate;
            ApiCallback errorListener = new ApiCallback(this, 10);
            int gateId = gate.id;
            TaskListener gateCallback = new TaskListener(7, this, gate);
            ArrayList urlParts = android.support.v4.media.a_2.w("1");
            urlParts.add("gate_initialize?id=" + gateId);
            ApiClient.get(errorListener, urlParts, gateCallback);
            break;
          }

          case 1:
          case 3:
          {
            // Levels 1 and 3 build the request object right away and close the dialog.
            resultCallback.accept(ApiRequests.createPaymentRequest(selectedGate.id, price, -1L));
            dismiss();
            break;
          }
          
          case 5:
            // Level 5 passes the price and gate id as extras, so the receiving activity can read
            // them back by these keys.
            Intent gateIntent = new Intent(getContext(), PaymentGatewayActivity.class);
            gateIntent.putExtra("price", price);
            gateIntent.putExtra("gateId", selectedGate.id);
            resultCallback.accept(gateIntent);
            dismiss();
            break;
          // Any other level does nothing, and the dialog stays open.
          default:
            break;
        }

      }
      else
      {
        // Bank flow: POSTs the charge through the bank's own PaymentGate, with the bank id nested
        // under "data".
        ApiCallback errorListener = new ApiCallback(this, 10);
        PaymentGate gate = selectedBank.paymentGate;
        int gateId = gate.id;
        int bankId = selectedBank.bankId;
        ListenerWrapper chargeCallback = new ListenerWrapper(7, gate, this);
        ArrayList urlParts = android.support.v4.media.a_2.x("1", "html/charge");
        try {
          JSONObject param = new JSONObject();
          // The body looks like {"gate_id":3,"price":200000.0,"shop_id":…,"data":{"bankId":12}};
          // price is a double, so it is written with a fractional part.
          param.put("gate_id", gateId);
          param.put("price", price);
          param.put("shop_id", AppSettings.getInstance().getShopId());
          JSONObject bank = new JSONObject().put("bankId", bankId);
          param.put("data", bank);
          ApiClient.post(errorListener, urlParts, param, null, chargeCallback);
        } catch (JSONException e) {
          e.getMessage();
          e.fillInStackTrace();
          Handler handler = PlayerApp.mainHandler;
        }
        // Runs whether or not the JSON was built and posted, so the dialog closes in every
        // bank-path case.
        dismiss();
      }

    }
    
  }
}
