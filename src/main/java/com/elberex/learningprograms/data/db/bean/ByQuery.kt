package com.elberex.learningprograms.data.db.bean

/** Legacy programs list argument: programs found by a search [query]. */
class ByQuery(val query: String)
