/*
 * Activates one option group of the share screen when run: variant 0 the font group, 1 the
 * brightness group and any other value the night group, always passing true.
 */
package com.taldedor.player.activity

/**
 * [Runnable] that activates one of the option groups of [ShareActivity].
 */
class ShareSectionRunnable(
    private val activity: ShareActivity,
    private val variant: Int,
) : Runnable {

    override fun run() {
        when (variant) {
            0 -> {
                activity.activateOptionGroup(activity.binding.fontGroup, true)
            }
            1 -> {
                activity.activateOptionGroup(activity.binding.brightnessGroup, true)
            }
            else -> {
                activity.activateOptionGroup(activity.binding.nightGroup, true)
            }
        }
    }
}
