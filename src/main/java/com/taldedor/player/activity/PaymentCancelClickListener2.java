/*
 * Cancels the payment when the dialog's button is clicked. The dialog is dismissed, and the
 * PaymentGatewayActivity that owns the TaskListener returns RESULT_CANCELED and finishes.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.view.View;

import app.callbacks.TaskListener;
import app.dialog.MessageDialog;

public final class PaymentCancelClickListener2 implements View.OnClickListener {
  public final MessageDialog dialog;
  public final TaskListener listener;

  @Override
  public void onClick(View view) {
    this.dialog.dismiss();
    // The listener's owner must be a PaymentGatewayActivity, or this cast throws.
    PaymentGatewayActivity activity = (PaymentGatewayActivity) this.listener.owner;
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }

  public PaymentCancelClickListener2(TaskListener listener, MessageDialog dialog) {
    super();
    this.listener = listener;
    this.dialog = dialog;
  }
}
