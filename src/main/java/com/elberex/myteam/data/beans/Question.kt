package com.elberex.myteam.data.beans

/**
 * A test question by its id and text.
 */
class Question(
    val id: Int,
    val question: String?,
)
