package com.elberex.core.providers.filter.data

import android.content.Context
import com.elberex.core.R_2
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption

/**
 * The order of a list: one option of [types] (BY_DEADLINE, BY_NEW, BY_NAME, BY_RATING). The list's
 * source applies the order when it reads the chosen option, so apply keeps the items as they are.
 */
class SortFilter<T>(
    private val context: Context,
    private val types: List<Int> = listOf(BY_NEW, BY_NAME, BY_DEADLINE, BY_RATING)
) : com.elberex.core.providers.filter.Filter<T> {

    class SortOption(name: String, val type: Int) : FilterOption(name) {
        override fun equals(other: Any?): Boolean = other is SortOption && other.type == type
        override fun hashCode(): Int = type
    }

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> = items

    override fun createOptions(items: List<T>) = FilterGroup(
        title = context.getString(R_2.string.common_filter_sort_text),
        description = null,
        type = FilterGroup.Type.Single(),
        options = types.map { SortOption(getTypeName(it), it) }
    )

    private fun getTypeName(type: Int): String = context.getString(
        when (type) {
            BY_DEADLINE -> R_2.string.core_sort_by_deadline_text
            BY_NEW -> R_2.string.core_sort_by_new_text
            BY_NAME -> R_2.string.core_sort_by_name_text
            else -> R_2.string.core_sort_by_rating_text
        }
    )

    companion object {
        const val BY_DEADLINE = 0
        const val BY_NEW = 1
        const val BY_NAME = 2
        const val BY_RATING = 3
    }
}
