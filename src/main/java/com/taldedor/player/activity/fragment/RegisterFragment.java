/*
 * Registration form. onAttach stores the activity used for dialogs and navigation, and
 * onCreateView inflates the form and wires the terms checkbox, password toggle and buttons. On
 * submit, the terms flag is checked first, then mobile and password must be non-empty and match
 * the confirmation. Only then is a JSON body posted to the "1"/"register" path behind a wait
 * dialog. Cancel returns to LoginActivity.
 */
package com.taldedor.player.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import app.dialog.TermsDialog;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.LoginActivity;
import com.taldedor.player.utils.FontHelper;
import com.taldedor.player.utils.StringUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment implements View.OnClickListener {

    public Activity activity;
    public View rootView;
    public EditText mobileEdit;
    public EditText emailEdit;
    public EditText passwordEdit;
    public EditText confirmEdit;
    public Button submitButton;
    public Button cancelButton;
    public CheckBox termsCheck;
    public TextView termsText;
    /**
     * Starts false, and onClick only reads it, so submit keeps opening the terms dialog while it
     * stays false.
     */
    public boolean termsAccepted = false;
    public ToggleButton passwordToggle;

    @Override
    public final void onAttach(Activity activity) {

        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container no form is built and no listeners are set.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.frg_register_form, container, false);
        final RelativeLayout registerFormLayout = rootView.findViewById(R.id.lytRegisterForm);
        mobileEdit = rootView.findViewById(R.id.edtMobile);
        emailEdit = rootView.findViewById(R.id.edtEmail);
        passwordEdit = rootView.findViewById(R.id.edtPassword);
        confirmEdit = rootView.findViewById(R.id.edtConfirmPassword);
        submitButton = rootView.findViewById(R.id.btnSubmit);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        termsCheck = rootView.findViewById(R.id.chkTermsAndConditions);
        termsText = rootView.findViewById(R.id.txtTermsAndConditions);
        passwordToggle = rootView.findViewById(R.id.chkVisiblePassword);

        // The terms checkbox and the password toggle get the same listener class, told apart only
        // by the second argument (0 here, 1 below).
        termsCheck.setOnCheckedChangeListener(new PasswordVisibilityListener(RegisterFragment.this, 0));

        View parent = (View) passwordToggle.getParent();
        // post defers the task to the UI thread's queue, so it runs after onCreateView has
        // returned the view.
        parent.post(new RunnableTask(0, RegisterFragment.this, parent));

        passwordToggle.setOnCheckedChangeListener(new PasswordVisibilityListener(RegisterFragment.this, 1));

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        termsText.setOnClickListener(this);

        // The font is applied only inside the form layout, not to the rest of rootView.
        FontHelper.applyFont(registerFormLayout, "IRANYekanMobileMedium");
        return rootView;
    }

    @Override
    public void onClick(final View view) {

        if (view.getId() == R.id.txtTermsAndConditions) {
            // Same dialog and argument as the submit path uses when terms are not yet accepted.
            TermsDialog tnc = new TermsDialog(activity, 1);
            tnc.show();
        } else if (view.getId() == R.id.btnSubmit) {
            if (!termsAccepted) {  // Check for TNC acceptance by user
                TermsDialog tnc = new TermsDialog(activity, 1);
                tnc.show();
            } else {
                String mobile;

                // Values are read raw and not trimmed.
                String email = emailEdit.getText().toString();
                mobile = mobileEdit.getText().toString();
                String pass = passwordEdit.getText().toString();
                String confirm = confirmEdit.getText().toString();

                // matches("") is true only for an empty string, so whitespace-only input passes.
                // Email is not checked here.
                if (mobile.matches("")) {
                    // The generic "field required" text has its "field" placeholder replaced with
                    // the mobile label.
                    String message = StringUtils.replacePlaceholders(
                            getString(R.string.public_err_field_required),
                            new String[]{"field"},
                            new String[]{getString(R.string.profile_lbl_mobile)});

                    PlayerApp.showConfirmDialog(activity, "", message);
                    return;
                }
                if (pass.matches("")) {
                    String message = StringUtils.replacePlaceholders(
                            getString(R.string.public_err_field_required),
                            new String[]{"field"},
                            new String[]{getString(R.string.profile_lbl_password)});

                    PlayerApp.showConfirmDialog(activity, "", message);
                    return;
                }
                // Runs after the empty checks: a non-empty password with an empty confirmation
                // fails here.
                if (!pass.equals(confirm)) {
                    PlayerApp.showConfirmDialog(activity, "", getString(R.string.profile_err_not_match_new_passwords));
                    return;
                }

                androidx.appcompat.view.menu.ApiStateListener listener = new androidx.appcompat.view.menu.ApiStateListener(this, 25);

                // Path segments "1" then "register".
                ArrayList<String> path = new ArrayList<>();
                path.add("1");
                path.add("register");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("viewer_id", AppSettings.getInstance().getViewerId());
                    // The mobile number is sent as both username and mobile.
                    jsonObject.put("username", mobile);
                    jsonObject.put("email", email);
                    jsonObject.put("mobile", mobile);
                    jsonObject.put("password", pass);
                    // The same version 1 that is passed to TermsDialog.
                    jsonObject.put("terms_accepted_version", 1);
                    // Posting is inside the try, so a JSONException from any put skips the
                    // request.
                    ApiClient.post(PlayerApp.createWaitDialog(activity), path, jsonObject, null, listener);
                } catch (JSONException e) {
                    e.getMessage();
                    e.fillInStackTrace();
                }
            }
        } else if (view.getId() == R.id.btnCancel) {
            Intent intent = new Intent(activity, LoginActivity.class);
            // CLEAR_TOP finishes any activities above an existing LoginActivity in the task and
            // brings it to the front instead of stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }

    }

}
