package com.elberex.myteam.data.beans

/**
 * How a test question was answered.
 */
enum class AnswerStatus {
    NO_ANSWER,
    NOT_CORRECT,
    CORRECT,
}
