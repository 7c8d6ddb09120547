/*
 * An event type with its id and name; either may be null.
 */
package com.elberex.events.data.api

class EventTypeDto(
    val id: Int?,
    val name: String?
)
