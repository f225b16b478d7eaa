/*
 * Sends the typed username to the server and moves to the code step when the server answers.
 * onClick checks the field, builds a JSON body with the username and the viewer id, and posts it
 * with a wait dialog, naming this fragment as the listener. ApiClient then calls requestCompleted
 * or requestFailed. On completion the code fragment replaces this one in the same container.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.net.ApiResponseListener;

import com.taldedor.player.ApiClient;
import com.taldedor.player.AppSettings;
import com.taldedor.player.PlayerApp;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of "forgot password": the user's mobile or e-mail is sent to 1/forgot_password, which
 * sends a reset code; the code step (ForgotPassCodeFragment) then takes its place.
 */
public class ForgotPasswordFragment extends Fragment implements View.OnClickListener, ApiResponseListener {
    /**
     * Set in onCreateView, and read in onClick.
     */
    public EditText usernameField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_forgot_password, container, false);
        usernameField = (EditText) view.findViewById(R.id.edtUsername);
        view.findViewById(R.id.btnSend).setOnClickListener(this);
        PersianUtils.applyFontRecursive(view, "IRANSansMobile.ttf");
        return view;
    }

    @Override
    public void onClick(View v) {
        // A trimmed empty value shows the required-field dialog, labelled with the mobile field's
        // name, and nothing is sent.
        String username = usernameField.getText().toString().trim();
        if (username.equals("")) {
            PlayerApp.showConfirmDialog(getActivity(), "", StringUtils.formatPairs(getString(R.string.public_err_field_required),
                    "field", getString(R.string.profile_lbl_mobile)));
            return;
        }
        ArrayList<String> segments = android.support.v4.media.a_2.x("1", "forgot_password");
        try {
            JSONObject params = new JSONObject();
            params.put("username", username);
            params.put("viewer_id", AppSettings.getInstance().getViewerId());
            // The wait dialog is created here and handed to ApiClient together with this listener.
            ApiClient.post(PlayerApp.createWaitDialog(getActivity()), segments, params, null, this);
        } catch (JSONException e) {
            e.getMessage();
            e.fillInStackTrace();
        }
        // Runs after the try block whether or not the post was started, so the keyboard is always
        // hidden after a non-empty entry.
        PlayerApp.hideKeyboard(getActivity());
    }

    @Override
    public void requestCompleted(JSONObject response) {
        // The code was sent: the code step replaces this one.
        if (response.has("msg"))
            PlayerApp.showToast(1, response.optString("msg"));
        // Created in MODE_FORGOT, so the next step knows it is resetting a forgotten password.
        ForgotPassCodeFragment codeFragment = new ForgotPassCodeFragment();
        codeFragment.setMode(ForgotPassCodeFragment.MODE_FORGOT);
        // replace removes this fragment from lytFragmentContainer. No addToBackStack call is made,
        // so Back does not return to this step. The tag lets the code fragment be found later.
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        ft.replace(R.id.lytFragmentContainer, codeFragment, "forgot_pass_code_fragment");
        ft.commit();
    }

    @Override
    public void requestFailed(int code, String message) {
        // Only the server's message is shown; the error code is not used.
        PlayerApp.showToast(0, message);
    }
}
