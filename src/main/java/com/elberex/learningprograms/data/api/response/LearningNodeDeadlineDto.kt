/*
 * One getDeadline entry, keyed by nodeId and programId; every property is nullable.
 */
package com.elberex.learningprograms.data.api.response

class LearningNodeDeadlineDto(
    val nodeId: Int?,
    val programId: Int?,
    val deadlineForPassingAt: Int?,
    val deadlineForPassingNoticeForTime: Int?,
)
