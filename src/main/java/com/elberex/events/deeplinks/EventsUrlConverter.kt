/*
 * Rewrites incoming /events/... paths into the form webUrl, then type, the support configuration
 * id and a section, with an event id where one is present. The scheduled and plans aliases are
 * folded into participate. Unless the state is KILLED_APP, detail and calendar links get the
 * single-screen flag and list links get the clear-stack flag. A path that matches no pattern
 * yields null.
 */
package com.elberex.events.deeplinks

import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

class EventsUrlConverter : UrlConverter(EVENTS) {

    /**
     * Segment names matched in incoming paths; PARTICIPATE, AVAILABLE, COMPLETED and CALENDAR
     * equal the WebUrlConsts segments that EventsParser reads.
     */
    companion object {
        const val EVENTS = "events"

        const val PARTICIPATE = "participate"
        const val AVAILABLE = "available"
        const val COMPLETED = "completed"
        const val CALENDAR = "calendar"

        /**
         * Accepted only as aliases and rewritten to PARTICIPATE.
         */
        const val SUPPORT_SCHEDULE = "scheduled"
        const val SUPPORT_PLANS = "plans"
    }

    private val isTablet: Boolean by lazy {
        BaseApp.getApplication()
            .assembly
            .getNamedInstance(Boolean::class.java, IsTablet::class.java)
    }

    /**
     * Claims a url only when its segment equals events exactly, so a null segment never matches.
     */
    override fun forType(segment: String?): Boolean {
        return segment == EVENTS
    }

    /**
     * Each branch builds a fresh Url from webUrl rather than editing the incoming url.
     */
    override fun convert(url: Url, state: ApplicationState): Url? {
        var newUrl: Url? = null
        when {
            // For /events/participate/42, or the same path with scheduled or plans,
            // pathSegments[2] is 42, so the result is webUrl/type/<config id>/participate/42.
            url.like(String.format("/%s/%s/{int}", EVENTS, PARTICIPATE)) ||
                url.like(String.format("/%s/%s/{int}", EVENTS, SUPPORT_SCHEDULE)) ||
                url.like(String.format("/%s/%s/{int}", EVENTS, SUPPORT_PLANS)) -> {
                newUrl = Url(webUrl)
                newUrl.addPathSegments(
                type,
                    supportConfiguration?.id.toString(),
                    PARTICIPATE,
                    url.pathSegments[2]
                )
                // A killed app gets no query flag at all.
                if (state != ApplicationState.KILLED_APP) {
                newUrl.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
            }
        }
            // For /events/available/7 the result is webUrl/type/<config id>/available/7.
            url.like(String.format("/%s/%s/{int}", EVENTS, AVAILABLE)) -> {
                newUrl = Url(webUrl)
                newUrl.addPathSegments(
                    type,
                    supportConfiguration?.id.toString(),
                    AVAILABLE,
                    url.pathSegments[2]
                )
                if (state != ApplicationState.KILLED_APP) {
                newUrl.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
            }
        }
            // Same as the available branch, with the completed segment instead.
            url.like(String.format("/%s/%s/{int}", EVENTS, COMPLETED)) -> {
                newUrl = Url(webUrl)
                newUrl.addPathSegments(
                    type,
                    supportConfiguration?.id.toString(),
                    COMPLETED,
                    url.pathSegments[2]
                )
                if (state != ApplicationState.KILLED_APP) {
                newUrl.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
            }
        }
            // Bare /events/42 holds the id at index 1 and is treated as a participate detail.
            url.like(String.format("/%s/{int}", EVENTS)) -> {
                newUrl = Url(webUrl)
                newUrl.addPathSegments(
                    type,
                    supportConfiguration?.id.toString(),
                    PARTICIPATE,
                    url.pathSegments[1]
                )
                if (state != ApplicationState.KILLED_APP) {
                newUrl.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
            }
        }
            // List-level paths carry no id and add the clear-stack flag instead of single-screen.
            url.like(String.format("/%s/%s", EVENTS, PARTICIPATE)) ||
                url.like(String.format("/%s/%s", EVENTS, SUPPORT_SCHEDULE)) ||
                url.like(String.format("/%s/%s", EVENTS, SUPPORT_PLANS)) -> {
                newUrl = Url(webUrl)
                newUrl.addPathSegments(
                type,
                    supportConfiguration?.id.toString(),
                    PARTICIPATE
                )
                if (state != ApplicationState.KILLED_APP) {
                newUrl.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
            }
        }
            url.like(String.format("/%s/%s", EVENTS, AVAILABLE)) -> {
                newUrl = Url(webUrl)
                newUrl.addPathSegments(
                    type,
                    supportConfiguration?.id.toString(),
                    AVAILABLE
                )
                if (state != ApplicationState.KILLED_APP) {
                newUrl.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
            }
        }
            url.like(String.format("/%s/%s", EVENTS, COMPLETED)) -> {
                newUrl = Url(webUrl)
                newUrl.addPathSegments(
                    type,
                    supportConfiguration?.id.toString(),
                    COMPLETED
                )
                if (state != ApplicationState.KILLED_APP) {
                newUrl.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
            }
        }
            // Among the paths without an id, only calendar uses the single-screen flag.
            url.like(String.format("/%s/%s", EVENTS, CALENDAR)) -> {
                newUrl = Url(webUrl)
                newUrl.addPathSegments(
                    type,
                    supportConfiguration?.id.toString(),
                    CALENDAR
                )
                if (state != ApplicationState.KILLED_APP) {
                newUrl.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
            }
        }
            // Bare /events opens the configuration root with no section segment.
            url.like(String.format("/%s", EVENTS)) -> {
                newUrl = Url(webUrl)
                newUrl.addPathSegments(
                type,
                    supportConfiguration?.id.toString()
                )
                if (state != ApplicationState.KILLED_APP) {
                newUrl.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
            }
        }
        }

        // Null means no pattern matched.
        return newUrl
    }
}
