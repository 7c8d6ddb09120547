package com.elberex.certification.widgets.pager

import com.elberex.certification.data.Question

/**
 * Told when the answer state of the question at a pager position changes.
 */
interface QuestionListener {
    fun onSelect(item: Question<*>, position: Int, hasSelection: Boolean)
}
