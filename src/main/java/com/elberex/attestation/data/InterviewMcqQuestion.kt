package com.elberex.attestation.data

import com.elberex.certification.data.McqQuestion
import com.elberex.certification.data.answers.Item

/**
 * A survey question. A survey has no right answers, so an answered question counts as right;
 * isOpen marks a question answered with a comment only.
 */
class InterviewMcqQuestion(
    id: Int,
    title: String?,
    items: List<Item>,
    helperText: String?,
    multiple: Boolean,
    val isOpen: Boolean,
) : McqQuestion(id, title, items, helperText, multiple) {

    override fun getCorrect(): Boolean = isAnswered()
}
