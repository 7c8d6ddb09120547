package com.elberex.core.services

/**
 * Where an offset-paged list stands: items per request, the offset of the next request and the
 * total count.
 */
data class PaginationOffsetDto(
    val limit: Int,
    val offset: Int,
    val totalCount: Int
)
