package com.elberex.learningprograms.data.db.bean

/** Legacy programs list argument: programs by rating, highest first. */
object ByRatingDecreasing
