package com.elberex.certification.data

import com.elberex.certification.data.answers.Item

/**
 * A drag-and-drop question: each chip is dropped into its slot.
 */
class DndQuestion(
    id: Int,
    title: String?,
    items: List<Item>,
    recommendation: String? = null,
) : Question<Item>(id, title, null, items, recommendation)
