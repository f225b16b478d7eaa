/*
 * Web chrome client for the payment page that shows each received favicon at the start of the
 * activity's urlTextView, at the bitmap's own size.
 */
package com.taldedor.player.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PaymentWebChromeClient extends WebChromeClient {
    public final PaymentGatewayActivity activity;

    public PaymentWebChromeClient(PaymentGatewayActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        // A null icon leaves whatever drawable the text view already shows.
        if (icon != null)
            activity.urlTextView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(activity.getResources(), icon), null, null, null);
    }
}
