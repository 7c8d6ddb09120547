package com.elberex.certification.data.answers

import com.elberex.common_api.data.model.ImageModel

/**
 * A request to show an answer's full text and picture.
 */
class AnswerDetails(val text: String, val image: ImageModel) : Item
