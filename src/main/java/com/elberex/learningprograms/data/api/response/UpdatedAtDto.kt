package com.elberex.learningprograms.data.api.response

/** One entry of an update list: an id and the time (seconds) it last changed. */
class UpdatedAtDto(val id: Int, val updatedAt: Long?)
