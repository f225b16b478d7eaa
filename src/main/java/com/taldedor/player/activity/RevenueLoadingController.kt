/*
 * Counts overlapping requests so the loading animation starts on the first start and hides only
 * when the matching last stop arrives; start, start, stop, stop shows it once and hides it once.
 */
package com.taldedor.player.activity

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.animation.AnimationUtils
import com.taldedor.player.utils.StartStopListener
import ir.ac.samt.bookreader.R

/**
 * Shows the loading animation of [RevenueActivity] while at least one request is running.
 */
class RevenueLoadingController(private val activity: RevenueActivity) : StartStopListener {

    private var count = 0

    override fun start() {
        val host = activity
        val frame = host.getBinding().loadingImage.drawable as AnimationDrawable
        if (++count > 1) return
        frame.start()
        host.getBinding().loadingContainer.visibility = View.VISIBLE
    }

    override fun stop() {
        if (--count > 0) return
        val host = activity
        val frame = host.getBinding().loadingImage.drawable as AnimationDrawable
        frame.stop()
        // Hiding runs the fade-out on the container and sets it GONE in the same step.
        val animation = AnimationUtils.loadAnimation(host, R.anim.fade_out)
        host.getBinding().loadingContainer.startAnimation(animation)
        host.getBinding().loadingContainer.visibility = View.GONE
    }
}
