package com.elberex.core.services.favorites.database

import java.io.Serializable

/**
 * The links of a video in standard and high quality.
 */
class VideoQualityBean(val sd: String?, val hd: String?) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
