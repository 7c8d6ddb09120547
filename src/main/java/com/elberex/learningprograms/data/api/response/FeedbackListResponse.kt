package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto

/** A page of reviews with the summary of all of them (average mark, count, marks by value). */
class FeedbackListResponse(
    val feedbackList: List<FeedbackItemDto> = emptyList(),
    val feedbackMeta: FeedbackMeta? = null,
    val meta: MetaDto = MetaDto(),
) {
    class FeedbackMeta(val averageMark: Double?, val count: Int?, val marks: Map<String, Int>?)
}
