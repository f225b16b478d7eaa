/*
 * Reacts to a dialog closing by the mode it was built with: mode 0 finishes the basket activity
 * and mode 1 finishes the contact-us activity.
 */
package com.taldedor.player.activity;

import android.content.DialogInterface;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final AvaaActivity activity;
    public final int mode;

    public ActivityDismissListener(AvaaActivity avaaActivity, int i) {
        this.mode = i;
        this.activity = avaaActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                ((BasketActivity) this.activity).finish();
                return;
            case 1:
                ((ContactUsActivity) this.activity).finish();
                return;
            // Any other mode, such as the 2 that ClickActionHandler passes after a file delete
            // dialog, refreshes the library list so it reflects what the dialog changed.
            default:
                LibraryActivity libraryActivity = (LibraryActivity) this.activity;
                libraryActivity.adapter.notifyDataSetChanged();
                libraryActivity.reloadProducts();
                return;
        }
    }
}
