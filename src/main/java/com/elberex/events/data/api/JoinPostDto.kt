package com.elberex.events.data.api

/** Body of events/{id}/join: the chosen session, or null for the event's only one. */
class JoinPostDto(val sessionId: Int?)
