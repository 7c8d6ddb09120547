/*
 * The server's page of learning item statistics with meta; both nullable.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto

class LearningStatisticResponseDto(
    val learningItems: List<LearningItemStatisticDto>?,
    val meta: MetaDto?,
)
