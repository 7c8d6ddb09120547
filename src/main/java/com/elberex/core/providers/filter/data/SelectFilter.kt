package com.elberex.core.providers.filter.data

import android.content.Context

import com.elberex.core.R_2
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption

/**
 * Filters chosen on a screen of their own ("categories", "users"): each of [categories] is a row
 * whose state is the list of ids picked there. [selector] opens that screen with the ids picked so
 * far and returns the new pick. The server applies the ids, so apply keeps the items as they are.
 */
class SelectFilter<T>(
    private val context: Context,
    private val categories: List<String>,
    private val selector: suspend (type: String, selectedIds: List<Int>) -> List<Int>
) : com.elberex.core.providers.filter.Filter<T> {

    class SelectOption(
        name: String,
        val type: String,
        private val selector: suspend (type: String, selectedIds: List<Int>) -> List<Int>
    ) : FilterOption(name), FilterOption.CustomState {

        /** The ids picked; given the option chosen before (the filter screen passes it), its ids. */
        override var state: Any? = null
            set(value) { field = (value as? SelectOption)?.state ?: value }

        /** The ids picked so far. */
        val selectedIds: List<Int>
            get() = (state as? List<*>)?.filterIsInstance<Int>().orEmpty()

        override val isSelected: Boolean
            get() = selectedIds.isNotEmpty()

        /** Lets the user pick on the type's screen; an empty pick clears the option. */
        suspend fun select() {
            state = selector(type, selectedIds).takeIf { it.isNotEmpty() }
        }

        override fun equals(other: Any?): Boolean = other is SelectOption && other.type == type
        override fun hashCode(): Int = type.hashCode()
    }

    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> = items

    override fun createOptions(items: List<T>) = FilterGroup(
        title = null,
        description = null,
        type = FilterGroup.Type.Select(),
        options = categories.map { SelectOption(getTypeName(it), it, selector) }
    )

    private fun getTypeName(type: String): String = when (type) {
        "categories" -> context.getString(R_2.string.core_filter_select_categories_text)
        "users" -> context.getString(R_2.string.core_filter_select_users_text)
        else -> type
    }
}
