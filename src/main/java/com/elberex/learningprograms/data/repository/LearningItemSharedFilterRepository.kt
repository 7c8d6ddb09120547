package com.elberex.learningprograms.data.repository

import com.elberex.categories.data.model.TagModel
import com.elberex.core.providers.filter.FilterOption
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The filter of the learning items lists (the chosen filter options and tags). One instance is
 * shared by the list and its "more" screens, so what is chosen on one shows on the others.
 */
class LearningItemSharedFilterRepository {

    data class FilterState(
        val filter: List<FilterOption> = emptyList(),
        val tags: List<TagModel> = emptyList()
    )

    private val state = MutableStateFlow(FilterState())

    val filterFlow: StateFlow<FilterState>
        get() = state

    val filter: FilterState
        get() = state.value

    fun setFilter(options: List<FilterOption>) {
        state.value = state.value.copy(filter = options.toList())
    }

    /** Chooses the tag, or un-chooses it when it is chosen already. */
    fun toggleTag(tag: TagModel) {
        val tags = state.value.tags
        state.value = state.value.copy(tags = if (tags.any { it.id == tag.id }) tags.filter { it.id != tag.id } else tags + tag)
    }

    fun clearTags() {
        state.value = state.value.copy(tags = emptyList())
    }

    fun reset() {
        state.value = FilterState()
    }
}
