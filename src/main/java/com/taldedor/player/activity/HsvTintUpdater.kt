/*
 * Drives a tint animation: on each frame it blends every HSV component linearly from init to end
 * by the animated fraction, writes the result into the shared hsv array and tints whatever
 * drawable the ref holds at that moment.
 */
package com.taldedor.player.activity

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.Drawable
import kotlin.jvm.internal.Ref

/**
 * Animates a drawable's tint from one HSV colour to another.
 */
class HsvTintUpdater(
    private val hsv: FloatArray,
    private val init: FloatArray,
    private val end: FloatArray,
    private val drawable: Ref.ObjectRef<Drawable>,
    private val mode: Int,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (mode) {
            0 -> {
                // For example, a hue from 0 to 120 at fraction 0.5 gives 60; hue does not wrap, so
                // 350 to 10 passes through 180.
                hsv[0] = init[0] + ((end[0] - init[0]) * animation.animatedFraction)
                hsv[1] = init[1] + ((end[1] - init[1]) * animation.animatedFraction)
                hsv[2] = init[2] + ((end[2] - init[2]) * animation.animatedFraction)
                drawable.element.setTint(Color.HSVToColor(hsv))
            }
            else -> {
                hsv[0] = init[0] + ((end[0] - init[0]) * animation.animatedFraction)
                hsv[1] = init[1] + ((end[1] - init[1]) * animation.animatedFraction)
                hsv[2] = init[2] + ((end[2] - init[2]) * animation.animatedFraction)
                drawable.element.setTint(Color.HSVToColor(hsv))
            }
        }
    }
}
