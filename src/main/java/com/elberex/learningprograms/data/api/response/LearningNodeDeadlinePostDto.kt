/*
 * Body for getDeadline; unlike the responses, both properties are non-null.
 */
package com.elberex.learningprograms.data.api.response

class LearningNodeDeadlinePostDto(
    val moduleId: Int,
    val programIds: List<Int>,
)
