/*
 * Shows the notification list and can open one notification's content on top of it when started
 * with an "open_notification" extra. onCreate cancels a posted notification with a fixed id and
 * builds the fragment back stack only on first creation. Back pops content fragments until one
 * entry remains, then closes the screen. When started from a notification it relaunches the app's
 * launch activity before closing.
 */
package com.taldedor.player.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.taldedor.player.activity.fragment.NotificationContentFragment;
import com.taldedor.player.activity.fragment.NotificationListFragment;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public class NotificationActivity extends AvaaActivity {
    /**
     * Set at the end of onCreate from the "isFromNotification" extra; false when absent.
     */
    public Boolean fromNotification = Boolean.FALSE;

    @Override
    public final void onBackPressed() {
        // With zero or one entry left, back leaves the screen instead of popping.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count <= 1) {
            if( fromNotification ) {
                // The launch intent may be null, in which case the screen only finishes.
                Intent intent = getPackageManager().getLaunchIntentForPackage( getPackageName() );
                if( intent != null ) {
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    startActivity( intent );
                }
                finish();
            }
            else {
                finish();
            }
        }
        else {
            // pop the top entry of the back stack
            FragmentManager manager = getSupportFragmentManager();
            manager.popBackStack();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(1);
        setContentView( R.layout.act_notifications );

        NotificationManager mgr = (NotificationManager)getSystemService( NOTIFICATION_SERVICE );
        // Clears the posted notification as soon as the screen opens.
        mgr.cancel( 22990502 );

        FragmentManager fm = getSupportFragmentManager();
        Fragment f = new NotificationListFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add( R.id.lytFragmentContainer, f, null );
        // The list is a back stack entry, so count is 1 with only the list and 2 with content
        // opened; back from content then pops to the list.
        transaction.addToBackStack( null );
        // On recreation the fragment manager restores the stack, so the transaction is built but
        // not committed.
        if( savedInstanceState == null )
            transaction.commit();

        Intent intent = getIntent();
        if( savedInstanceState == null && intent != null && intent.hasExtra( "open_notification" ) ) {
            int notificationId = intent.getIntExtra( "open_notification", 0 );
            Fragment fragment = new NotificationContentFragment();
            Bundle bundle = new Bundle();
            bundle.putInt( "notification_id", notificationId );
            fragment.setArguments( bundle );

            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            // Replaces the list in the container while keeping it on the back stack beneath the
            // content.
            ft.replace(R.id.lytFragmentContainer, fragment, null);
            ft.addToBackStack(null);
            ft.commit();
        }
        fromNotification = getIntent().getBooleanExtra( "isFromNotification", false );
    }
}
