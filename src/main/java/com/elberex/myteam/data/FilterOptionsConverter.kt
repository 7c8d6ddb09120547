/*
 * Translates between the server's filter values and the screen's option objects. Content types go
 * through two when-tables, deadline states go by their position in a list, and sort orders go
 * through a key map. Day counts go through the DaysIntervalFilter constants. getFilterOptions
 * fills the screen from a model, and getFilterData builds a model from the options left picked.
 */
package com.elberex.myteam.data

import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.ContentTypeFilter
import com.elberex.core.providers.filter.data.DaysIntervalFilter
import com.elberex.core.providers.filter.data.DeadlineFilter
import com.elberex.core.providers.filter.data.RequiredFilter
import com.elberex.core.providers.filter.data.SelectFilter
import com.elberex.core.providers.filter.data.SortFilter
import com.elberex.myteam.data.models.FilterModel

/**
 * Converts a saved materials filter of the materials tab to the options of its filter screen and
 * back: required, content types, deadline states, order, period, and the picked categories and
 * employees. Values the screen has no option for are left out.
 */
class FilterOptionsConverter {

    fun getFilterOptions(model: FilterModel?): List<FilterOption> {
        // A null model yields an empty list.
        model ?: return emptyList()
        return buildList {
            // Only true adds the option. Both false and null leave it out.
            if (model.isRequired == true) add(RequiredFilter.RequiredOption(""))
            // Unknown types map to null and are skipped. For example, "learning_track" becomes the
            // option type "trajectory".
            model.types?.forEach { type ->
                toContentType(type)?.let { add(ContentTypeFilter.ContentTypeOption("", it)) }
            }
            // A deadline state travels as its index in DEADLINES, so "passed_by_deadline" becomes
            // 2. An unknown state gives -1 and is dropped.
            model.deadline?.forEach { deadline ->
                DEADLINES.indexOf(deadline).takeIf { it >= 0 }?.let { add(DeadlineFilter.DeadlineStatusOption("", it)) }
            }
            // A null or unknown order finds no entry in the map and adds nothing.
            ORDERS[model.order]?.let { add(SortFilter.SortOption("", it)) }
            // Only 7, 14 and 30 days have options. Any other count, or null, adds none.
            when (model.countDays) {
                30 -> DaysIntervalFilter.DAYS_30
                14 -> DaysIntervalFilter.DAYS_14
                7 -> DaysIntervalFilter.DAYS_7
                else -> null
            }?.let { add(DaysIntervalFilter.DayIntervalOption("", it)) }
            // An empty id list adds no option. Otherwise the option's lambda returns the same ids
            // and its state starts with them.
            model.categoryIds?.takeIf { it.isNotEmpty() }?.let { ids ->
                add(SelectFilter.SelectOption("", CATEGORIES) { _, _ -> ids }.apply { state = ids })
            }
            model.userIds?.takeIf { it.isNotEmpty() }?.let { ids ->
                add(SelectFilter.SelectOption("", USERS) { _, _ -> ids }.apply { state = ids })
            }
        }
    }

    fun getFilterData(options: List<FilterOption>): FilterModel {
        val selects = options.filterIsInstance<SelectFilter.SelectOption>()
        // moduleIds is always null. A missing required option gives false rather than null. When
        // several sort or interval options are present, the last one wins.
        return FilterModel(
            isRequired = options.any { it is RequiredFilter.RequiredOption },
            moduleIds = null,
            types = options.filterIsInstance<ContentTypeFilter.ContentTypeOption>().mapNotNull { fromContentType(it.type) },
            deadline = options.filterIsInstance<DeadlineFilter.DeadlineStatusOption>().mapNotNull { DEADLINES.getOrNull(it.type) },
            order = options.filterIsInstance<SortFilter.SortOption>().lastOrNull()?.let { option ->
                ORDERS.entries.firstOrNull { it.value == option.type }?.key
            },
            countDays = options.filterIsInstance<DaysIntervalFilter.DayIntervalOption>().lastOrNull()
                ?.let { DaysIntervalFilter.getDays(it.type) },
            categoryIds = selects.firstOrNull { it.type == CATEGORIES }?.selectedIds,
            userIds = selects.firstOrNull { it.type == USERS }?.selectedIds,
        )
    }

    /**
     * Inverse of fromContentType. The two tables must stay in step, or a type would not survive a
     * round trip.
     */
    private fun toContentType(type: String): String? = when (type) {
        "learning_program" -> "learning_programs"
        "learning_track" -> "trajectory"
        "tests", "interviews", "events" -> type
        else -> null
    }

    private fun fromContentType(type: String): String? = when (type) {
        "learning_programs" -> "learning_program"
        "trajectory" -> "learning_track"
        "tests", "interviews", "events" -> type
        else -> null
    }

    private companion object {
        const val CATEGORIES = "categories"
        const val USERS = "users"
        /**
         * The order of this list matters, because the option stores a position in it. Reordering
         * it changes what saved filters mean.
         */
        val DEADLINES = listOf("without_deadline", "pass_by_deadline", "passed_by_deadline", "not_passed_by_deadline")
        val ORDERS = mapOf(
            "by_deadline" to SortFilter.BY_DEADLINE,
            "by_new" to SortFilter.BY_NEW,
            "by_name" to SortFilter.BY_NAME,
            "by_rating" to SortFilter.BY_RATING
        )
    }
}
