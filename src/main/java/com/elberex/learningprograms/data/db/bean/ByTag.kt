package com.elberex.learningprograms.data.db.bean

/** Legacy programs list argument: only programs carrying the tag named [selectedTag] (empty: all). */
class ByTag(val selectedTag: String)
