package com.elberex.authorization.data.requests

import com.google.gson.annotations.SerializedName

/**
 * The answers of the profile form: one value per question id.
 */
class FormRequestBean(
    @SerializedName("answers") val answers: List<Answer>
) {
    class Answer(@SerializedName("id") val id: Int, @SerializedName("value") val value: String)
}
