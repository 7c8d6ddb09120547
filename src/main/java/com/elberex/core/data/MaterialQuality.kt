package com.elberex.core.data

import com.elberex.core.screens.videoplayer.video_quality.Quality

/**
 * Video qualities a downloaded material can be in.
 */
object MaterialQuality {

    /** True when the text names a video quality (sd, hd), in any case. */
    fun isQuality(quality: String?): Boolean =
        Quality.values().any { it.name.equals(quality, ignoreCase = true) }
}
