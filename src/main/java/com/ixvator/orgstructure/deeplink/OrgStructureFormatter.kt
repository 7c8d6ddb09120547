/*
 * Turns EventsFormatterArguments into an in-app URL and a web profile URL.
 */
package com.ixvator.orgstructure.deeplink

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.Url

class OrgStructureFormatter: RouterFormatter<EventsFormatterArguments>() {

    override fun formatArguments(data: EventsFormatterArguments, url: Url): String = url.run {
        addPathSegment(WebUrlConsts.SEGMENT_USERS)
        // A null user id ends the path at the users segment.
        data.userId?.let { addPathSegment(it.toString()) }
        if (data.isSingleScreen) addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
        stringUrl
    }

    override fun formatWebUrl(data: EventsFormatterArguments): String = Url(webLink).run {
        addPathSegment("profile")
        // User 42 yields profile/42-link/info, and a null id yields profile/info.
        data.userId?.let { addPathSegment("$it-link") }
        addPathSegment("info")
        stringUrl
    }

}
