package com.elberex.certification.data.answers

/**
 * A free-text answer, optionally with attached files. clearCommentAnswerIsEnabled marks the
 * comment of an open question: it is the whole answer, so its box is shown expanded.
 */
class CommentAnswer(
    id: Int,
    val question: String?,
    val hint: String?,
    val clearCommentAnswerIsEnabled: Boolean = false,
    var userAnswer: String? = null,
    val adminComment: String? = null,
    val isReadOnly: Boolean = false,
    val fileUploadIsEnabled: Boolean = false,
    val fileUploadRequired: Boolean = false,
) : ToggleAnswer(id, true) {

    val files: MutableList<FileItem> = mutableListOf()

    val errors: MutableList<FileError> = mutableListOf()

    var error: Boolean = false

    val isExpanded: Boolean
        get() = clearCommentAnswerIsEnabled

    val isFileAvailable: Boolean
        get() = fileUploadIsEnabled

    val isFileRequired: Boolean
        get() = fileUploadRequired

    val userAnswerTrimmed: String
        get() = userAnswer?.trim().orEmpty()

    override val isAnswered: Boolean
        get() = (userAnswerTrimmed.isNotEmpty() || files.isNotEmpty()) && (!fileUploadRequired || files.isNotEmpty())

    override val isRight: Boolean
        get() = isAnswered

    class FileError(val id: Int)
}
