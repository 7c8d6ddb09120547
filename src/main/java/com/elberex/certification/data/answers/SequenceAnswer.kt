package com.elberex.certification.data.answers

import com.elberex.commonresources.data.api.Image

/**
 * One element of a sequence question. order is its right place; currentOrder is the place the
 * user has put it at (the list shows the elements by position).
 */
class SequenceAnswer(
    id: Int,
    val answer: String?,
    val image: Image? = null,
    val order: Int,
) : Answer(id) {

    var currentOrder: Int = -1

    val position: Int
        get() = currentOrder

    override val isAnswered: Boolean
        get() = true

    override val isCorrect: Boolean
        get() = currentOrder == order
}
