/*
 * Keeps only items that implement Filter and report isRequired once any RequiredOption is passed,
 * otherwise returns the list unchanged. createOptions yields a toggle group holding a single
 * option, plus a hint chosen from the items' content types.
 */
package com.elberex.core.providers.filter.data

import android.content.Context

import com.elberex.core.R_2
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption

class RequiredFilter<T>(val context: Context) : com.elberex.core.providers.filter.Filter<T> {

    interface Filter : UnionFilter {
        val isRequired: Boolean
        val contentType: String
    }

    /**
     * Every RequiredOption equals every other, whatever its name.
     */
    class RequiredOption(name: String) : FilterOption(name) {
        override fun equals(other: Any?): Boolean = other is RequiredOption

        override fun hashCode(): Int = javaClass.hashCode()
    }

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> {
        val requiredAccessible = arguments.filterIsInstance<RequiredOption>()
        if (requiredAccessible.isEmpty()) return items
        return items.filter { it is Filter && it.isRequired }
    }

    override fun createOptions(items: List<T>) = FilterGroup(
        title = context.getString(R_2.string.common_required_field_text),
        description = getDescriptionForTypes(items.filterIsInstance<Filter>()),
        type = FilterGroup.Type.Toggle(),
        options = listOf(RequiredOption(context.getString(R_2.string.common_filters_only_compulsory_text)))
    )

    /**
     * Returns null without items or without "tests". It returns one hint when tests are present
     * but interviews are not, and the other when both are present.
     */
    private fun getDescriptionForTypes(items: List<Filter>): String? =
        if (items.isEmpty() || items.none { it.contentType == "tests" }) null
        else if (items.none { it.contentType == "interviews" }) {
            context.getString(R_2.string.common_filters_mandatory_filter_would_hide_tests_hint_text)
        } else {
            context.getString(R_2.string.common_filters_mandatory_filter_would_hide_stuff_hint_text)
        }
}
