/*
 * Makes a link in the mobile login form open a TermsDialog on the fragment's activity, built from
 * a value computed from the span's URL, instead of the span's default URL handling.
 */
package com.taldedor.player.activity.fragment;

import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import app.dialog.TermsDialog;

public final class MobileLinkSpan extends ClickableSpan {

    public final LoginFormFragmentMobile fragment;

    public final URLSpan span;

    public MobileLinkSpan(LoginFormFragmentMobile loginFormFragmentMobile, URLSpan uRLSpan) {
        this.fragment = loginFormFragmentMobile;
        this.span = uRLSpan;
    }

    @Override
    public final void onClick(View view) {
        LoginFormFragmentMobile loginFormFragmentMobile = this.fragment;
        new TermsDialog(loginFormFragmentMobile.activity, com.google.android.gms.gcm.a_2.v(this.span.getURL())).show();
    }
}
