/*
 * Turns profile formatter arguments into a URL string by adding path segments for the target page
 * and a single-screen query flag. The segment layout matches what ProfileParser reads back, so
 * changes here must be mirrored there.
 */
package com.elberex.profile.deeplinks

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.Url

class ProfileFormatter : RouterFormatter<ProfileFormatterArguments>() {

    override fun formatArguments(
        data: ProfileFormatterArguments,
        url: Url
    ): String {
        when (data.page) {
            ProfilePage.UNTIL_TOMORROW -> url.addPathSegment(WebUrlConsts.SEGMENT_UNTIL_TOMORROW)
            ProfilePage.INFO -> {
                url.addPathSegment(WebUrlConsts.SEGMENT_INFO)
                // The subpage is only read under INFO, so for example INFO with FAVORITES gives
                // info/favorites, while any other subpage adds nothing.
                when (data.nextPage) {
                    ProfilePage.FAVORITES -> url.addPathSegment(WebUrlConsts.SEGMENT_FAVORITES)
                    ProfilePage.DOWNLOADS -> url.addPathSegment(WebUrlConsts.SEGMENT_DOWNLOADS)
                    ProfilePage.SETTINGS -> url.addPathSegment(WebUrlConsts.SEGMENT_SETTINGS)
                    else -> {}
                }
            }
            else -> {}
        }
        // addQuery is called for every page, including pages that added no path segment.
        url.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, data.isSingleScreen)

        return url.stringUrl
    }
}
