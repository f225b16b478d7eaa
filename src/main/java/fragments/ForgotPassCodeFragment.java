/*
 * Shows the code-entry view, with the Persian font applied to every view in its tree. The send
 * button checks the trimmed code and passes it on under the extra key reset_pass_code.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.ResetForgotPasswordActivity;
import com.taldedor.player.utils.PersianUtils;
import com.taldedor.player.utils.StringUtils;

import ir.ac.samt.bookreader.R;

/**
 * Second step of "forgot password": the reset code that was sent is typed in and handed to
 * ResetForgotPasswordActivity, where the new password is chosen.
 */
public class ForgotPassCodeFragment extends Fragment implements View.OnClickListener {
    /** The code resets a forgotten password. */
    public static final int MODE_FORGOT = 1;

    /**
     * Starts at MODE_FORGOT, and setMode can change it before the fragment is shown, as
     * ForgotPasswordFragment does.
     */
    public int mode = MODE_FORGOT;
    public EditText codeField;

    public final void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_forgot_pass_code, container, false);
        // onClick reads this field, so it depends on onCreateView having run first.
        codeField = (EditText) view.findViewById(R.id.edtCode);
        ((TextView) view.findViewById(R.id.txtMessage)).setText(R.string.profile_lbl_use_code_reset_password);
        view.findViewById(R.id.btnSend).setOnClickListener(this);
        // Runs after the layout is inflated and the message text is set, so the recursive pass
        // reaches every view.
        PersianUtils.applyFontRecursive(view, "IRANSansMobile.ttf");
        return view;
    }

    @Override
    public void onClick(View v) {
        // Trimming makes a code of only spaces count as empty.
        String code = codeField.getText().toString().trim();
        if (code.equals("")) {
            // The required-field message is given the code's label under the key "field".
            PlayerApp.showConfirmDialog(getActivity(), "", StringUtils.formatPairs(getString(R.string.public_err_field_required),
                    "field", getString(R.string.profile_lbl_code_reset_password)));
            return;
        }
        // The keyboard is hidden before the next activity starts.
        PlayerApp.hideKeyboard(getActivity());
        Intent intent = new Intent(getActivity(), ResetForgotPasswordActivity.class);
        // This key must match the key ResetForgotPasswordActivity reads.
        intent.putExtra("reset_pass_code", code);
        startActivity(intent);
    }
}
