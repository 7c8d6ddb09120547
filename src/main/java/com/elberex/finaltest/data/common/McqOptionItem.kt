package com.elberex.finaltest.data.common

import com.elberex.commonresources.data.api.Image

/**
 * The user's answer to one option (selected or not), or the comment given to a question.
 */
class McqOptionItem(
    val image: Image? = null,
    val text: String? = null,
    val correct: Boolean,
    val index: Int,
    val selected: Boolean,
) {
    var comment: String? = null
        private set

    constructor(id: Int, comment: String?) : this(null, null, false, id, false) {
        this.comment = comment
    }

    val id: Int
        get() = index

    val userAnswer: Boolean
        get() = selected
}
