package com.elberex.certification.data

import com.elberex.certification.data.answers.Item

/**
 * An ordering question: its sequence answers are put in the right order.
 */
class SequenceQuestion(
    id: Int,
    title: String?,
    val leftTitle: String?,
    items: List<Item>,
    recommendation: String? = null,
) : Question<Item>(id, title, null, items, recommendation)
