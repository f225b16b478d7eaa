package com.taldedor.player.activity;

import android.content.Intent;
import android.view.View;

import app.dialog.MessageDialog;

/**
 * "Follow up the order" button of the thank-you dialog: opens the orders screen and closes the
 * dialog.
 */
public final class OrderFollowUpDialogListener implements View.OnClickListener {
    public final BasketActivity activity;
    public final MessageDialog dialog;

    public OrderFollowUpDialogListener(BasketActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(activity, OrderActivity.class));
        dialog.dismiss();
    }
}
