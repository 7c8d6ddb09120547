package com.elberex.tasks.data.api.response

import com.google.gson.annotations.SerializedName

/** The details of one sent answer. */
class AnswerDetailResponse(
    @SerializedName("answer")
    val answer: AnswerDetailDto = AnswerDetailDto()
)
