package com.elberex.core.screens.videoplayer

import com.elberex.core.screens.videoplayer.exoPlayer.ScreenArea

/**
 * Events of the player's centre controls: a seek back or forward (by a button when [isAnimated],
 * by a double tap otherwise) and any touch that should keep the bars on screen.
 */
interface PlayerControlCenterBarClickListener {
    fun onSeekTo(timeMs: Long, direction: ScreenArea, isAnimated: Boolean)
    fun resetHideBarsTime()
}
