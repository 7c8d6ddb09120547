package com.elberex.learningprograms.services

import com.elberex.learningprograms.data.db.bean.Tag
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The tags of the legacy programs list, most used first, as the last list conversion counted them;
 * the program header shows a program's tags in this order.
 */
@Singleton
class TagsCache @Inject constructor() {

    var list: List<Tag> = emptyList()
        private set

    /** The given tags go first, in their order; earlier tags of other names stay after them. */
    fun add(tags: List<Tag>) {
        list = tags + list.filter { old -> tags.none { it.name == old.name } }
    }
}
