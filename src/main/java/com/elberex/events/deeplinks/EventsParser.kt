/*
 * Turns an events deeplink into EventsParsedData. The first path segment picks the category,
 * falling back to Assigned for any unknown value, and the segment after it is read as an event id.
 * A calendar segment anywhere in the path gives Day when the events module settings enable the
 * calendar, otherwise Disabled.
 */
package com.elberex.events.deeplinks

import com.elberex.core.app.BaseApp
import com.elberex.core.module.ModuleSettingsParser
import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.LinkParser
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.toBoolean
import com.elberex.events.EventModuleSettings

class EventsParser : LinkParser<EventsParsedData> {
    override fun parse(deeplink: Deeplink): EventsParsedData {
        val moduleSettings = BaseApp.getApplication()
            .assembly
            .getInstance(ConfigurationManager::class.java)
            .getSupportModuleConfiguration("events")

        // The raw defaultSettings map is serialised to JSON and read back as EventModuleSettings
        // to get isCalendarAvailable; toBoolean turns the nullable result into the flag used
        // below.
        val calendarIsEnabled =
            moduleSettings?.let { configuration ->
                val settingsParser = BaseApp.getApplication()
                    .assembly
                    .getInstance(ModuleSettingsParser::class.java)
                settingsParser
                    .gson
                    .fromJson(settingsParser
                        .gson.toJson(configuration.defaultSettings as Map<String, Any>?), EventModuleSettings::class.java)
                    ?.isCalendarAvailable
            }.toBoolean()

        // For participate/42/calendar the result is Assigned, id 42, and Day or Disabled; a
        // non-numeric second segment gives a null id. With no segment at all, all defaults apply.
        deeplink.nextSegmentOrNull?.let{
            return EventsParsedData(
                deeplink,
                when(it) {
                    WebUrlConsts.SEGMENT_AVAILABLE -> EventCategory.Available
                    WebUrlConsts.SEGMENT_COMPLETED -> EventCategory.Completed
                    else -> EventCategory.Assigned
                },
                deeplink.nextSegmentOrNull?.toIntOrNull(),
                if (deeplink.url.pathSegments.contains(WebUrlConsts.SEGMENT_CALENDAR)) {
                    if (calendarIsEnabled) {
                        EventCalendar.Day
                    } else {
                        EventCalendar.Disabled
                    }
                } else {
                    null
                }
            )
        }

        return EventsParsedData(deeplink)
    }
}
