/*
 * A page of learning items that carry deadlines, with nullable paging meta.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto

class LearningItemsWithDeadlineResponseDto(
    val learningItems: List<LearningItemDeadlineDto>?,
    val meta: MetaDto?
)
