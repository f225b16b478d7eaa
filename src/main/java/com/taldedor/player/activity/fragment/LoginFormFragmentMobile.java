/*
 * Mobile login form, plus the shared screen switcher for the login flow. Any non-empty number is
 * sent as an authentication request with type 1, with no format check here. On success it starts
 * the SMS Retriever and pushes LoginCodeFragment with the server message, the number, an optional
 * code length and the sendByMobile flag. The email button pushes LoginFormFragmentEmail on top,
 * and that form pops back to here. showFragment is static, so the email form reuses the same
 * container, animations and back stack.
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.EditorActionHandler;
import com.taldedor.player.activity.InputWatcher;
import com.taldedor.player.utils.PersianUtils;
import com.google.android.gms.auth.api.phone.SmsRetriever;

import app.net.ApiRequests;
import app.net.ApiResponseListener;

import ir.ac.samt.bookreader.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFormFragmentMobile extends Fragment implements ApiResponseListener, View.OnClickListener {
    public View view;
    public Activity activity;
    public EditText mobileInput;
    public Button submitButton;
    public TextView emailLoginButton;
    public String mobile;
    public TextView termsView;
    public SpannableStringBuilder termsText;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is created.
        if (container == null)
            return null;
        view = inflater.inflate(R.layout.frg_login_form_mobile, container, false);

        View lytMobileNumber = view.findViewById(R.id.lytSendUsername);
        TextView txtMobileLabel = view.findViewById(R.id.txtMobileLabel);
        TextView txtDescription = view.findViewById(R.id.txtDescription);
        TextView txtEnter = view.findViewById(R.id.txtEnter);

        mobileInput = view.findViewById(R.id.edtMobile);
        submitButton = view.findViewById(R.id.btnSubmit);
        emailLoginButton = view.findViewById(R.id.btnEmailLogin);
        termsView = view.findViewById(R.id.txt_term_of_service);
        termsView.setMovementMethod(LinkMovementMethod.getInstance());

        mobileInput.addTextChangedListener(new InputWatcher(this, 4));
        submitButton.setOnClickListener(this);
        emailLoginButton.setOnClickListener(this);

        // The same optional description extra as in the email form, shown above the field.
        Intent intent = getActivity().getIntent();
        if (intent.hasExtra("description")) {
            txtDescription.setText(intent.getStringExtra("description"));
            txtDescription.setVisibility(View.VISIBLE);
            txtDescription.setSelected(true);
        }

         mobileInput.setOnEditorActionListener(new EditorActionHandler(this, 4));

        PersianUtils.applyFontRecursive(lytMobileNumber, "IRANYekanMobileMedium.ttf");
        PersianUtils.applyFontRecursive(txtMobileLabel, "IRANYekanMobileMedium.ttf");
        mobileInput.setOnFocusChangeListener(new FocusChangeHandler(this, 2));
        PersianUtils.applyDefaultFont(view);
        PersianUtils.applyFontRecursive(emailLoginButton, "IRANYekanMobileRegular.ttf");
        PersianUtils.applyFontRecursive(submitButton, "IRANYekanMobileMedium.ttf");
        PersianUtils.applyFontRecursive(mobileInput, "IRANYekanMobileRegular.ttf");
        return view;
    }

    @Override
    public final void onViewCreated(View itemView, Bundle savedInstanceState) {
        // Each URLSpan from the HTML resource is replaced by a MobileLinkSpan over the same range.
        // Taps then go through this fragment's span instead of a plain URLSpan, which would just
        // open the link.
        String message = getActivity().getString(R.string.term_and_condition);
        CharSequence sequence = Html.fromHtml(message, null, null);
        termsText = new SpannableStringBuilder(sequence);
        URLSpan[] urls = termsText.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(termsText, span);
        }
        termsView.setText(termsText);
        super.onViewCreated(itemView, savedInstanceState);
        // Focus and the soft keyboard go to the number field when the form appears; the system may
        // decline an implicit show.
        mobileInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mobileInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // The new span keeps the old one's range and flags, so only the tap handling changes.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        strBuilder.setSpan(new MobileLinkSpan(this, span), start, end, flags);
        strBuilder.removeSpan(span);
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView == submitButton) {
            mobile = mobileInput.getText().toString();

            // Only the empty case is checked locally; any other text, spaces or letters included,
            // is sent as typed.
            if (mobile.equals(""))
                PlayerApp.showConfirmDialog(activity, "", getString(R.string.profile_err_mobile_is_required));
            else
                ApiRequests.authenticate(activity, mobile, 1, this);

            PlayerApp.hideKeyboard(activity);
            // The submit button's font is applied again after each submit.
            PersianUtils.applyFontRecursive(submitButton, "IRANYekanMobileMedium.ttf");
        } else if (clickedView == emailLoginButton) {
            // A new email form is pushed on each tap; going back, or using its mobile button,
            // returns here.
            Fragment fragment = new LoginFormFragmentEmail();
            showFragment(getActivity(), fragment);
            if (getActivity() != null)
                PlayerApp.hideKeyboard(getActivity());
        }
    }

    @Override
    public final void requestCompleted(JSONObject json) {
        try {
            // Read first, so a reply without a data object throws before the SMS Retriever starts
            // or the screen changes.
            JSONObject data = json.getJSONObject("data");
            // Starting the SMS Retriever before the code screen appears lets Play services pass on
            // a matching incoming SMS for a limited time. The returned task is not awaited, so a
            // failure to start does not stop the flow.
            SmsRetriever.getClient(getContext()).startSmsRetriever();
            Fragment fragment = new LoginCodeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", json.getString("msg"));
            bundle.putString("mobile_number", mobile);

            // codeLength is put only when the server sends code_length.
            if (data.has("code_length"))
                bundle.putInt("codeLength", data.getInt("code_length"));

            bundle.putBoolean("sendByMobile", true);

            fragment.setArguments(bundle);
            showFragment(getActivity(), fragment);
        } catch (JSONException e) {
            String xxx = e.getMessage();
            e.fillInStackTrace();
        }
    }

    /**
     * Shows fragment in the login screen's container, sliding in; back returns to the form before.
     */
    static void showFragment(FragmentActivity activity, Fragment fragment) {
        // The four animations cover enter and exit and the reverse pair played when the back stack
        // pops. replace removes the current form from lytContainer, and addToBackStack lets back
        // or popBackStack restore it. commit runs asynchronously and throws if the activity has
        // already saved its state.
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
        ft.replace(R.id.lytContainer, fragment, null);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public final void requestFailed(int errorId, String errorMessage) {
        // The server's error text is shown as a toast and the form stays for another try.
        PlayerApp.showToast(0, errorMessage);
    }
}
