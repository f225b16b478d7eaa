package com.taldedor.player.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import json.JsonListParser;

import com.taldedor.player.activity.fragment.NotificationContentFragment;
import com.taldedor.player.activity.fragment.NotificationListFragment;

import ir.ac.samt.bookreader.R;

import java.util.ArrayList;

public class NotificationActivity extends AvaaActivity {
    /**
     * Boxed, but it starts as FALSE, so unboxing it in onBackPressed never meets null.
     */
    public Boolean fromNotification = Boolean.FALSE;

    @Override
    public final void onBackPressed() {
        ArrayList ops = l().d;
        // Treats a null list as empty. With zero or one entry left, back leaves the screen instead
        // of popping.
        int count = ops != null ? ops.size() : 0;
        if (count <= 1) {
            if( fromNotification ) {
                // When opened from a notification, the app's launch intent is started with
                // CLEAR_TOP before finishing. This is skipped when there is no launch intent.
                Intent intent = JsonListParser.getLaunchIntent( this );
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
            androidx.fragment.app.r0_2 manager = l();
            manager.q( new androidx.fragment.app.p0_2( manager, -1, 0 ), false );
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        n().g(1);
        setContentView( R.layout.act_notifications );

        NotificationManager mgr = (NotificationManager)getSystemService( NOTIFICATION_SERVICE );
        // Removes the posted notification. The id must match the one used when it was posted.
        mgr.cancel( 22990502 );

        androidx.fragment.app.s0_2 fm = l();
        Fragment f = new NotificationListFragment();
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fm);
        // The list is added first, so any requested notification content below is placed over it.
        transaction.d( R.id.lytFragmentContainer, f, null, 1 );
        transaction.c();
        transaction.h(false);

        Intent intent = getIntent();
        if( intent != null && intent.hasExtra( "open_notification" ) ) {
            // The default of 0 is never used, because hasExtra was checked.
            int notificationId = intent.getIntExtra( "open_notification", 0 );
            Fragment fragment = new NotificationContentFragment();
            Bundle bundle = new Bundle();
            bundle.putInt( "notification_id", notificationId );
            fragment.setArguments( bundle );

            androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
            ft.f(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            ft.e(R.id.lytFragmentContainer, fragment, null);
            ft.c();
            ft.h(false);
        }
        // Read after the fragments are set up; only onBackPressed uses it.
        fromNotification = getIntent().getBooleanExtra( "isFromNotification", false );
    }
}
