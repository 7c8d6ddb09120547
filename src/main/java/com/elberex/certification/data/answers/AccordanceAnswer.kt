package com.elberex.certification.data.answers

import com.elberex.common_api.data.model.ImageModel

/**
 * A left-hand item of a matching question, made with the id of its right value (the option's
 * accordance_id); userAnswerId is the id of the value the user put beside it, none at first.
 */
class AccordanceAnswer(
    id: Int,
    userAnswerId: Int?,
    val answer: String?,
    val image: ImageModel? = null,
) : Answer(id) {

    val correctId: Int? = userAnswerId

    var userAnswerId: Int? = null

    override val isAnswered: Boolean
        get() = userAnswerId != null

    override val isCorrect: Boolean
        get() = userAnswerId != null && userAnswerId == correctId
}
