/*
 * Narrows a list to items whose StatusMaterial is among the selected status options, offering a
 * fixed set of five statuses regardless of the items. Items expose their status through the nested
 * Filter interface; with several statuses selected, an item matching any of them is kept.
 */
package com.elberex.core.providers.filter.data

import android.content.Context
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.R_2
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption

/**
 * Narrows a list to the chosen passing statuses (assigned, in progress, on checking, passed,
 * failed).
 */
class StatusFilter<T>(private val context: Context) : com.elberex.core.providers.filter.Filter<T> {

    interface Filter : UnionFilter {
        val status: StatusMaterial
    }

    /**
     * Equal by status alone, whatever the title.
     */
    class StatusOption(name: String, val status: StatusMaterial) : FilterOption(name) {
        override fun equals(other: Any?): Boolean = other is StatusOption && other.status == status
        override fun hashCode(): Int = status.hashCode()
    }

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> {
        val chosen = arguments.filterIsInstance<StatusOption>().map { it.status }
        if (chosen.isEmpty()) return items
        // Items that don't implement Filter are dropped once any status is chosen; for example,
        // choosing ASSIGNED and FAILURE keeps the items with either status.
        return items.filter { it is Filter && it.status in chosen }
    }

    /**
     * The items argument is unused; the five options always appear in this order.
     */
    override fun createOptions(items: List<T>) = FilterGroup(
        title = context.getString(R_2.string.core_filter_status_title_text),
        description = null,
        type = FilterGroup.Type.Multiple(),
        options = listOf(
            StatusOption(context.getString(R_2.string.common_assigned_fem_gen_status_text), StatusMaterial.ASSIGNED),
            StatusOption(context.getString(R_2.string.common_in_progress_status_text), StatusMaterial.IN_PROGRESS),
            StatusOption(context.getString(R_2.string.common_under_check_status_text), StatusMaterial.ON_CHECKING),
            StatusOption(context.getString(R_2.string.common_completed_status_text), StatusMaterial.SUCCESS),
            StatusOption(context.getString(R_2.string.common_failed_status_text), StatusMaterial.FAILURE)
        )
    )
}
