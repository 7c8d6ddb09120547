package com.elberex.core.providers.filter.data

import com.elberex.core.app.BaseApp
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.utils.CoreStringProvider

/**
 * The "categories" filter group of the given [options]; keeps the items (implementing [Filter])
 * whose category is among the selected ones.
 */
class CategoryFilter(private val options: List<CategoryOption>) : com.elberex.core.providers.filter.Filter<UnionFilter> {

    interface Filter : UnionFilter {
        val categoryId: Int
    }

    /** A category to filter by, titled [value]; [parentId] is the category it is nested in, if any. */
    class CategoryOption(val id: Int, val value: String, val parentId: Int? = null) : FilterOption(value) {
        override fun equals(other: Any?): Boolean = other is CategoryOption && other.id == id
        override fun hashCode(): Int = id
    }

    override fun apply(items: List<UnionFilter>, arguments: List<FilterOption>): List<UnionFilter> {
        val ids = arguments.filterIsInstance<CategoryOption>().map { it.id }
        if (ids.isEmpty()) return items
        return items.filter { it is Filter && it.categoryId in ids }
    }

    override fun createOptions(items: List<UnionFilter>): FilterGroup = FilterGroup(
        title = BaseApp.getApplication().assembly.getInstance(CoreStringProvider::class.java).filterCategoriesString,
        description = null,
        type = FilterGroup.Type.Multiple(),
        options = options
    )
}
