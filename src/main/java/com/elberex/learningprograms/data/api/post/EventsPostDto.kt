/*
 * Request body for the events list call that filters events by id.
 */
package com.elberex.learningprograms.data.api.post

class EventsPostDto(
    val filters: EventsFilterDto,
) {

    class EventsFilterDto(
        val eventIds: List<Int>
    )
}
