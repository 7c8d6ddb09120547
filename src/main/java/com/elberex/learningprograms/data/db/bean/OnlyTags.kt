package com.elberex.learningprograms.data.db.bean

/** Legacy programs list argument: give the tag block only, not the programs grouped by category. */
object OnlyTags
