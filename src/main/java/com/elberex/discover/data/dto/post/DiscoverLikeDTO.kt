package com.elberex.discover.data.dto.post

/** One like sent to the server: the material and 1 (liked) or 0. */
class DiscoverLikeDTO(
    val id: Int,
    val like: Int
)
