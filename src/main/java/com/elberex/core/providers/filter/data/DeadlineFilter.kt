package com.elberex.core.providers.filter.data

import android.content.Context
import com.elberex.core.R_2
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption

/**
 * Filters items by whether they were done by their deadline: option type 1 keeps those done in
 * time, type 2 those not done in time; type 0 (or no option) keeps all.
 */
class DeadlineFilter<T>(private val context: Context) : com.elberex.core.providers.filter.Filter<T> {

    interface Filter : UnionFilter {
        /** 1 done in time, 2 not done in time, null without a deadline. */
        val deadlineStatus: Int?
    }

    class DeadlineStatusOption(name: String, val type: Int) : FilterOption(name) {
        override fun equals(other: Any?): Boolean = other is DeadlineStatusOption && other.type == type
        override fun hashCode(): Int = type
    }

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> {
        val types = arguments.filterIsInstance<DeadlineStatusOption>().map { it.type }.filter { it != 0 }
        if (types.isEmpty()) return items
        return items.filter { it is Filter && it.deadlineStatus in types }
    }

    override fun createOptions(items: List<T>) = FilterGroup(
        title = context.getString(R_2.string.core_deadline_filter_title_text),
        description = null,
        type = FilterGroup.Type.Single(),
        options = listOf(
            DeadlineStatusOption(context.getString(R_2.string.common_passed_in_the_deadline_text), 1),
            DeadlineStatusOption(context.getString(R_2.string.common_not_passed_in_the_deadline_text), 2)
        )
    )
}
