/*
 * Narrows a list to items whose contentType is among the selected options, and builds one option
 * per type given to the constructor, in that order. Items are matched through the nested Filter
 * interface, so once a type is chosen only items implementing it can pass.
 */
package com.elberex.core.providers.filter.data

import android.content.Context
import com.elberex.core.R_2
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption

/**
 * Narrows a list to the chosen content types ("learning_programs", "trajectory", "tests", ...);
 * the screen names the types it offers.
 */
class ContentTypeFilter<T>(
    private val context: Context,
    private val types: List<String>
) : com.elberex.core.providers.filter.Filter<T> {

    interface Filter : UnionFilter {
        val contentType: String
    }

    /**
     * Equal by type string alone, so titles do not affect matching.
     */
    class ContentTypeOption(name: String, val type: String) : FilterOption(name) {
        override fun equals(other: Any?): Boolean = other is ContentTypeOption && other.type == type
        override fun hashCode(): Int = type.hashCode()
    }

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> {
        val chosen = arguments.filterIsInstance<ContentTypeOption>().map { it.type }
        if (chosen.isEmpty()) return items
        // Items that don't implement Filter are dropped whenever any type is selected.
        return items.filter { it is Filter && it.contentType in chosen }
    }

    override fun createOptions(items: List<T>) = FilterGroup(
        title = context.getString(R_2.string.common_filter_type_material_text),
        description = null,
        type = FilterGroup.Type.Multiple(),
        options = types.map { ContentTypeOption(getTypeName(it), it) }
    )

    /**
     * Known type keys get a localized title; any other key is shown as the raw string.
     */
    private fun getTypeName(type: String): String = when (type) {
        "learning_programs" -> context.getString(R_2.string.lp_learning_programs_text)
        "trajectory" -> context.getString(R_2.string.core_filter_type_trajectory_text)
        "tests" -> context.getString(R_2.string.core_filter_type_tests_text)
        "interviews" -> context.getString(R_2.string.core_filter_type_interviews_text)
        "events" -> context.getString(R_2.string.core_filter_type_events_text)
        else -> type
    }
}
