package com.elberex.learningprograms.data.db.bean

/** Legacy programs list argument: the program with this [id]. */
class ById(val id: Int)
