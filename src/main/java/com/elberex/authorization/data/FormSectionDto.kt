/*
 * Gson model of a form section. It is Serializable so it can be carried in screen arguments such
 * as FormScreen.FormsArguments. With all defaults, FormSectionDto() is an empty section;
 * AuthRouter passes it as the form's first page.
 */
package com.elberex.authorization.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A section of the profile form with its questions.
 */
class FormSectionDto(
    @SerializedName("id") val id: Int = 0,
    @SerializedName("name") val name: String? = null,
    @SerializedName("questions") val questions: MutableList<Question> = mutableListOf()
) : Serializable {

    class Question(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String?,
        @SerializedName("type") val type: String?,
        @SerializedName("position") val position: Int = 0,
        @SerializedName("is_required") val isRequired: Boolean = false,
        @SerializedName("answer") val answer: String? = null
    ) : Serializable
}
