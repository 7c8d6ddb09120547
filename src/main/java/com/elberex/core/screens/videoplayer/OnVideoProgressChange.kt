package com.elberex.core.screens.videoplayer

/**
 * Events of the player's progress bar: the position moved while playing, the user dragged the
 * thumb ([onSeekInProcess], [onSeekFinish]) and asked to go to a position ([seekTo]).
 */
interface OnVideoProgressChange {
    fun onProgressChanged(timeMs: Long)
    fun seekTo(timeMs: Long)
    fun onSeekInProcess()
    fun onSeekFinish()
}
