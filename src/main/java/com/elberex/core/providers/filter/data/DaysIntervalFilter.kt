package com.elberex.core.providers.filter.data

import android.content.Context

import com.elberex.core.R_2
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption

/**
 * The period a list covers: the last 30, 14 or 7 days (types 0, 1, 2). The server applies the
 * period when it reads the chosen option, so apply keeps the items as they are.
 */
class DaysIntervalFilter<T>(
    private val context: Context
) : com.elberex.core.providers.filter.Filter<T> {

    class DayIntervalOption(name: String, val type: Int) : FilterOption(name) {
        override fun equals(other: Any?): Boolean = other is DayIntervalOption && other.type == type
        override fun hashCode(): Int = type
    }

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> = items

    override fun createOptions(items: List<T>) = FilterGroup(
        title = context.getString(R_2.string.core_filter_period_title_text),
        description = null,
        type = FilterGroup.Type.Single(),
        options = listOf(DAYS_30, DAYS_14, DAYS_7).map { type ->
            DayIntervalOption(
                context.getString(R_2.string.core_filter_last_d_days_text, getDays(type)),
                type
            )
        }
    )

    companion object {
        const val DAYS_30 = 0
        const val DAYS_14 = 1
        const val DAYS_7 = 2

        /** The number of days of an interval type. */
        fun getDays(type: Int): Int = when (type) {
            DAYS_7 -> 7
            DAYS_14 -> 14
            else -> 30
        }
    }
}
