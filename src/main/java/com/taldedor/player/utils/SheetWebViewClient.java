/*
 * Keeps navigation inside the bottom sheet's web view and drives the sheet's progress bar. The bar
 * is shown when a page starts loading and hidden when it finishes.
 */
package com.taldedor.player.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class SheetWebViewClient extends WebViewClient {
    public final WebViewBottomSheet sheet;
    public final WebView webView;

    public SheetWebViewClient(WebViewBottomSheet sheet, WebView webView){
        this.sheet = sheet;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String newUrl = request.getUrl().toString();
        // Each link is loaded in the held web view, and returning true tells WebView the host has
        // handled the load.
        webView.loadUrl(newUrl);
        return true;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        sheet.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        sheet.progressBar.setVisibility(View.VISIBLE);
    }
}
