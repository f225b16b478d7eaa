/*
 * Handles the step where the user types an activation code to log in. onAttach saves the activity
 * and registers smsCodeListener as the static SMS receiver listener; onDetach clears it and stops
 * the static countdown. onCreateView wires the input and buttons and starts a 90-second countdown
 * owned by this fragment. It also shows the server message from the arguments with each run of
 * digits bold and underlined. Submit sends a login GET whose answer comes back to this fragment's
 * requestCompleted or requestFailed. onCreateView uses the activity stored by onAttach, so it must
 * run after attach.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.net.ApiRequests;
import app.net.ApiResponseListener;
import app.dialog.MessageDialog;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.DialogDismissListener;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.SkimTimer;
import com.taldedor.player.activity.EditorActionHandler;
import com.taldedor.player.activity.InputWatcher;
import com.taldedor.player.activity.MultiClickListener;
import com.taldedor.player.receivers.SMSBroadcastReceiver;
import com.taldedor.player.utils.FontHelper;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCodeFragment extends Fragment implements View.OnClickListener, ApiResponseListener
{
	public View rootView;
	public TextView serverMsgText, problemText;
	public EditText codeInput;
	public Button submitButton;
	public Activity activity;
	public Button requestNewCodeButton;

	public String mobileNumber;
	public boolean sendByMobile = false;
	public boolean sendByEmail = false;
	public String newCodeRequestText;
	public int codeLength;
	/**
	 * A single instance, registered with SMSBroadcastReceiver while the fragment is attached;
	 * new-code requests each get a fresh callback instead.
	 */
	public final LoginCodeRequestCallback smsCodeListener = new LoginCodeRequestCallback(this);
	/**
	 * Counts down on each failed request: the first failure leaves 1 and shows the plain dialog,
	 * and the second leaves 0 and adds the repeat-failure text.
	 */
	public int remainingAttempts = 2;
	/**
	 * Runs directly in requestCompleted when a login succeeds with neither a gift nor a greeting
	 * message.
	 */
	public final androidx.activity.PostedTask retryTask = new androidx.activity.PostedTask(this, 15);
	public static final Pattern digitPattern = Pattern.compile("\\d+");
	/**
	 * Static, so one countdown is shared by all instances; each onCreateView replaces it and
	 * onDetach stops it.
	 */
	public static SkimTimer countdown;

	@Override
	public final void onAttach(Activity currentActivity)
	{
		super.onAttach(currentActivity);
		activity = currentActivity;
		SMSBroadcastReceiver.listener = smsCodeListener;
	}

	@Override
	public void onClick(final View v)
	{
		if(v == submitButton)
		{
			// Trims the ends and removes every '#', so " 12#34 " becomes "1234".
			String code = codeInput.getText().toString().trim().replace("#", "");
			// A blank code shows a dialog and sends no request.
			if(code.equals(""))
			{
				PlayerApp.showConfirmDialog(activity, "", getString(R.string.profile_err_activation_code_can_not_be_blank));
				return;
			}
			final Activity activity = this.activity;
			final String username = mobileNumber;
			final String activationCode = code;
			// Read from the "fire_base_token" preference, or the empty string when that key is
			// absent.
			final String pushToken = UserSession.getPreferences().getString("fire_base_token", "");
			final String deviceId = PlayerApp.getDeviceId();
			ArrayList<String> path = android.support.v4.media.a_2.w("2");
			// Only the username passes through Uri.encode; the code, viewer id, push token and
			// device id go into the query as they are.
			path.add("login?username=" + Uri.encode(username) + "&activation_code=" + activationCode + "&viewer_id=" + AppSettings
				.getInstance().getViewerId() + "&push_token=" + pushToken + "&device_id=" + deviceId);
			// The wait dialog is shown while the request runs, and this fragment, as
			// ApiResponseListener, gets the result.
			ApiClient.get(PlayerApp.createWaitDialog(activity), path, this);
		}
		else if(v == requestNewCodeButton)
		{
			// Channel 1 is used for mobile and channel 4 for email; when neither flag is set, the
			// button does nothing.
			if(sendByMobile) ApiRequests.requestActivationCode(activity, mobileNumber, 1, new LoginCodeRequestCallback(this));
			else if(sendByEmail) ApiRequests.requestActivationCode(activity, mobileNumber, 4, new LoginCodeRequestCallback(this));
		}
		else if(v == problemText) ApiRequests.requestActivationCode(activity, mobileNumber, 2, new RequestHandler(this, 3));
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		newCodeRequestText = getString(R.string.public_lbl_new_activation_code_request);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		if(container == null) return null;

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.frg_login_code, container, false);

		serverMsgText = rootView.findViewById(R.id.txtServerMsg);
		codeInput = rootView.findViewById(R.id.edtCode);
		submitButton = rootView.findViewById(R.id.btnSubmit);
		requestNewCodeButton = rootView.findViewById(R.id.btnRequestNewCode);
		problemText = rootView.findViewById(R.id.btnProblemIn);

		codeInput.requestFocus();
		// Uses the activity saved in onAttach to bring up the keyboard on the focused code input.
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(codeInput, InputMethodManager.SHOW_IMPLICIT);
		codeInput.setOnEditorActionListener(new EditorActionHandler(this, 2));
		codeInput.addTextChangedListener(new InputWatcher(this, 2));
		problemText.setOnClickListener(this);
		requestNewCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		FontHelper.applyFont(rootView.findViewById(R.id.mainLayout), "IRANYekanMobileMedium");

		// 90000 ms is 90 seconds; the owner is set so the timer can report back to this fragment.
		countdown = new SkimTimer(90000L);
		countdown.start();
		countdown.owner = this;

		codeInput.setOnFocusChangeListener(new FocusChangeHandler(this, 0));

		// extract data from bundle
		Bundle args = getArguments();
		if(args != null)
		{
			// A missing "msg" argument becomes the empty string, so the matcher never gets null.
			String msg = args.getString("msg") == null ? "" : args.getString("msg");
			ArrayList<String> numbers = new ArrayList<>();
			Matcher matcher = digitPattern.matcher(msg);

			while(matcher.find()) numbers.add(matcher.group());
			for(String number : numbers)
			{
				// A run that starts with "989" is shown with those first two digits replaced by
				// "0", so "989121234567" is shown as "09121234567". Each run is then wrapped in
				// bold and underline tags for Html.fromHtml.
				String replace = number.startsWith("989") ? "0" + number.substring(2) : number;
				msg = msg.replace(number, new StringBuilder().append("<b><u>").append(replace).append("</u></b>").toString());
			}
			serverMsgText.setText(Html.fromHtml(msg));
			mobileNumber = args.getString("mobile_number");
			sendByMobile = args.getBoolean("sendByMobile", false);
			sendByEmail = args.getBoolean("sendByEmail", false);
			// The hint has one "_ " per digit, trimmed, so the default length of 4 gives "_ _ _
			// _".
			codeLength = args.getInt("codeLength", 4);
			codeInput.setHint(TextUtils.join("", Collections.nCopies(codeLength, "_ ")).trim());
		}
		problemText.setVisibility(View.GONE);
		PersianUtils.applyDefaultFont(rootView);
		PersianUtils.applyFontRecursive(problemText, "IRANYekanMobileMedium.ttf");
		return rootView;
	}

	@Override
	public final void onDetach()
	{
		super.onDetach();
		// stop the countdown
		countdown.owner = null;
		// Clears the owner, removes the timer handler's pending what-1 messages and marks it
		// paused. The SMS listener is also cleared so codes arriving later no longer reach this
		// fragment.
		countdown.handler.removeMessages(1);
		countdown.isPaused = true;
		SMSBroadcastReceiver.listener = null;
	}

	@Override
	public final void requestCompleted(JSONObject response)
	{
		try
		{
			final String my_data = response.getString("data");
			// An empty "data" string ends handling silently; "data" otherwise holds a JSON object
			// as text.
			if(my_data.matches("")) return;
			final JSONObject data = new JSONObject(my_data);
			// Only a response with a ticket logs in; without one nothing happens.
			if(data.has("ticket"))
			{
				final String userId = data.getString("user_id");
				final String ticket = data.getString("ticket");
				final String avatarUrl = data.getString("avatar_url");
				// The mobile number entered earlier is stored as the session's username.
				UserSession.login(userId, mobileNumber, ticket, avatarUrl);
				PlayerApp.showToast(1, response.getString("msg"));
				String s = null;
				if(data.has("gift"))
				{
					final JSONObject gift = data.getJSONObject("gift");
					// The gift text uses the formatted price and the first 8 characters of the
					// formatted expiry date.
					s = StringUtils.formatResource(R.string.profile_first_login, PersianUtils.formatPrice(gift.getDouble("price"), true), PersianUtils.formatDateString(gift.getString
						("expire_date")).substring(0, 8));
				}
				// A greeting message replaces the gift text when both are present.
				if(data.has("greeting_msg")) s = data.getString("greeting_msg");
				if(s == null) retryTask.run();
				else
				{
					final MessageDialog d = new MessageDialog(getActivity(), getString(R.string.profile_first_login_title), s);
					d.setButtonFromResource(DialogInterface.BUTTON_NEGATIVE, R.string.public_lbl_close, new LoginCodeDialogClickListener(this, d, 2));
					// The best-sellers button is added only when there is no activity or its
					// intent has no "productId" extra.
					if(getActivity() == null || !getActivity().getIntent().hasExtra("productId"))
					{
						final String label = getString(R.string.profile_best_sellers);
						d.setButton(DialogInterface.BUTTON_POSITIVE, label, new MultiClickListener(this, d, label));
					}
					d.showRegular();
				}
			}
		}
		catch(final JSONException e)
		{
			// A JSON parse error is swallowed: the user sees nothing and stays on this screen.
			e.getMessage();
			e.fillInStackTrace();
		}
	}

	@Override
	public final void requestFailed(final int mode, final String reason)
	{
		final MessageDialog d;
		// Decremented before the check, so the count already includes this failure.
		--remainingAttempts;
		if(remainingAttempts > 0)
		{
			d = new MessageDialog(activity, PersianUtils.getShapedResourceText(R.string.public_lbl_notice), PersianUtils.reshapeText(reason));
			// The positive button runs LoginCodeDialogClickListener action 0 on this fragment; the
			// later-failure branch uses action 1.
			d.setButtonFromResource(DialogInterface.BUTTON_POSITIVE, R.string.public_lbl_new_activation_code, new LoginCodeDialogClickListener(this, d, 0));
		}
		else
		{
			// From the second failure on, the message also carries the repeat-failure resource
			// text after the reason.
			d = new MessageDialog(activity, PersianUtils.getShapedResourceText(R.string.public_lbl_notice), PersianUtils.reshapeText(android.support.v4.media.a_2.u(reason, "\n")
				.append(getString(R.string.public_lbl_repeat_fail_activation)).toString()));
			d.setButton(DialogInterface.BUTTON_POSITIVE, PersianUtils.getShapedResourceText(R.string.public_lbl_new_activation_code), new
				LoginCodeDialogClickListener(this, d, 1));
		}
		// Cancel only closes the dialog through DialogDismissListener code 12.
		d.setButton(DialogInterface.BUTTON_NEGATIVE, PersianUtils.getShapedResourceText(R.string.public_lbl_cancel), new
			DialogDismissListener(d, 12));
		// Shown once its buttons are set: MessageDialog puts them on its views when it is created.
		d.showRegular();
		// Selects the typed code so the next input replaces it.
		codeInput.selectAll();
		// The failure reason is also shown as a toast of type 0.
		PlayerApp.showToast(0, reason);
	}
}
