package com.elberex.events.data.api

/**
 * Body of events/list: the filter and the search text ([s]); null fields are left out.
 */
class EventsPostDto(
    val filter: Filter,
    val s: String?
) {
    class Filter(
        val isClosed: Int,
        val isRequired: Int?,
        val isAvailable: Int?,
        val status: List<Int>?,
        val typeId: List<Int>?
    )
}
