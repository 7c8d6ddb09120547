package com.elberex.events.data.api

import com.elberex.common_api.data.network.MetaDto

/** A page of an event's sessions. */
class SessionsResponse(
    val sessions: List<SessionDto>?,
    val meta: MetaDto?
)
