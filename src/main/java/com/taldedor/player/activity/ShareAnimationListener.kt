/*
 * Runs when the share screen's fade-out ends: it clears the listener on the shared fade-out
 * animation so a later run does not repeat these steps, applies the pending state and re-enables
 * the next and previous buttons.
 */
package com.taldedor.player.activity

import android.view.animation.Animation

/**
 * Stores the pending state and re-enables paging once the fade-out animation of [ShareActivity] ends.
 */
class ShareAnimationListener(
    private val activity: ShareActivity,
    private val pendingState: Int,
) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation) {
        val shareActivity = activity
        (shareActivity.fadeOutAnimation.get() as Animation).setAnimationListener(null)
        shareActivity.state = pendingState
        with(shareActivity.binding) {
            nextButton.isEnabled = true
            prevButton.isEnabled = true
        }
    }

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationStart(animation: Animation) {}
}
