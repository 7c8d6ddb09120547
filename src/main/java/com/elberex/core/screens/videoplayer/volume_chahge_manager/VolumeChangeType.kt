package com.elberex.core.screens.videoplayer.volume_chahge_manager

/**
 * Which hardware volume key was pressed.
 */
enum class VolumeChangeType {
    VOLUME_UP,
    VOLUME_DOWN
}
