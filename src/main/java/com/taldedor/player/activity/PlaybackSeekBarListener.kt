/*
 * Reacts to seek bar changes for two screens chosen by variant: 0 saves the scroll speed while the
 * user drags, and any other value seeks the share screen's player once the thumb is released.
 */
package com.taldedor.player.activity

import android.widget.SeekBar
import com.taldedor.player.AppSettings

/**
 * Seek bar change listener for scroll speed / playback position.
 */
class PlaybackSeekBarListener(
    private val activity: AvaaActivity,
    private val variant: Int,
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {
        when (variant) {
            0 -> {
                // z is the from-user flag, so progress set from code is neither saved nor marked
                // as a settings change.
                if (z) {
                    AppSettings.getInstance().putPreference(i, "scroll_speed")
                    (activity as PreferencesActivity).settingsChanged = true
                }
            }
            else -> {}
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        when (variant) {
            0 -> {}
            else -> {}
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        when (variant) {
            0 -> {}
            else -> {
                val player = (activity as ShareActivity).player
                player?.seekTo(seekBar.progress)
            }
        }
    }
}
