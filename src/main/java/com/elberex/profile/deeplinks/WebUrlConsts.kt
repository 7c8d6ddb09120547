/*
 * Path segment names that ProfileFormatter writes and ProfileParser matches, so both stay in
 * agreement.
 */
package com.elberex.profile.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

object WebUrlConsts : BaseWebUrlConsts() {

    const val SEGMENT_UNTIL_TOMORROW = "until-tomorrow"
    const val SEGMENT_INFO = "info"
    const val SEGMENT_FAVORITES = "favorites"
    const val SEGMENT_DOWNLOADS = "downloads"
    const val SEGMENT_SETTINGS = "settings"
}
