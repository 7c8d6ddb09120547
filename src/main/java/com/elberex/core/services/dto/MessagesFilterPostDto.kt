package com.elberex.core.services.dto

/**
 * The filter of the messages list: the ids of the tags a message must carry (empty: all).
 */
class MessagesFilterPostDto(
    val tags: List<Int> = emptyList(),
)
