/*
 * Shows the password-recovery flow as fragments inside one container, starting from
 * ForgotPasswordFragment, and sends the user back to the login screen on back.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fragments.ForgotPassCodeFragment;
import fragments.ForgotPasswordFragment;
import ir.ac.samt.bookreader.R;

public class ForgotPasswordActivity extends FragmentActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tag looked up must match the tag used when ForgotPassCodeFragment is added; the
        // result code is not checked, so any return for request 123 switches that fragment to
        // MODE_FORGOT.
        if (requestCode == 123) {
            final FragmentManager fm = getSupportFragmentManager();
            ForgotPassCodeFragment f = (ForgotPassCodeFragment) fm.findFragmentByTag("forgot_pass_code_fragment");
            f.setMode(ForgotPassCodeFragment.MODE_FORGOT);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens LoginActivity with CLEAR_TOP, so the back-stack entry added in
        // onCreate is never popped by the back key.
        Intent resultIntent = new Intent(this, LoginActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(resultIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_forgot_password);
        // On recreation the fragment manager restores the fragment itself, and adding it again
        // would put a second copy in the container.
        if (savedInstanceState != null) return;

        Fragment newFragment = new ForgotPasswordFragment();
        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.lytFragmentContainer, newFragment);
        ft.addToBackStack(null);
        ft.commit();
    }
}
