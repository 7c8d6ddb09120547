package com.elberex.core.providers.filter.components

import com.elberex.core.data.ComponentData
import com.elberex.core.data.DeadlineTimeComponent
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption

/**
 * Filters list rows by their deadline (seconds): option type 1 keeps those whose deadline is
 * still ahead, type 2 those whose deadline has passed; type 0 keeps all. With [contentTypes], only
 * rows of those types (TypeStringComponent) are filtered; other rows stay.
 */
class DeadlineStatusComponentFilter(private val contentTypes: List<String>? = null) : Filter<ComponentData> {

    class DeadlineStatusOption(name: String, val type: Int) : FilterOption(name) {
        override fun equals(other: Any?): Boolean = other is DeadlineStatusOption && other.type == type
        override fun hashCode(): Int = type
    }

    private val stringProvider by lazy(DeadlineStatusComponentFilterStringProvider)

    override fun apply(items: List<ComponentData>, arguments: List<FilterOption>): List<ComponentData> {
        val types = arguments.filterIsInstance<DeadlineStatusOption>().map { it.type }.filter { it != 0 }
        if (types.isEmpty()) return items
        val now = System.currentTimeMillis() / 1000
        return items.filter { item ->
            if (!item.isOfContentTypes(contentTypes)) return@filter true
            val deadline = (item.data[DeadlineTimeComponent::class.java] as? DeadlineTimeComponent)?.time
                ?: return@filter false
            (if (deadline >= now) 1 else 2) in types
        }
    }

    override fun createOptions(items: List<ComponentData>) = FilterGroup(
        title = stringProvider.deadlineFilterTitle,
        description = null,
        type = FilterGroup.Type.Single(),
        options = listOf(
            DeadlineStatusOption(stringProvider.passedInDeadlineText, 1),
            DeadlineStatusOption(stringProvider.notPassedInDeadlineText, 2)
        )
    )
}
