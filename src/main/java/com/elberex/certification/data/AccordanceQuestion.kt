/*
 * A matching question whose left items are its answers, while the right values are kept apart;
 * only the left items decide whether it is answered or right.
 */
package com.elberex.certification.data

import com.elberex.certification.data.answers.AccordanceAnswer
import com.elberex.certification.data.answers.AccordanceValue
import com.elberex.certification.data.answers.Item
import com.elberex.common_api.data.model.ImageModel

/**
 * A matching question: each left item gets one of the right values.
 */
class AccordanceQuestion(
    id: Int,
    title: String?,
    val image: ImageModel?,
    val rightTitle: String?,
    leftItems: List<AccordanceAnswer>,
    rightItems: List<AccordanceValue>,
    recommendation: String? = null,
) : Question<Item>(id, title, null, leftItems, recommendation) {

    /**
     * The right values are not answers; they only list what can be put beside the left items.
     */
    val accordance: List<AccordanceValue> = rightItems

    /**
     * It counts as answered only when every left item has a value, unlike the base rule where any
     * one answer is enough. With no left items it never counts as answered.
     */
    override fun isAnswered(): Boolean = answers.isNotEmpty() && answers.all { it.isAnswered }
}
