package com.elberex.events.data.api

/** One event: the answer of events/{id}, join and leave. */
class EventResponse(val event: EventDto?)
