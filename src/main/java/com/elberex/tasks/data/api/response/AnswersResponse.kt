/*
 * Gson envelope for a page of sent answers: success holds the answers and their paging meta, error
 * the server's error, and either may be null.
 */
package com.elberex.tasks.data.api.response

import com.elberex.common_api.data.network.ErrorDto
import com.google.gson.annotations.SerializedName

/** A page of the user's sent answers. */
class AnswersResponse(
    @SerializedName("success")
    val success: Answers? = null,
    @SerializedName("error")
    val error: ErrorDto? = null
) {
    class Answers(
        @SerializedName("answers")
        val answers: List<AnswerDto>? = null,
        @SerializedName("meta")
        val meta: MetaAnswers = MetaAnswers()
    )
}
