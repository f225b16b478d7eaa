/*
 * On click, starts the purchase on the PaymentGatewayActivity, passing no view, then dismisses the
 * dialog that holds the button.
 */
package com.taldedor.player.activity;

import android.view.View;

import app.dialog.MessageDialog;

public final class PaymentPurchaseClickListener implements View.OnClickListener {
    public final PaymentGatewayActivity activity;
    public final MessageDialog dialog;

    public PaymentPurchaseClickListener(PaymentGatewayActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.purchase(null);
        dialog.dismiss();
    }
}
