/*
 * Parser output: the deeplink plus category, event id and calendar state, defaulting to the
 * assigned list.
 */
package com.elberex.events.deeplinks

import com.elberex.core.parser.Deeplink
import com.elberex.core.parser.ParsedData

class EventsParsedData(deeplink: Deeplink,
                       val category: EventCategory = EventCategory.Assigned,
                       val eventId: Int? = null,
                       val calendar: EventCalendar? = null) : ParsedData(deeplink)
