/*
 * Filters component rows by the age of their TimestampComponent, offering the same three periods
 * as DaysIntervalFilter and turning each type into days through its getDays. The group's strings
 * come from the application context, and the items passed to createOptions are not used.
 */
package com.elberex.core.providers.filter.components

import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TimestampComponent
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.DaysIntervalFilter
import java.util.concurrent.TimeUnit

/**
 * Keeps the list rows whose time (TimestampComponent, Unix seconds) lies in the chosen period:
 * the last 30, 14 or 7 days (types 0, 1, 2).
 */
class DaysIntervalComponentFilter : Filter<ComponentData> {

    /**
     * A class of its own, not DaysIntervalFilter.DayIntervalOption, so apply reacts only to
     * options built here; options are equal by type, whatever the title.
     */
    class DayIntervalOption(name: String, val type: Int) : FilterOption(name) {
        override fun equals(other: Any?): Boolean = other is DayIntervalOption && other.type == type
        override fun hashCode(): Int = type
    }

    override fun apply(items: List<ComponentData>, arguments: List<FilterOption>): List<ComponentData> {
        // If several interval options are selected, the last one wins.
        val option = arguments.filterIsInstance<DayIntervalOption>().lastOrNull() ?: return items
        // The cutoff is in Unix seconds: type 1 means 14 days, so the cutoff is now minus
        // 1,209,600.
        val from = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) -
            TimeUnit.DAYS.toSeconds(DaysIntervalFilter.getDays(option.type).toLong())
        // A row without a timestamp counts as 0, which is older than any such cutoff.
        return items.filter { item ->
            ((item.data[TimestampComponent::class.java] as? TimestampComponent)?.timestamp ?: 0) >= from
        }
    }

    override fun createOptions(items: List<ComponentData>): FilterGroup {
        val context = BaseApp.getApplication()
        return FilterGroup(
            title = context.getString(R_2.string.core_filter_period_title_text),
            description = null,
            type = FilterGroup.Type.Single(),
            options = listOf(DaysIntervalFilter.DAYS_30, DaysIntervalFilter.DAYS_14, DaysIntervalFilter.DAYS_7).map {
                DayIntervalOption(
                    context.getString(R_2.string.core_filter_last_d_days_text, DaysIntervalFilter.getDays(it)),
                    it
                )
            }
        )
    }
}
