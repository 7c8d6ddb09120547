/*
 * Answer of events/types: the event types, a list that may be null.
 */
package com.elberex.events.data.api

class EventTypesResponse(val types: List<EventTypeDto>?)
