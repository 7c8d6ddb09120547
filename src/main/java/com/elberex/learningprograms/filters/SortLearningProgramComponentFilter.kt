/*
 * Sorts the legacy list by the last SortOption among the arguments, reading each item's
 * components: OrderComponent, the rating comparator, DeadlineTimeComponent or
 * DescriptionComponent. createOptions offers the four options as a single-choice group with labels
 * from app resources. Options compare by type alone, so a chosen option equals a newly built one
 * whatever its label.
 */
package com.elberex.learningprograms.filters

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DeadlineTimeComponent
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.learning_programs.R_2

/**
 * Orders the programs of the legacy list: by their order (the default), by rating (highest first),
 * by deadline (soonest first, none last) or by name.
 */
class SortLearningProgramComponentFilter : Filter<ComponentData> {

    class SortOption(name: String, val type: Int) : FilterOption(name) {
        override fun equals(other: Any?): Boolean = other is SortOption && other.type == type
        override fun hashCode(): Int = type
    }

    /**
     * Built by the provider on first use, so only a rating sort creates it.
     */
    private val ratingComparator by lazy(SortLearningProgramComponentFilterRatingComparatorProvider)

    override fun apply(items: List<ComponentData>, arguments: List<FilterOption>): List<ComponentData> =
        when (arguments.filterIsInstance<SortOption>().lastOrNull()?.type) {
            BY_RATING -> items.sortedWith(ratingComparator)
            // A missing time, or one of 0 or below, becomes Long.MAX_VALUE. Example: times 0, 500,
            // 200 sort as 200, 500, 0.
            BY_DEADLINE -> items.sortedBy { item ->
                (item.data[DeadlineTimeComponent::class.java] as? DeadlineTimeComponent)?.time
                    ?.takeIf { it > 0 } ?: Long.MAX_VALUE
            }
            // lowercase() uses the root locale; items without a description sort as an empty name,
            // so they come first.
            BY_NAME -> items.sortedBy { item ->
                (item.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description.orEmpty().lowercase()
            }
            // A missing order counts as 0 and comes before positive orders; sortedBy is stable, so
            // ties keep their input order.
            BY_DEFAULT -> items.sortedBy { (it.data[OrderComponent::class.java] as? OrderComponent)?.order ?: 0 }
            else -> items
        }

    override fun createOptions(items: List<ComponentData>): FilterGroup {
        val context = BaseApp.getApplication()
        return FilterGroup(
            title = context.getString(R_2.string.common_filter_sort_text),
            description = null,
            type = FilterGroup.Type.Single(),
            options = listOf(
                SortOption(context.getString(R_2.string.lp_sort_by_default_text), BY_DEFAULT),
                SortOption(context.getString(R_2.string.core_sort_by_rating_text), BY_RATING),
                SortOption(context.getString(R_2.string.core_sort_by_deadline_text), BY_DEADLINE),
                SortOption(context.getString(R_2.string.core_sort_by_name_text), BY_NAME)
            )
        )
    }

    /**
     * The type values of SortOption that apply switches on.
     */
    companion object {
        const val BY_DEFAULT = 0
        const val BY_RATING = 1
        const val BY_DEADLINE = 2
        const val BY_NAME = 3
    }
}
