package com.elberex.finaltest.data.common

import com.elberex.commonresources.data.api.Image
import java.io.Serializable

/**
 * An answer option of a test question.
 */
interface Option : Serializable {
    val id: Int
    val answer: String?
    val imageAnswer: Image?
    val isCorrect: Boolean
}
