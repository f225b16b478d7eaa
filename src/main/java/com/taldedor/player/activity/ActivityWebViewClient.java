/*
 * Routes WebView callbacks by kind. Kind 0 drives a PaymentGatewayActivity page, kind 1 a
 * NotificationContentFragment, and any other kind an Activity held in display. For kinds other
 * than 0, the page start, finish, error and SSL callbacks fall through to the WebViewClient
 * defaults, and only link handling differs between kind 1 and the rest. In kind 0, onPageStarted
 * shows the loading animation and a URL bar. onPageFinished hides the animation and closes the
 * activity once a URL with the #close marker loads.
 */
package com.taldedor.player.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import analytics.AnalyticsTracker;

import com.taldedor.player.PlayerApp;
import com.taldedor.player.activity.fragment.NotificationContentFragment;
import com.taldedor.player.utils.ShopUtils;

public final class ActivityWebViewClient extends WebViewClient {
	/**
	 * Untyped owner that each kind casts to the class it expects, so kind and display type must
	 * match or the casts throw.
	 */
	public final Object display;
	public final int kind;

	@Override
	public void onPageFinished (WebView w, String url)
	{
		switch (this.kind)
		{
    default:
      super.onPageFinished(w, url);
      break;
    case 0:
      PaymentGatewayActivity y = (PaymentGatewayActivity)this.display;
      y.loadingImage.setVisibility(View.GONE);
      // A page whose URL contains #close ends the payment flow: the event is tracked, RESULT_OK
      // goes back to the caller and the activity finishes.
      if (url.contains("#close"))
      {
        AnalyticsTracker.getInstance().track(3);
        y.setResult(Activity.RESULT_OK);
        y.finish();
      }
      break;
		}
	}

	@Override
	public void onPageStarted (WebView w, String url, Bitmap f)
	{
		switch (this.kind)
		{
    default:
      super.onPageStarted(w, url, f);
      break;
    case 0:
      PaymentGatewayActivity y = (PaymentGatewayActivity)this.display;
      // The URL bar is shown only for URLs containing shaparak.ir, and every other page hides it.
      if (url != null && url.contains ("shaparak.ir"))
      {
        y.urlTextView.setVisibility (View.VISIBLE);
        y.urlTextView.setText(url);
        // The favicon may be null, so the icon is set only when WebView supplies one.
        if (f != null)
        {
          BitmapDrawable icon = new BitmapDrawable (y.getResources(), f);
          y.urlTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
      }
      else
        y.urlTextView.setVisibility (View.GONE);
      y.loadingImage.setVisibility (View.VISIBLE);
      // The loading image's drawable must be an AnimationDrawable, or this cast throws.
      AnimationDrawable animation = (AnimationDrawable)y.loadingImage.getDrawable();
      animation.start ();
			break;
		}
	}

  @Override
  public void onReceivedError (WebView w, int code, String description, String url)
  {
    switch (this.kind)
    {
    default:
      super.onReceivedError(w, code, description, url);
      break;
    case 0:
      Handler h = PlayerApp.mainHandler;
      break;
    }
  }

	@Override
	public void onReceivedSslError (WebView w, SslErrorHandler h, SslError e)
	{
		switch (this.kind)
		{
    default:
      super.onReceivedSslError(w, h, e);
      break;
    case 0:
      // Kind 0 cancels the load on any SSL error instead of proceeding.
      h.cancel();
      break;
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading (WebView w, String url)
	{
		switch (this.kind)
		{
		case 0:
			Handler h = PlayerApp.mainHandler;
			// Kind 0 keeps every link inside this WebView, and returning true tells WebView the
			// load was handled here.
			w.loadUrl (url);
			return true;

		case 1:
	    // Kind 1 opens links through the fragment's host Activity, so the fragment must be
	    // attached when a link is tapped.
	    ShopUtils.openLink(((NotificationContentFragment) this.display).getActivity (), url, null);
	    return true;

		default:
	    ShopUtils.openLink((Activity) this.display, url, null);
	    return true;
		}
	}

	public ActivityWebViewClient (Object display, int kind)
  {
    super();
    this.kind = kind;
    this.display = display;
	}
}
