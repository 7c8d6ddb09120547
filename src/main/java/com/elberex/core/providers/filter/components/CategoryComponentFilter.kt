/*
 * Offers the group rows of a component list as category options, ordered by OrderComponent, and
 * keeps the rows whose ParentIdComponent matches a selected category's id. It shares
 * CategoryFilter.CategoryOption with CategoryFilter, so apply matches such options whichever group
 * made them.
 */
package com.elberex.core.providers.filter.components

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.CategoryFilter

/**
 * The "categories" filter group of lists of components: the options are the category items (with
 * [IsGroupComponent]) in their order; an item passes when its [ParentIdComponent] is a selected
 * category.
 */
class CategoryComponentFilter : Filter<ComponentData> {

    override fun apply(items: List<ComponentData>, arguments: List<FilterOption>): List<ComponentData> {
        val ids = arguments.filterIsInstance<CategoryFilter.CategoryOption>().map { it.id }
        if (ids.isEmpty()) return items
        // Example: selected ids [3, 5] keep a row with parent 5 and drop one with parent 7, or one
        // with no ParentIdComponent, whose null is never in ids.
        return items.filter { it.get<ParentIdComponent>()?.value in ids }
    }

    override fun createOptions(items: List<ComponentData>): FilterGroup = FilterGroup(
        title = CategoryComponentFilterStringProvider().filterCategoriesString,
        description = null,
        type = FilterGroup.Type.Multiple(),
        options = items
            .filter { it.contains(IsGroupComponent) }
            .sortedBy { it.get<OrderComponent>()?.order ?: 0 }
            .map {
                // A group row without IdComponent becomes id 0, and one without a title gets an
                // empty name.
                CategoryFilter.CategoryOption(
                    id = it.get<IdComponent>()?.id ?: 0,
                    value = it.get<TitleComponent>()?.title.orEmpty()
                )
            }
    )
}
