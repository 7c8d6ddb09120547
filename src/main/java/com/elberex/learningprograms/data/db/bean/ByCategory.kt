package com.elberex.learningprograms.data.db.bean

/** Legacy programs list argument: only the programs of category [categoryId] (-1: every category). */
class ByCategory(val categoryId: Int)
