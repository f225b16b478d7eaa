package com.taldedor.player.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.ac.samt.bookreader.R;

import org.jetbrains.annotations.NotNull;

import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * A bottom-sheet dialog that shows a URL in a WebView, with JavaScript enabled. The URL is kept in
 * the fragment's arguments bundle, so it survives the system recreating the fragment. The layout's
 * progress bar is stored in a field, and a SheetWebViewClient is given both this sheet and the
 * WebView.
 */
public class WebViewBottomSheet extends BottomSheetDialogFragment {

    ProgressBar progressBar ;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them from saved
     * state.
     */
    public WebViewBottomSheet() {
    }

    public WebViewBottomSheet(String url) {
        super();
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    @NotNull
    public CreationExtras getDefaultViewModelCreationExtras() {
        // This returns empty extras, so view models created through the default factory get none
        // of the fragment's arguments or application.
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_layout, container, false);
        WebView webView = view.findViewById(R.id.webview);
        // The field stays null until the view is created.
        progressBar = view.findViewById(R.id.progressBar);
        webView.loadUrl(getArguments().getString("url"));
        webView.setWebViewClient(new SheetWebViewClient(this, webView));
        webView.getSettings().setJavaScriptEnabled(true);
        return view;

    }
}
