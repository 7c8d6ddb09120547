/*
 * The server's page of learning tags with meta; every field nullable.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto

class LearningTagsResponseDto(
    val tags: List<TagDto>?,
    val meta: MetaDto?,
) {
    class TagDto(
        val id: Int?,
        val name: String?,
    )
}
