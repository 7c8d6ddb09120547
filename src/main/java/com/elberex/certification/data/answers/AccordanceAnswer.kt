package com.elberex.certification.data.answers

import com.elberex.common_api.data.model.ImageModel

/**
 * A left-hand item of a matching question; userAnswerId is the id of the value put beside it.
 */
class AccordanceAnswer(
    id: Int,
    var userAnswerId: Int?,
    val answer: String?,
    val image: ImageModel? = null,
    val correctId: Int? = null,
) : Answer(id) {

    override val isAnswered: Boolean
        get() = userAnswerId != null

    override val isCorrect: Boolean
        get() = userAnswerId != null && (correctId == null || userAnswerId == correctId)
}
