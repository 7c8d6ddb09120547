package com.elberex.learningprograms.data.api.response

/** A rating (and optional comment) of a program left offline, sent with the feedback list. */
class FeedbackLightDto(val programId: Int, val mark: Int, val comment: String?)
