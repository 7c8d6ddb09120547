package com.elberex.certification.data

import com.elberex.certification.data.answers.Item

/**
 * A choice question; helperText ("choose one answer", ...) is shown under its title.
 */
open class McqQuestion(
    id: Int,
    title: String?,
    items: List<Item>,
    val helperText: String?,
    val multiple: Boolean,
    recommendation: String? = null,
) : Question<Item>(id, title, helperText, items, recommendation) {

    /** The form the competency questions are made in: the helper text named as an instruction. */
    constructor(
        id: Int,
        title: String?,
        isMultiSelect: Boolean,
        items: List<Item>,
        instructionText: String?,
    ) : this(id, title, items, instructionText, isMultiSelect)

    val isMultipleAnswers: Boolean
        get() = multiple
}
