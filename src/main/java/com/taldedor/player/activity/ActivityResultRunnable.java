package com.taldedor.player.activity;

import android.content.Intent;

/**
 * Hands an activity result that came before billing was ready back to the paying screen once it
 * is.
 */
public final class ActivityResultRunnable implements Runnable {
    public final PaymentGatewayActivity activity;
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResultRunnable(PaymentGatewayActivity activity, int requestCode, int resultCode, Intent data) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public final void run() {
        activity.onActivityResult(requestCode, resultCode, data);
    }
}
