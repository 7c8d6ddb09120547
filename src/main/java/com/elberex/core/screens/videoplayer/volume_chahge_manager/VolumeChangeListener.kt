package com.elberex.core.screens.videoplayer.volume_chahge_manager

/**
 * A player that shows its own volume indicator when the volume keys are pressed.
 */
interface VolumeChangeListener {
    fun volumeChanged(type: VolumeChangeType)
}
