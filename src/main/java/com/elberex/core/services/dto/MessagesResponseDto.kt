package com.elberex.core.services.dto

import com.elberex.common_api.data.network.MetaDto

/**
 * A page of admin-channel messages (`messages`): the messages, newest first, and the tags the
 * messages can be filtered by.
 */
class MessagesResponseDto(
    val messages: List<OneMessageResponseDto>? = null,
    val tags: List<TagDto>? = null,
    val meta: MetaDto? = null,
) {
    class TagDto(val id: Int, val name: String?, val order: Int = 0)
}
