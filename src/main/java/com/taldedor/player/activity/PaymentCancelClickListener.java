/*
 * Cancels the payment on click: sets the PaymentGatewayActivity's result to RESULT_CANCELED,
 * finishes it, then dismisses the dialog holding the button.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.view.View;

import app.dialog.MessageDialog;

public final class PaymentCancelClickListener implements View.OnClickListener {
    public final PaymentGatewayActivity activity;
    public final MessageDialog dialog;

    public PaymentCancelClickListener(PaymentGatewayActivity activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The result is set before finish so the calling activity receives the cancel.
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
        dialog.dismiss();
    }
}
