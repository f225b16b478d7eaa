/*
 * Turns a link span into an action that opens a TermsDialog over the share activity, using a type
 * computed from the span's URL.
 */
package com.taldedor.player.activity

import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import app.dialog.TermsDialog

class UrlClickSpan(
    private val urlSpan: URLSpan,
    private val activity: ShareActivity
) : ClickableSpan() {

    override fun onClick(view: View) {
        val termsType = com.google.android.gms.gcm.a_2.v(urlSpan.url!!)
        TermsDialog(activity, termsType).show()
    }
}
