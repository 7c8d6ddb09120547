/*
 * Formatter input; defaults describe the assigned list with no event, no calendar and clear-stack
 * navigation.
 */
package com.elberex.events.deeplinks

import com.elberex.core.parser.RouterFormatterArguments

class EventsFormatterArguments(
    moduleId: Int,
    val category: EventCategory = EventCategory.Assigned,
    val eventId: Int? = null,
    val calendar: EventCalendar? = null,
    val isSingleScreen: Boolean = false
) :
    RouterFormatterArguments(moduleId)
