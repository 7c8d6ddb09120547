/*
 * Writes events deeplinks from EventsFormatterArguments in the segment order EventsParser reads
 * back: category, then optional event id, then calendar. formatWebUrl builds a separate link from
 * webLink instead of writing into the given url.
 */
package com.elberex.events.deeplinks

import com.elberex.core.app.BaseApp
import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.Url
import com.elberex.core.services.configuration.ConfigurationManager

class EventsFormatter : RouterFormatter<EventsFormatterArguments>() {
    /**
     * Looked up lazily from the app assembly on the first format call.
     */
    private val configurationManager: ConfigurationManager by lazy {
        BaseApp
            .getApplication()
            .assembly
            .getInstance(ConfigurationManager::class.java)
    }

    override fun formatArguments(data: EventsFormatterArguments, url: Url): String {
        // A configured branding domain overrides the host of the passed url.
        configurationManager.configuration.branding?.domain?.let {
            url.host = it
        }
        url.addPathSegment(getSegment(data.category))
        data.eventId?.let { url.addPathSegment(it.toString()) }
        // Only presence is checked, so every EventCalendar value adds the same segment.
        if (data.calendar != null) {
            url.addPathSegment(WebUrlConsts.SEGMENT_CALENDAR)
        }

        if (data.isSingleScreen) {
            url.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
        } else {
            url.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
        }

        return url.stringUrl
    }

    override fun formatWebUrl(data: EventsFormatterArguments): String {
        val url = Url(webLink)
        url.addPathSegment("events")
        // Id 42 gives .../events/42-link; with no id the path ends at events.
        data.eventId?.let { id -> url.addPathSegment("$id-link") }
        return url.stringUrl
    }

    private fun getSegment(category: EventCategory): String {
        return when(category) {
            EventCategory.Assigned -> WebUrlConsts.SEGMENT_ASSIGNED
            EventCategory.Available -> WebUrlConsts.SEGMENT_AVAILABLE
            EventCategory.Completed -> WebUrlConsts.SEGMENT_COMPLETED
        }
    }
}
