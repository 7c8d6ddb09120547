/*
 * Reorders component rows by the last sort option selected, using the same type numbers as the
 * first three of SortFilter. Each order is a stable sort, so rows with equal keys keep their input
 * order.
 */
package com.elberex.core.providers.filter.components

import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DeadlineTimeComponent
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption

/**
 * Orders list rows: type 0 by deadline (soonest first, rows without one last), 1 newest first (by
 * id), 2 by name. Without a chosen option the order stays as it is.
 */
class SortComponentFilter : Filter<ComponentData> {

    /**
     * Equal by type alone, so a selection matches a freshly built option of the same type.
     */
    class SortOption(name: String, val type: Int) : FilterOption(name) {
        override fun equals(other: Any?): Boolean = other is SortOption && other.type == type
        override fun hashCode(): Int = type
    }

    override fun apply(items: List<ComponentData>, arguments: List<FilterOption>): List<ComponentData> =
        when (arguments.filterIsInstance<SortOption>().lastOrNull()?.type) {
            // A missing or non-positive deadline sorts as Long.MAX_VALUE, after all real ones:
            // deadlines 300, none, 100, 0 come out as 100, 300, none, 0.
            BY_DEADLINE -> items.sortedBy { item ->
                (item.data[DeadlineTimeComponent::class.java] as? DeadlineTimeComponent)?.time
                    ?.takeIf { it > 0 } ?: Long.MAX_VALUE
            }
            // A row without IdComponent counts as id 0, so it comes after rows with positive ids.
            BY_NEW -> items.sortedByDescending { (it.data[IdComponent::class.java] as? IdComponent)?.id ?: 0 }
            // The key is the title, else the description, else an empty string, lowercased. Empty
            // keys sort first, and keys compare by plain string order, not by locale collation.
            BY_NAME -> items.sortedBy { item ->
                ((item.data[TitleComponent::class.java] as? TitleComponent)?.title
                    ?: (item.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
                    ?: "").lowercase()
            }
            else -> items
        }

    override fun createOptions(items: List<ComponentData>): FilterGroup {
        val context = BaseApp.getApplication()
        return FilterGroup(
            title = context.getString(R_2.string.common_filter_sort_text),
            description = null,
            type = FilterGroup.Type.Single(),
            options = listOf(
                SortOption(context.getString(R_2.string.core_sort_by_deadline_text), BY_DEADLINE),
                SortOption(context.getString(R_2.string.core_sort_by_new_text), BY_NEW),
                SortOption(context.getString(R_2.string.core_sort_by_name_text), BY_NAME)
            )
        )
    }

    companion object {
        const val BY_DEADLINE = 0
        const val BY_NEW = 1
        const val BY_NAME = 2
    }
}
