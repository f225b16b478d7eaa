/*
 * Reschedules itself to drive one of two periodic updates. Mode 0 refreshes the playback bar and
 * time labels every 100 ms while a player exists. Any other mode adds one second to the recording
 * timer each second while a recorder exists and the timer runs. Once its condition fails, it does
 * not repost and the loop ends.
 */
package com.taldedor.player.activity

class PlaybackTickRunnable(
    private val activity: ShareActivity,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val mediaPlayer = activity.player
                if (mediaPlayer != null) {
                    val currentPos = mediaPlayer.currentPosition

                    val binding = activity.binding
                    // The position in milliseconds goes straight into the bar, so its scale
                    // depends on how the bar's maximum was set.
                    binding.progressBar.progress = currentPos
                    binding.elapsedText.text = ShareActivity.formatDuration(currentPos)
                    binding.durationText.text = ShareActivity.formatDuration(mediaPlayer.duration)

                    // Post this runnable again after a delay
                    activity.binding.elapsedText.postDelayed(this, 100)
                }
            }

            else -> {
                // Advance the timer by one second while it is running
                if (activity.recorder != null && activity.isTimerRunning) {
                    // Elapsed time grows by a fixed 1000 ms per tick rather than by measured time.
                    activity.elapsedMillis += 1000L
                    activity.updateTimerText()
                    activity.timerHandler.postDelayed(this, 1000L)
                }
            }
        }
    }
}
