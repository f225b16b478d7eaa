/*
 * Asks for a charge code and submits it to the server. onCreate binds the input and both buttons,
 * and clicks on either button land in onClick. Submit either reports an empty field or posts the
 * code as JSON through ApiClient with this dialog as the response listener. The reply arrives
 * later in requestCompleted or requestFailed, which show it as a long toast, so those callbacks
 * run after the dialog has already been dismissed.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.taldedor.player.ApiClient;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.widget.ColorButtonLayout;

import analytics.AnalyticsTracker;
import app.callbacks.ListenerWrapper;
import app.net.ApiResponseListener;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChargeCardDialog extends BaseDialog implements ApiResponseListener, View.OnClickListener
{
	public EditText serialInput;
	public ColorButtonLayout submitButton;
	public ColorButtonLayout cancelButton;
	public final Activity activity;

	public ChargeCardDialog(final FragmentActivity activity)
	{
		super(activity, R.style.dialog);
		this.activity = activity;
	}

	@Override
	public void onClick(final View v)
	{
		final String serial = serialInput.getText().toString();

		if (v == submitButton)
		{
			// matches("") is true only for an empty string, so a value made of spaces is still
			// sent.
			if (serial.matches(""))
			{
				// The charge field's label fills the "field" placeholder of the required-field
				// message.
				final String[] fieldName = {activity.getString(R.string.payment_lbl_charge)};
				PlayerApp.showConfirmDialog(activity, "", StringUtils.replacePlaceholders(activity.getString(R.string.public_err_field_required), new String[]{"field"}, fieldName));
			}
			else
			{
				final ListenerWrapper listenerWrapper = PlayerApp.createWaitDialog(activity);
				// The parameters from this helper call go unchanged to ApiClient.post along with
				// the JSON body.
				final ArrayList httpGetParams = android.support.v4.media.a_2.x("1", "charge_code");
				try
				{
					final JSONObject jsonData = new JSONObject();
					jsonData.put("charge_code", serial);
					ApiClient.post(listenerWrapper, httpGetParams, jsonData, null, this);
				}
				catch (JSONException e)
				{
					e.getMessage();
					e.fillInStackTrace();
				}
			}

			// Runs after both branches, so the dialog closes even when the empty-field message was
			// shown.
			dismiss();
		}
		else if (v == cancelButton)
		{
			dismiss();
		}

		// Runs for any click, including a cancel.
		PlayerApp.hideKeyboard(activity);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_charge_card);
		setCanceledOnTouchOutside(false);

		serialInput = findViewById(R.id.edtChargeSerial);
		submitButton = findViewById(R.id.btnSubmit);
		cancelButton = findViewById(R.id.btnCancel);

		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public final void requestCompleted(JSONObject data)
	{
		try
		{
			PlayerApp.showToast(Toast.LENGTH_LONG, data.getString("msg"));
			// Tracking follows the toast inside the try, so it is skipped when the reply has no
			// "msg".
			AnalyticsTracker.getInstance().track(3);
		}
		catch (JSONException e)
		{
			e.getMessage();
			e.fillInStackTrace();
		}
	}

	@Override
	public final void requestFailed(int statusCode, String responseString)
	{
		// The failure body is shown as it is; the status code is not used.
		PlayerApp.showToast(Toast.LENGTH_LONG, responseString);
	}
}
