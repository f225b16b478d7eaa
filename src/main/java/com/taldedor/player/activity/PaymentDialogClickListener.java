/*
 * Handles the buttons of a payment-gateway message dialog. Mode 0 retries the purchase with a null
 * argument. Any other mode finishes the activity with RESULT_CANCELED, set before finish so the
 * caller receives it. Both paths dismiss the dialog last.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.view.View;

import app.dialog.MessageDialog;

public final class PaymentDialogClickListener implements View.OnClickListener {
    public final int mode;
    public final PaymentGatewayActivity activity;
    public final MessageDialog dialog;

    public PaymentDialogClickListener(PaymentGatewayActivity activity, MessageDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                activity.purchase(null);
                dialog.dismiss();
                break;
            default:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                dialog.dismiss();
                break;
        }
    }
}
