package com.elberex.authorization.data.models

/**
 * One row of a verification step (e-mail/phone, code, form, user info): [formType] says how it is
 * drawn ("title", "ui", "text_input", "skip_btn", "btn"), [inputType] what is typed ("text",
 * "email", "phone", "code", "dropdown"); [type] is the field's key, [categoryId] the question or
 * root group it belongs to. [input], [dropDownSelectedId] and the error marks change as the user
 * works.
 */
class VerificationModel(
    val type: String,
    val formType: String,
    val inputType: String = "text",
    val categoryId: Int? = null,
    val description: String = "",
    var input: String = "",
    var hint: String = "",
    var hasError: Boolean = false,
    var dropDownSelectedId: Int? = null,
) {
    /** A value chosen elsewhere (a dropdown answer): it replaces the input and clears the error. */
    @JvmName("applyInput")
    fun setInput(value: String) {
        input = value
        hasError = false
        hint = ""
    }
}
