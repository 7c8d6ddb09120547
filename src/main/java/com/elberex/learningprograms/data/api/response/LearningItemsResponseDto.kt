/*
 * The server's page of learning items, with its meta; both nullable.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto

class LearningItemsResponseDto(
    val learningItems: List<LearningItemDto>?,
    val meta: MetaDto?,
)
