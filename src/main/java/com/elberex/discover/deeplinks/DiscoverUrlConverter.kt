/*
 * Maps a public discovers page onto an in-app module link. The new url holds the converter type
 * and the configured module id, followed by an optional video segment; any other path is not
 * converted.
 */
package com.elberex.discover.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * Rewrites public "/discovers[/{video}]" paths into discover module links.
 */
class DiscoverUrlConverter : UrlConverter(DISCOVERS) {

    companion object {
        const val DISCOVERS = "discovers"
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        // When no supported discovers module is configured, nothing is converted.
        val moduleId = supportConfiguration?.id ?: return null
        val newUrl = Url(webUrl)
        newUrl.addPathSegments(type, moduleId.toString())
        when {
            // pathSegments[1] is the numeric id after "discovers", so "/discovers/12" yields a
            // link ending in "video/12".
            url.like("/$DISCOVERS/{int}") -> newUrl.addPathSegments(WebUrlConsts.SEGMENT_VIDEO, url.pathSegments[1])
            url.like("/$DISCOVERS") -> Unit
            else -> return null
        }
        // Only a cold start of a killed app leaves the stack as it is; in every other state the
        // clear-stack flag is added.
        if (state != ApplicationState.KILLED_APP) newUrl.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
        return newUrl
    }
}
