package com.elberex.learningprograms.data.api.response

/** The current user's review. */
class FeedbackSingleResponse(val feedback: FeedbackItemDto)
