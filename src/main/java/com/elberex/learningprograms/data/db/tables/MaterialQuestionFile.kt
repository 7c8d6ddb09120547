package com.elberex.learningprograms.data.db.tables

import java.io.Serializable

/** A file the user attached to an open answer, by the token the upload gave it. */
class MaterialQuestionFile(
    val id: Int,
    val token: String,
    val size: Long
) : Serializable
