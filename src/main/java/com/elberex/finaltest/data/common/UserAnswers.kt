package com.elberex.finaltest.data.common

import com.elberex.finaltest.data.common.dto.UserAnswersDTO
import java.io.Serializable

/**
 * Whether the user chose one option (correct holds the choice).
 */
class UserAnswers() : Serializable {
    var id = 0
    var correct = false

    constructor(dto: UserAnswersDTO) : this() {
        id = dto.id
        correct = dto.correct == 1
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
