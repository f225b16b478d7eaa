/*
 * Shows a contact form whose subject spinner is filled from a JSON array of objects with name and
 * id, and sends the id of the chosen subject with the message. onCreate builds the view, shows the
 * app name and version, and starts a request for the subject list, and populateSubjects turns the
 * subjects array into spinner entries. onClick checks the input in a fixed order and stops with a
 * dialog at the first failure, then calls ApiRequests.sendContactMessage with this activity as the
 * listener. requestCompleted shows the server's msg, and requestFailed reports the error and opens
 * the login screen on a 401.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.ApiStateListener;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.AppUtils;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;
import com.taldedor.player.utils.UserSession;
import com.taldedor.player.widget.ColorButtonLayout;
import com.droid4you.util.cropimage.ResponseHelper;

import app.net.ApiRequests;
import app.net.ApiResponseListener;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends AvaaActivity implements ApiResponseListener {
    /**
     * Array of subject objects, each read for its name and id. It starts null, and while it is
     * null onClick refuses to send and reports the subject as required.
     */
    public JSONArray subjects = null;

    public Spinner subjectSpinner = null;
    public EditText nameEdit = null;
    public EditText emailEdit = null;
    public EditText mobileEdit = null;
    public EditText contentEdit = null;
    public ColorButtonLayout submitButton = null;
    public ImageView loadingImage = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_us);
        PersianUtils.applyFontToActivity(this, "IRANSansMobile.ttf");
        // When isCustomLanguageGroup is set, the back arrow is turned 180 degrees, as the
        // downloads and image screens also do.
        if (AppSettings.getInstance().isCustomLanguageGroup()) {
            findViewById(R.id.btnBack).setRotation(180
            );
        }
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView txtDetails = (TextView) findViewById(R.id.txtAppdetails);
        subjectSpinner = (Spinner) findViewById(R.id.spSubject);
        nameEdit = (EditText) findViewById(R.id.edtName);
        emailEdit = (EditText) findViewById(R.id.edtEmail);
        mobileEdit = (EditText) findViewById(R.id.edtMobile);
        contentEdit = (EditText) findViewById(R.id.edtContent);
        submitButton = (ColorButtonLayout) findViewById(R.id.btnSubmit);
        loadingImage = (ImageView) findViewById(R.id.imgLoading);
        submitButton.setOnClickListener(this);

        // Name, email and mobile become visible only for logged-out users, who are also the only
        // users onClick checks for an email or mobile.
        if (UserSession.isLoggedOut()) {
            nameEdit.setVisibility(View.VISIBLE);
            emailEdit.setVisibility(View.VISIBLE);
            mobileEdit.setVisibility(View.VISIBLE);
        }

        // The details line is the app name, the version label and the installed versionName,
        // joined by single spaces. If the package lookup fails, the text view keeps whatever the
        // layout gave it.
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            String details = getString(R.string.public_app_name) + ' ' + getString(R.string.version) + ' ' + pi.versionName;

            String apkReferer = "";
            if (!StringUtils.isEmpty(apkReferer))
                details += '\n' + StringUtils.formatResourcePairs(new String[]{apkReferer}, R.string.market_referer_label);
            txtDetails.setText(details);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        PersianUtils.applyFontRecursive(txtTitle, "IRANYekanMobileMedium.ttf");
        PersianUtils.applyFontRecursive(subjectSpinner, "IRANYekanMobileMedium.ttf");
        // The subject list is requested through ApiClient.get with two callbacks built on this
        // activity, and the keyboard is then hidden so the form opens without it.
        ApiStateListener requestCallback = new ApiStateListener(this, 11);
        ResponseHelper callback = new ResponseHelper(this, 16);
        ArrayList params = android.support.v4.media.a_2.x("1", "contact_subject");
        ApiClient.get(requestCallback, params, callback);
        PlayerApp.hideKeyboard(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == submitButton) {
            // Either value being null means the subject list is not in place yet, so the form asks
            // for the subject field.
            if (subjects == null || subjectSpinner == null) {
                PlayerApp.showConfirmDialog(this, "", StringUtils.formatPairs(getString(R.string.public_err_field_required),
                        "field", getString(R.string.public_lbl_subject)));
                return;
            }

            try {
                String subject = "";
                // Despite its name, subjectText holds the message body from contentEdit; the
                // subject id is looked up later from the spinner.
                String subjectText = contentEdit.getText().toString();

                String nameText = nameEdit.getText().toString();
                String emailText = emailEdit.getText().toString();
                String mobileText = mobileEdit.getText().toString();

                // Email and mobile are checked only for logged-out users: at least one must be
                // filled, and each filled one must match its pattern.
                if (UserSession.isLoggedOut() && emailText.equals("") && mobileText.equals("")) {
                    PlayerApp.showConfirmDialog(this, "", getString(R.string.profile_err_email_or_mobile_is_required));
                    return;
                }

                if (UserSession.isLoggedOut() && !emailText.equals("") && !Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(emailText).matches()) {
                    PlayerApp.showConfirmDialog(this, "", StringUtils.replacePlaceholders(
                            getString(R.string.public_err_field_invalid), new String[]{"value", "field"}, new String[]{emailText, getString(R.string.profile_lbl_email)}));
                    return;
                }

                // matches() needs the whole string to fit: an optional +98 or 0, then 9, then
                // exactly nine more digits. Example: 09121234567 and +989121234567 pass, while
                // 0912123456 fails because only eight digits follow the 9.
                if (UserSession.isLoggedOut() && !mobileText.equals("") && !Pattern.compile("(\\+98|0)?9\\d{9}", Pattern.CASE_INSENSITIVE).matcher(mobileText).matches()) {
                    PlayerApp.showConfirmDialog(this, "", StringUtils.formatPairs(getString(R.string.public_err_field_invalid),
                            "value", mobileText, "field", getString(R.string.profile_lbl_mobile)));
                    return;
                }

                // The message body is the one field checked for every user, and the name is never
                // checked.
                if (subjectText.equals("")) {
                    PlayerApp.showConfirmDialog(this, "", StringUtils.formatPairs(getString(R.string.public_err_field_required),
                            "field", getString(R.string.product_lbl_review_content)));
                    return;
                }

                // Each subject name is compared literally with the selected text, and the first
                // equal name supplies the id. If none matches, subject is sent as an empty
                // string.
                String selectedSubject = (String) subjectSpinner.getSelectedItem();
                for (int i = 0; i < subjects.length(); i++) {
                    if (selectedSubject.equals(subjects.getJSONObject(i).getString("name"))) {
                        subject = subjects.getJSONObject(i).getString("id");
                        break;
                    }
                }
                // The reply comes back to requestCompleted or requestFailed on this activity.
                ApiRequests.sendContactMessage(new ApiStateListener(this, 11), subject, nameText, emailText, mobileText, subjectText, this);
            } catch (JSONException e) {
                e.getMessage();
                e.fillInStackTrace();
            }
        }
    }

    @Override
    public final void requestCompleted(JSONObject jsonObject) {
        try {
            // The dialog is titled with the contact-us label and shows the msg field of the reply.
            // A reply without msg throws, and then nothing is shown.
            PlayerApp.showConfirmDialog(this, getString(R.string.public_lbl_contact_us),
                    jsonObject.getString("msg")).setOnDismissListener(new ActivityDismissListener(this, 1));
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
        }
    }

    @Override
    public final void requestFailed(int code, String message) {
        // With no network, the connection error is shown as well as the toast. Only code 401 gets
        // more handling, which opens the login screen.
        if (!AppUtils.isNetworkConnected())
            showConnectionError();
        PlayerApp.showToast(0, message);
        switch (code) {
            case 401:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    public static void populateSubjects(ContactUsActivity activity) {
        List<String> spinnerArray = new ArrayList<>();
        try {
            // Names are added in array order, so spinner position i shows the name of subjects
            // entry i.
            for (int i = 0; i < activity.subjects.length(); i++)
                spinnerArray.add(activity.subjects.getJSONObject(i).getString("name"));
            // The spinner uses the platform's simple item layout and its drop-down layout.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            activity.subjectSpinner.setAdapter(adapter);
            PersianUtils.getShapedResourceText(android.R.layout.simple_spinner_item);
            PersianUtils.getShapedResourceText(android.R.layout.simple_spinner_dropdown_item);
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
        }
    }
}
