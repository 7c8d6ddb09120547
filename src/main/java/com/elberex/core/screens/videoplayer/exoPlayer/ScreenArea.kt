package com.elberex.core.screens.videoplayer.exoPlayer

/**
 * The part of the player a tap falls in: double taps on the left seek back, on the right seek
 * forward; UNDEF is a seek not caused by a tap on an area (buttons).
 */
enum class ScreenArea {
    LEFT,
    CENTER,
    RIGHT,
    UNDEF
}
