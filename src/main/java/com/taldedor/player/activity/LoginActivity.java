/*
 * Hosts the mobile login form and leaves for the home screen once a user session exists. onCreate
 * adds the form fragment only on first creation, since after recreation the fragment manager
 * restores it. Every onResume checks the session, so returning to this screen while logged in
 * jumps to HomeActivity and closes login.
 */
package com.taldedor.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;

import com.taldedor.player.activity.fragment.LoginFormFragmentMobile;
import com.taldedor.player.utils.UserSession;

import ir.ac.samt.bookreader.R;

/**
 * Login
 */
public class LoginActivity extends AvaaActivity {

    public ScrollView scrollView;

    @Override
    public final void onBackPressed() {
        // The launching activity receives result code 1270 when the user leaves with back.
        setResult( 1270 );
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);
        setContentView(R.layout.act_login);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        if (findViewById(R.id.lytContainer) != null) {
            // On recreation the restored fragment is already present; adding another would stack a
            // second form, and scrollView is then left unset.
            if (p_savedInstanceState != null) {
                return;
            }

            LoginFormFragmentMobile form = new LoginFormFragmentMobile();

            androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.lytContainer, form, null);
            transaction.commit();

            scrollView = (ScrollView) findViewById(R.id.scrollView);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Applies the opposite slide to the one used on entry.
        overridePendingTransition( R.anim.slide_in_right, R.anim.slide_out_left );
    }

    @Override
    public final void onResume() {
        super.onResume();
        if( !UserSession.isLoggedOut() ) {
            Intent newIntent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP removes activities above an existing HomeActivity in the task, and finish
            // then drops this screen.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newIntent);
            finish();
        }
    }
}
