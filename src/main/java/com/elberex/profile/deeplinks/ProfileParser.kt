/*
 * Reads a profile deeplink into ProfileParsedData by matching its leading segments against
 * WebUrlConsts. It is the inverse of ProfileFormatter: info/settings becomes INFO with SETTINGS.
 */
package com.elberex.profile.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser

class ProfileParser : LinkParser<ProfileParsedData> {

    override fun parse(deeplink: Deeplink): ProfileParsedData {
        val mainSegment = deeplink.nextSegmentOrNull
        when (mainSegment) {
            WebUrlConsts.SEGMENT_INFO -> {
                // A second read of nextSegmentOrNull is taken as the segment after info. Only
                // favorites, downloads and settings select a subpage.
                when (deeplink.nextSegmentOrNull) {
                    WebUrlConsts.SEGMENT_FAVORITES -> return ProfileParsedData(
                        deeplink,
                        ProfilePage.INFO,
                        ProfilePage.FAVORITES
                    )
                    WebUrlConsts.SEGMENT_DOWNLOADS -> return ProfileParsedData(
                        deeplink,
                        ProfilePage.INFO,
                        ProfilePage.DOWNLOADS
                    )
                    WebUrlConsts.SEGMENT_SETTINGS -> return ProfileParsedData(
                        deeplink,
                        ProfilePage.INFO,
                        ProfilePage.SETTINGS
                    )
                }

                // Info with no following segment, or an unmatched one, opens INFO with no subpage.
                return ProfileParsedData(deeplink, ProfilePage.INFO)
            }

            WebUrlConsts.SEGMENT_UNTIL_TOMORROW -> return ProfileParsedData(
                deeplink,
                ProfilePage.UNTIL_TOMORROW
            )
        }

        // Any other first segment, including none, falls back to the deeplink-only constructor.
        return ProfileParsedData(deeplink)

    }
}
