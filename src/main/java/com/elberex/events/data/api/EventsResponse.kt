package com.elberex.events.data.api

import com.elberex.common_api.data.network.MetaDto

/** A page of events/list. */
class EventsResponse(
    val events: List<EventDto>?,
    val meta: MetaDto?
)
