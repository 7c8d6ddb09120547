package com.elberex.learningprograms.data.db.bean

/** Legacy programs list argument: programs whose status word is [status]. */
class ByStatus(val status: String)
