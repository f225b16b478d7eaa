/*
 * Makes a link in the email login form open a TermsDialog on the fragment's activity, built from a
 * value computed from the span's URL, instead of the span's default URL handling.
 */
package com.taldedor.player.activity.fragment;

import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import app.dialog.TermsDialog;

public final class EmailLinkSpan extends ClickableSpan {

    public final LoginFormFragmentEmail fragment;

    public final URLSpan span;

    public EmailLinkSpan(LoginFormFragmentEmail loginFormFragmentEmail, URLSpan uRLSpan) {
        this.fragment = loginFormFragmentEmail;
        this.span = uRLSpan;
    }

    @Override
    public final void onClick(View view) {
        LoginFormFragmentEmail loginFormFragmentEmail = this.fragment;
        new TermsDialog(loginFormFragmentEmail.activity, com.google.android.gms.gcm.a_2.v(this.span.getURL())).show();
    }
}
