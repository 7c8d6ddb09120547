package com.elberex.core.screens.videoplayer.video_quality

/**
 * The video qualities a material may offer. The names are stored as the user's choice.
 */
enum class Quality {
    SD,
    HD
}
