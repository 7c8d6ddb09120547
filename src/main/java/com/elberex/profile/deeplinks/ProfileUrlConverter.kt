/*
 * Maps app URLs under the profile or dashboard type onto web URLs. Each match is built from webUrl
 * plus type, the support configuration id and any page segments. A null result means the URL is
 * not handled here.
 */
package com.elberex.profile.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

class ProfileUrlConverter : UrlConverter(DASHBOARD) {

    companion object {

        private const val DASHBOARD = "dashboard"
        private const val PROFILE = "profile"
        private const val TOMORROW_DEADLINE = "until-tomorrow"
        private const val FAVORITES = "favorites"
        private const val INFO = "info"
    }

    /**
     * A null segment is accepted as well as profile.
     */
    override fun forType(segment: String?): Boolean =
        segment == null || segment == PROFILE

    override fun convert(url: Url, state: ApplicationState): Url? {
        // Patterns are tried in order. For example, /profile/favorites becomes
        // webUrl/type/id/info/favorites.
        return if (url.like("/$DASHBOARD/$TOMORROW_DEADLINE")) {
            Url(webUrl)
                .apply { addPathSegments(type, supportConfiguration?.id.toString(), TOMORROW_DEADLINE) }
        } else if (url.like("/$PROFILE/$FAVORITES")) {
            Url(webUrl)
                .apply { addPathSegments(type, supportConfiguration?.id.toString(), INFO, FAVORITES) }
        } else if (url.like("/$PROFILE/$INFO")) {
            Url(webUrl)
                .apply { addPathSegments(type, supportConfiguration?.id.toString(), INFO) }
        } else if (url.pathSegments.isEmpty() || url.like("/$PROFILE")) {
            Url(webUrl)
                .apply { addPathSegments(type, supportConfiguration?.id.toString()) }
        } else {
            // Other paths, such as /profile/downloads, are not converted.
            null
        }
    }
}
