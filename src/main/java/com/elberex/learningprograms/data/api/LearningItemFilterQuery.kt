package com.elberex.learningprograms.data.api

import com.elberex.commonresources.data.StatusMaterial

/**
 * What a list of learning items is narrowed to; every criterion left null is not applied.
 * ids are learning item ids as LearningItemId builds them.
 */
class LearningItemFilterQuery {
    var categoryId: Int? = null
    var ids: List<String>? = null
    var isDirectAvailable: Boolean? = null
    var contentType: List<String>? = null
    var required: Boolean? = null
    var deadline: List<StatusMaterial>? = null
    var status: List<StatusMaterial>? = null
    var tags: List<Int>? = null
    var query: String? = null
    var sort: Sort? = null

    var directAvailable: Boolean?
        @JvmName("getDirectAvailableValue")
        get() = isDirectAvailable
        @JvmName("setDirectAvailableValue")
        set(value) {
            isDirectAvailable = value
        }

    fun setDirectAvailable(value: Boolean) {
        isDirectAvailable = value
    }

    enum class Sort {
        Default,
        NewFirst,
        Alphabet,
        Deadline,
        Mark
    }
}
