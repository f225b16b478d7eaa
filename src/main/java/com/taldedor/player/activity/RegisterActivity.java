/*
 * Hosts either the registration form or the activation-code form in lytFragmentContainer, chosen
 * from the launching intent. onCreate adds the fragment under the tag
 * register_activation_fragment, which onActivityResult uses to find it again and refresh it when
 * request 123 returns. Back either closes this screen, when the intent carries a non-empty
 * btn_skip_title, or opens LoginActivity or HomeActivity depending on the session.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.taldedor.player.utils.UserSession;
import com.taldedor.player.activity.fragment.LoginCodeUserSendFragment;
import com.taldedor.player.activity.fragment.RegisterFragment;
import ir.ac.samt.bookreader.R;

/**
 * Represents registration screen of application.
 */
public class RegisterActivity extends AvaaActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 123 is handled; the cast expects the fragment added in onCreate to be
        // the activation form, the one chosen when the intent has msg and data.
        if (requestCode == 123) {
            LoginCodeUserSendFragment fragment = (LoginCodeUserSendFragment) getSupportFragmentManager().findFragmentByTag("register_activation_fragment");
            String tag = LoginCodeUserSendFragment.TAG;
            fragment.refresh();
        }
    }

    @Override
    public void onBackPressed() {
        // A non-empty skip title only closes this screen; otherwise the target depends on the
        // session, and CLEAR_TOP drops activities above it in the task.
        if (getIntent().getStringExtra("btn_skip_title") != null && !getIntent().getStringExtra("btn_skip_title").equals("")) {
            finish();
        } else {
            Intent i;
            if (UserSession.isLoggedOut()) {
                i = new Intent(RegisterActivity.this, LoginActivity.class);
            } else {
                i = new Intent(RegisterActivity.this, HomeActivity.class);
            }
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_register);
        // On recreation the fragment manager restores the fragment it already had, so adding
        // another here would put a second copy in the container.
        if (savedInstanceState != null) return;
        Fragment fragment;
        // Both msg and data are needed for the activation form; btn_skip_title is passed on as it
        // is and may be null.
        if (getIntent().hasExtra("msg") && getIntent().hasExtra("data")) {
            fragment = new LoginCodeUserSendFragment();
            Bundle bundle = new Bundle();
            bundle.putString("msg", getIntent().getStringExtra("msg"));
            bundle.putString("data", getIntent().getStringExtra("data"));
            bundle.putString("btn_skip_title", getIntent().getStringExtra("btn_skip_title"));
            fragment.setArguments(bundle);
        } else {
            fragment = new RegisterFragment();
        }
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.lytFragmentContainer, fragment, "register_activation_fragment");
        ft.addToBackStack(null);
        ft.commit();
    }
}
