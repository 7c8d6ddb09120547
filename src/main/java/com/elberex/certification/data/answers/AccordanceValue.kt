package com.elberex.certification.data.answers

import com.elberex.common_api.data.model.ImageModel

/**
 * A right-hand value of a matching question.
 */
class AccordanceValue(
    val id: Int,
    val value: String?,
    val image: ImageModel? = null,
) : Item
