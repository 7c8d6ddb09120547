/*
 * Rewrites web links shaped /profile/{int}/info into in-app URLs and returns null for any other
 * URL.
 */
package com.ixvator.orgstructure.deeplink

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

class OrgStructureUrlConverter : UrlConverter("org_structure") {

    companion object {
        const val PROFILE = "profile"
    }

    /**
     * Matches only the profile segment.
     */
    override fun forType(segment: String?): Boolean {
        return (segment == PROFILE)
    }

    override fun convert(url: Url, state: ApplicationState): Url? = when {
        // pathSegments[1] is the id, so /profile/42/info gives webUrl plus type, the configuration
        // id, users and 42.
        url like "/profile/{int}/info" -> {
            Url(webUrl).apply {
                addPathSegments(
                        type,
                        supportConfiguration?.id.toString(),
                        WebUrlConsts.SEGMENT_USERS,
                        url.pathSegments[1]
                )
                // A killed app gets no single-screen query.
                if (state != ApplicationState.KILLED_APP) {
                    addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
                }
            }
        }
        else -> null
    }
}
