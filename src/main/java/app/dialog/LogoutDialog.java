/*
 * Confirms logging out. Yes ends the user session through UserSession.logout and then closes, and
 * No only closes. The listener compares the clicked view against the two buttons found in
 * onCreate.
 */
package app.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.taldedor.player.utils.UserSession;
import com.taldedor.player.widget.ColorButtonLayout;

import ir.ac.samt.bookreader.R;

public final class LogoutDialog extends BaseDialog implements View.OnClickListener {
    public ColorButtonLayout cancelButton;
    public ColorButtonLayout logoutButton;

    public LogoutDialog(FragmentActivity activity) {
        super(activity, R.style.dialog);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton)
            dismiss();
        else if (v == logoutButton) {
            // dismiss runs only after logout returns, so a failure thrown by logout leaves the
            // dialog open.
            UserSession.logout();
            dismiss();
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_logout);
        // Back press is allowed to close the dialog, which acts like No.
        setCancelable(true);
        cancelButton = (ColorButtonLayout) findViewById(R.id.btnNo);
        logoutButton = (ColorButtonLayout) findViewById(R.id.btnYes);
        cancelButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }
}
