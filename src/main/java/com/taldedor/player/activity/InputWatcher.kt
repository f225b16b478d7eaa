/*
 * Reacts to edits in several unrelated screens from one TextWatcher, choosing the behavior by the
 * integer mode and casting the target to the type that mode expects. Modes 2 to 4 adjust the login
 * inputs while text changes, and modes 0 and 1 act after a change. Any mode other than 0 to 4
 * falls to the search debounce. A target that does not match its mode throws ClassCastException on
 * the first edit.
 */
package com.taldedor.player.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.taldedor.player.AppSettings
import com.taldedor.player.activity.fragment.LoginCodeFragment
import com.taldedor.player.activity.fragment.LoginFormFragmentEmail
import com.taldedor.player.activity.fragment.LoginFormFragmentMobile
import com.taldedor.player.activity.fragment.SearchFragment
import com.taldedor.player.utils.AppUtils
import com.taldedor.player.utils.PersianUtils
import com.taldedor.player.utils.StringUtils
import databinding.ShareActivityBinding
import ir.ac.samt.bookreader.R

/** Share text length above which the overflow hint is shown. */
private const val MAX_CAPTION_LENGTH = 950

class InputWatcher(
    private val target: Any?,
    private val mode: Int
) : TextWatcher {

    /**
     * Builds the share-screen watcher: the binding becomes the target and mode is fixed at 1,
     * which afterTextChanged casts back to ShareActivityBinding.
     */
    constructor(binding: ShareActivityBinding, activity: ShareActivity) : this(binding, 1)

    /**
     * No mode reacts before a change; all work happens in onTextChanged and afterTextChanged.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        when (mode) {
            0 -> {}
            1 -> {}
            2 -> {}
            3 -> {}
            4 -> {}
            else -> {}
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (mode) {
            0 -> {

            }

            1 -> {

            }

            2 -> {
                val loginCodeFragment = target as LoginCodeFragment
                // A code length of zero or less turns auto-submit off.
                if (loginCodeFragment.codeLength > 0) {
                    // Because && binds tighter than ||, this submits when the text has exactly
                    // codeLength characters and does not start with '#', or has codeLength + 1
                    // characters. With codeLength 5, "12345" submits, "#1234" waits, and "#12345"
                    // submits.
                    if (s!!.length == loginCodeFragment.codeLength && '#' != s[0] || s.length == loginCodeFragment.codeLength + 1) {
                        loginCodeFragment.submitButton.performClick()
                    }
                }
                // The numeral font is used only when the field has text and the custom language
                // group is on; otherwise the plain font is restored.
                if (loginCodeFragment.codeInput.text.isNotEmpty() && AppSettings.getInstance()
                        .isCustomLanguageGroup
                ) {
                    loginCodeFragment.codeInput.typeface =
                        PersianUtils.getTypeface("IRANSansMobileFaNum.ttf")
                } else {
                    loginCodeFragment.codeInput.typeface =
                        PersianUtils.getTypeface("IRANSansMobile.ttf")
                }
            }

            3 -> {
                val loginFormFragmentEmail = target as LoginFormFragmentEmail
                if (loginFormFragmentEmail.emailInput.text.isNotEmpty()) {
                    // Both branches set size 25. Only the bottom padding differs: 0 with text, or
                    // 5dp converted to pixels when the field is empty.
                    loginFormFragmentEmail.emailInput.textSize = 25F
                    loginFormFragmentEmail.emailInput.setPadding(20, 0, 20, 0)
                } else {
                    loginFormFragmentEmail.emailInput.textSize = 25F
                    loginFormFragmentEmail.emailInput.setPadding(
                        20,
                        0,
                        20,
                        AppUtils.dpToPx(loginFormFragmentEmail.activity, 5F)
                    )
                }
            }

            4 -> {
                val mobileFragment = target as LoginFormFragmentMobile
                // With text, the size grows to 30 and the bottom padding becomes -8 px. The
                // numeral font is applied only in the custom language group; otherwise the
                // typeface is left as it was.
                if (mobileFragment.mobileInput.text.isNotEmpty()) {
                    if (AppSettings.getInstance().isCustomLanguageGroup) {
                        mobileFragment.mobileInput.typeface =
                            PersianUtils.getTypeface("IRANSansMobileFaNum.ttf")
                    }
                    mobileFragment.mobileInput.textSize = 30F
                    mobileFragment.mobileInput.setPadding(20, 0, 20, -8)
                } else {
                    // An empty field always returns to the plain font, size 25 and a 5dp bottom
                    // padding.
                    mobileFragment.mobileInput.typeface =
                        PersianUtils.getTypeface("IRANSansMobile.ttf")
                    mobileFragment.mobileInput.textSize = 25F
                    mobileFragment.mobileInput.setPadding(
                        20,
                        0,
                        20,
                        AppUtils.dpToPx(mobileFragment.activity, 5f)
                    )
                }
            }

            else -> {

            }
        }

    }

    override fun afterTextChanged(s: Editable?) {
        when (mode) {
            0 -> {
                val commentActivity = target as CommentActivity
                val currentText = s.toString()
                // The submit icon is shown only while StringUtils.isEmpty reports text, and it is
                // removed from layout when the field is cleared.
                if (!StringUtils.isEmpty(currentText)) {
                    commentActivity.submitImage.visibility = View.VISIBLE
                } else {
                    commentActivity.submitImage.visibility = View.GONE
                }
            }

            1 -> {
                val binding = target as ShareActivityBinding
                val hintTextView = binding.hintText
                val hintView = binding.hintText
                val shareInput = binding.shareInput
                // The count shown is the length over the limit: 1000 characters give 50. Below the
                // limit the number is negative, but the hint is hidden then.
                hintTextView.text = PersianUtils.toLocalDigits(
                    StringUtils.formatResource(
                        R.string.share_hint_lbl,
                        shareInput.text.length - MAX_CAPTION_LENGTH
                    )
                )
                // The visibility checks make the toggle happen only when the length crosses 950,
                // so blinking is not restarted on every keystroke. At 951 the hint appears, and
                // back at 950 it hides.
                if (shareInput.text.length > MAX_CAPTION_LENGTH && hintView.visibility == View.GONE) {
                    hintView.visibility = View.VISIBLE
                    ShareActivity.setBlinking(hintView, true)
                } else if (shareInput.text.length <= MAX_CAPTION_LENGTH && hintView.visibility == View.VISIBLE) {
                    hintView.visibility = View.GONE
                    // Clearing the animation stops the blink started by setBlinking.
                    hintView.animation = null
                }
            }

            2 -> {

            }

            3 -> {

            }

            4 -> {

            }

            else -> {
                // The empty view is hidden at once. Each edit removes the pending search and
                // reposts it, so it runs only after 1000 ms pass without typing.
                val searchFragment = target as SearchFragment
                searchFragment.emptyLayout.visibility = View.GONE
                searchFragment.handler.removeCallbacks(searchFragment.pendingAction)
                searchFragment.handler.postDelayed(searchFragment.pendingAction, 1000)
            }
        }
    }
}
