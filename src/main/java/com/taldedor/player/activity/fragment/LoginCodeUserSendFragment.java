/*
 * Shows the server's message after a login code request, with the activation code and the SMS
 * number bold and underlined, and lets the user send the code by SMS, ask the server again, or
 * leave. onCreateView reads the "user", "data" and "msg" arguments; "data" is JSON text with an
 * optional "code" and "sms_number". It must set smsNumber before formatMessage runs, because
 * formatMessage highlights it. The submit button starts a PendingTask on a new thread, passing it
 * a Handler made on the calling thread and two ActivationCodeTimeoutTask objects, and then
 * disables itself. refresh repeats a submit only while that button is enabled again.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldedor.player.utils.FontHelper;
import com.taldedor.player.utils.PersianUtils;

import ir.ac.samt.bookreader.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCodeUserSendFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "LoginCodeUserSendFragment";
    /**
     * The first alternative captures a digit run plus the rest of its line; the second, a space
     * followed by digits, captures no group. Matching is leftmost, so "code:1234 sent" yields
     * group "1234", while in "Send 1234" the match starts at the space and gives no group.
     */
    public static final Pattern NUMBER_PATTERN = Pattern.compile("(\\d+).*| \\d+");
    public View view;
    public Activity activity;
    public TextView messageView;
    public TextView codeView;
    public TextView remainingView;
    public Button smsSendButton;
    public Button submitButton;
    public Button skipButton;
    public String smsNumber;

    public String userName;

    /**
     * Set in onDestroy and cleared at each submit; nothing in this class reads it.
     */
    public boolean destroyed = false;
    public boolean sending = false, resending = false;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Without a container no view is made, so view stays null and refresh does nothing.
        if (parent == null)
            return null;
        view = inflater.inflate(R.layout.frg_login_code_user_send, parent, false);

        messageView = view.findViewById(R.id.txtMessage);
        remainingView = view.findViewById(R.id.txtRemaining);
        codeView = view.findViewById(R.id.txtMobileActivationCode);
        skipButton = view.findViewById(R.id.btnSkip);
        submitButton = view.findViewById(R.id.btnSubmit);
        smsSendButton = view.findViewById(R.id.btnSmsSend);

        skipButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        smsSendButton.setOnClickListener(this);

        FontHelper.applyFont(view.findViewById(R.id.mainLayout), "IRANYekanMobileMedium");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing strings become empty, so an absent "data" reaches the JSON parser as an
            // empty text.
            userName = bundle.getString("user") == null ? "" : bundle.getString("user");
            String data = bundle.getString("data") == null ? "" : bundle.getString("data");

            // Empty or malformed data throws here and skips the whole block. The catch then falls
            // back to the default sms number and still shows the message.
            try {
                JSONObject json = new JSONObject(data);
                // With no code there is nothing to send, so both the code view and the SMS button
                // are hidden.
                if (!json.has("code")) {
                    codeView.setVisibility(View.INVISIBLE);
                    smsSendButton.setVisibility(View.GONE);
                } else
                    codeView.setText(json.getString("code"));

                if (!json.has("sms_number"))
                    smsNumber = this.getString(R.string.public_url_sms_panel_number);
                else
                    smsNumber = json.getString("sms_number");

                // The message is formatted only after smsNumber has been set on this path.
                messageView.setText(bundle.getString("msg") != null ? formatMessage(bundle.getString("msg")) : "");
            } catch (JSONException e) {
                String xxx = e.getMessage();
                smsNumber = this.getString(R.string.public_url_sms_panel_number);
                messageView.setText(bundle.getString("msg") != null ? formatMessage(bundle.getString("msg")) : "");
            }
        }

        PersianUtils.applyDefaultFont(view);
        return view;
    }

    /**
     * Back from another screen (request 123 of RegisterActivity): asks the server again whether the
     * code was sent, as the submit button does.
     */
    public final void refresh() {
        // Each submit disables the button until something re-enables it, so no second request
        // thread starts while it stays disabled.
        if (view != null && submitButton.isEnabled())
            onClick(submitButton);
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    public final Spanned formatMessage(String msg) {
        // The matcher scans the original text while msg is rewritten, so the inserted tags are
        // never rescanned. String.replace wraps every occurrence of each captured number, not only
        // the matched one.
        Matcher matcher = NUMBER_PATTERN.matcher(msg);
        while (matcher.find()) {
            String target = matcher.group(1);
            // the second alternative of the pattern captures no group
            if (target == null)
                continue;
            String replacement = "<b><u>" + target + "</u></b>";
            msg = msg.replace(target, replacement);
        }

        msg = msg.replace(smsNumber, "<b><u>" + smsNumber + "</u></b>");

        // Html.fromHtml turns the added tags, and any markup already in the message, into styled
        // text.
        return Html.fromHtml(msg);
    }

    @Override
    public void onClick(View clickedView) {
        String txtCode = codeView.getText().toString();

        if (clickedView == skipButton)
            activity.finish();
        else if (clickedView == smsSendButton) {
            try {
                // Opens the SMS app addressed to smsNumber with the code, converted to Latin
                // digits, as its body. A failure to start it is ignored, and the button is
                // disabled either way, so it works once per view.
                Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.setData(Uri.parse("sms:" + smsNumber));
                smsIntent.putExtra("sms_body", PersianUtils.toLatinDigits(txtCode));
                activity.startActivity(smsIntent);
            } catch (Exception e) {
            }

            smsSendButton.setEnabled(false);
        } else if (clickedView == submitButton) {
            destroyed = false;
            // The Handler is tied to the looper of the calling thread, the UI thread for a click,
            // and goes to the background task together with the two timeout tasks built in modes 0
            // and 1.
            final Handler handler = new Handler();
            final ActivationCodeTimeoutTask showMsg = new ActivationCodeTimeoutTask(this, 0);
            final ActivationCodeTimeoutTask enableButton = new ActivationCodeTimeoutTask(this, 1);

            new Thread(new PendingTask(this, handler, showMsg, enableButton, 0)).start();
            submitButton.setEnabled(false);
        }
    }
}
