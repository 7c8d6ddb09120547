/*
 * Calendar states of an events link; EventsParser sets only Day or Disabled.
 */
package com.elberex.events.deeplinks

enum class EventCalendar{
    Month, Day, Disabled
}
