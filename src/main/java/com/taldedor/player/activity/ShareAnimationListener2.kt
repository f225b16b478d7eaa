package com.taldedor.player.activity

import android.view.View
import android.view.animation.Animation
import androidx.activity.PostedTask
import com.taldedor.player.PlayerApp
import ir.ac.samt.bookreader.R

/**
 * When the slide animation ends, shows the page at [index], starts the fade
 * animation with [nextListener] and updates the navigation buttons.
 *
 */
class ShareAnimationListener2(
    private val activity: ShareActivity,
    private val index: Int,
    private val nextListener: ShareAnimationListener
) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        val pageViews = activity.pageViews
        pageViews[index]!!.visibility = View.VISIBLE
        activity.pageSlideAnimation.get()!!.setAnimationListener(null)
        activity.fadeOutAnimation.get()!!.setAnimationListener(nextListener)
        activity.fadeOutAnimation.get()!!.reset()
        pageViews[index]!!.startAnimation(activity.fadeOutAnimation.get())

        // Update UI
        val binding = activity.binding
        val focusedView = binding.shareInput
        binding.prevButton.visibility = if (index == 0) View.INVISIBLE else View.VISIBLE
        binding.nextButton.text = activity.getString(
            if (index == pageViews.size - 1) R.string.player_lbl_share else R.string.next_lbl
        )

        // Page 3 focuses the share input, other pages hide the keyboard
        when (index) {
            3 -> {
                focusedView.requestFocus()
                focusedView.postDelayed(PostedTask(binding, 13), 10L)
            }

            else -> PlayerApp.hideKeyboard(activity)
        }
    }
}
