/*
 * Reacts to a dialog being dismissed with one of several actions picked by kind, which also fixes
 * the type that target must be cast to. Kind 0 closes the home screen, kind 1 opens the system
 * overlay-permission screen for this package, kind 2 returns to the home screen from the
 * login-code flow, and any other kind reloads the library shelves.
 */
package com.taldedor.player.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.taldedor.player.activity.fragment.LoginCodeUserSendFragment;
import com.taldedor.player.activity.fragment.RequestHandler;

import app.library.ui.ShelfAdapter;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                ((HomeActivity) target).finish();
                return;
            }
            case 1: {
                MediaPlayerActivity emm = (MediaPlayerActivity) target;
                RelativeLayout root = MediaPlayerActivity.floatingRoot;
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + emm.getPackageName()));
                // Starting for a result with floatingRequestCode lets the player screen recognise
                // the answer from the permission settings when it comes back.
                emm.startActivityForResult(intent, emm.floatingRequestCode);
                return;
            }
            case 2: {
                RequestHandler handler = (RequestHandler) target;
                // The fragment is reached through the handler's instance field, so that field must
                // hold a LoginCodeUserSendFragment.
                LoginCodeUserSendFragment fragment = (LoginCodeUserSendFragment) handler.instance;
                Intent intent = new Intent(fragment.activity, HomeActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing home screen in the stack
                // and finishes the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fragment.activity.startActivity(intent);
                dialog.dismiss();
                return;
            }
            default:
                // Every kind other than 0, 1 and 2 lands here, so target must then be a
                // ShelfAdapter.
                ShelfAdapter adapter = (ShelfAdapter) target;
                adapter.activity.reloadShelves();
                return;
        }
    }
}
