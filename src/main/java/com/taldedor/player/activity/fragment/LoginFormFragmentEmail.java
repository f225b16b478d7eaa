/*
 * Email login form. It reads an address, checks its shape and sends an authentication request with
 * type 4. On success it pushes LoginCodeFragment through LoginFormFragmentMobile.showFragment with
 * the server message, the address, an optional code length and the sendByEmail flag. The terms
 * text comes from an HTML string resource whose links are rewrapped as EmailLinkSpan before
 * display. The mobile-login button pops the back stack, returning to the form that pushed this
 * one.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.EditorActionHandler;
import com.taldedor.player.activity.InputWatcher;
import com.taldedor.player.utils.FontHelper;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;

import app.net.ApiRequests;
import app.net.ApiResponseListener;

import ir.ac.samt.bookreader.R;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFormFragmentEmail extends Fragment implements ApiResponseListener, View.OnClickListener {
    public View view;
    public Activity activity;
    public EditText emailInput;
    public Button submitButton;
    public TextView mobileLoginButton;
    public TextView termsView;
    public String email;
    public SpannableStringBuilder termsText;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Without a container no view is created.
        if (parent == null)
            return null;
        view = inflater.inflate(R.layout.frg_login_form_email, parent, false);

        View lytMobileNumber = view.findViewById(R.id.lytSendUsername);
        TextView txtMobileLabel = view.findViewById(R.id.txtMobileLabel);
        TextView txtDescription = view.findViewById(R.id.txtDescription);

        emailInput = view.findViewById(R.id.edtEmail);
        submitButton = view.findViewById(R.id.btnSubmit);
        mobileLoginButton = view.findViewById(R.id.btnMobileLogin);
        termsView = view.findViewById(R.id.txt_term_of_service);
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        submitButton.setOnClickListener(this);
        mobileLoginButton.setOnClickListener(this);

        // An optional "description" extra on the hosting activity's intent is shown above the
        // form; setSelected(true) is what lets a marquee run if the view scrolls its text.
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("description")) {
            txtDescription.setText(intent.getStringExtra("description"));
            txtDescription.setVisibility(View.VISIBLE);
            txtDescription.setSelected(true);
        }

        // Editor actions, focus changes and text changes on the field are all routed back to this
        // fragment through handler objects built with it.
        emailInput.setOnEditorActionListener(new EditorActionHandler(this, 3));

        FontHelper.applyFont(emailInput, "IRANSansMobile");
        FontHelper.applyFont(lytMobileNumber, "IRANYekanMobileMedium");
        FontHelper.applyFont(txtMobileLabel, "IRANYekanMobileMedium");
        FontHelper.applyFont(txtDescription, "IRANSansMobile");
        emailInput.setOnFocusChangeListener(new FocusChangeHandler(this, 1));
        emailInput.addTextChangedListener(new InputWatcher(this, 3));
        PersianUtils.applyDefaultFont(view);
        PersianUtils.applyFontRecursive(mobileLoginButton, "IRANYekanMobileRegular.ttf");
        PersianUtils.applyFontRecursive(emailInput, "IRANYekanMobileMedium.ttf");
        PersianUtils.applyFontRecursive(submitButton, "IRANYekanMobileMedium.ttf");
        return view;
    }

    @Override
    public final void onViewCreated(View itemView, Bundle savedInstanceState) {
        // Html.fromHtml turns the anchors in the resource into URLSpan objects, which are then
        // swapped one by one for custom spans. The LinkMovementMethod set in onCreateView makes
        // them respond to taps.
        String message = getActivity().getString(R.string.term_and_condition);
        CharSequence sequence = Html.fromHtml(message, null, null);
        termsText = new SpannableStringBuilder(sequence);
        URLSpan[] urls = termsText.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(termsText, span);
        }
        termsView.setText(termsText);
        super.onViewCreated(itemView, savedInstanceState);
        // Focus and the soft keyboard go to the email field as soon as the form appears;
        // SHOW_IMPLICIT is a request the system may decline.
        emailInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(emailInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // The EmailLinkSpan wraps the original span and takes its exact range and flags, so only
        // the tap handling changes.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        strBuilder.setSpan(new EmailLinkSpan(this, span), start, end, flags);
        strBuilder.removeSpan(span);
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView == submitButton) {
            email = emailInput.getText().toString();

            // Empty input shows a dialog and sends nothing; the keyboard is hidden on every path.
            if (email.equals(""))
                PlayerApp.showConfirmDialog(activity, "", getString(R.string.profile_err_mobile_is_required));
            else if (!Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(email).matches()) {
                // The error text fills its value and field placeholders with the typed address and
                // the email label.
                String errorMsg = StringUtils.replacePlaceholders(this.getString(R.string.public_err_field_invalid), new String[]{"value", "field"}, new String[]{email, this.getString(R.string.profile_lbl_email)});
                PlayerApp.showConfirmDialog(activity, "", errorMsg);
            } else {
                ApiRequests.authenticate(activity, email, 4, this);
            }

            PlayerApp.hideKeyboard(activity);
        } else if (clickedView == mobileLoginButton) {
            // The mobile form pushes this form onto the back stack, so popping it shows that form
            // again.
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            fragmentManager.popBackStack();
        }
    }

    @Override
    public final void requestCompleted(JSONObject json) {
        try {
            // A reply without a data object throws and ends in the catch with no screen change.
            JSONObject data = json.getJSONObject("data");
            Fragment fragment = new LoginCodeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", json.getString("msg"));
            // The address goes under the same key the mobile form uses for its number, with
            // sendByEmail set instead of sendByMobile.
            bundle.putString("mobile_number", email);

            // codeLength is put only when the server sends code_length.
            if (data.has("code_length"))
                bundle.putInt("codeLength", data.getInt("code_length"));
            bundle.putBoolean("sendByEmail", true);
            fragment.setArguments(bundle);
            LoginFormFragmentMobile.showFragment(getActivity(), fragment);
        } catch (JSONException e) {
            String xxx = e.getMessage();
            e.fillInStackTrace();
        }
    }

    @Override
    public final void requestFailed(int errorId, String errorMessage) {
        // The server's error text is shown as a toast and the form stays as it was for another
        // try.
        PlayerApp.showToast(0, errorMessage);
    }
}
