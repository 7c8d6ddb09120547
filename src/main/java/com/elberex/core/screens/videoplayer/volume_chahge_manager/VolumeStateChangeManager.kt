package com.elberex.core.screens.videoplayer.volume_chahge_manager

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Passes the volume key presses the activity receives to the players on screen. While no player
 * listens, the activity handles the keys itself.
 */
@Singleton
class VolumeStateChangeManager @Inject constructor() {

    private val _listeners = mutableListOf<VolumeChangeListener>()

    val listeners: List<VolumeChangeListener>
        get() = _listeners.toList()

    fun addListener(listener: VolumeChangeListener) {
        if (!_listeners.contains(listener)) _listeners.add(listener)
    }

    fun removeListener(listener: VolumeChangeListener) {
        _listeners.remove(listener)
    }

    fun notify(type: VolumeChangeType) {
        listeners.forEach { it.volumeChanged(type) }
    }
}
