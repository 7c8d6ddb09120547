/*
 * The server's update list of learning items with meta; both nullable.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto

class LearningUpdatesResponseDto(
    val learningItems: List<LearningUpdateDto>?,
    val meta: MetaDto?,
)
