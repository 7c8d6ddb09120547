package com.elberex.events.data.filter

import android.content.Context
import com.elberex.core.R_2
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.providers.filter.data.UnionFilter

/**
 * Фильтр по типу события
 */
public class EventTypeFilter<T>(private val context: Context, private val types: List<Type>) :
    com.elberex.core.providers.filter.Filter<T> {

    /**
     * Options that are not EventTypeOption are ignored. With no event type selected, the input
     * list is returned unchanged rather than filtered to nothing.
     */
    override fun apply(items: List<T>, arguments: List<FilterOption>): List<T> {
        val selected = arguments.mapNotNull { it as? EventTypeOption }
        if (selected.isEmpty()) return items
        val ids: List<Int> = selected.map { it.id }
        val result = ArrayList<T>()
        // Items that do not implement Filter are always dropped here, even if they are of type T,
        // so a mixed list loses them once any type is selected.
        items.filterIsInstance<Filter>().forEach {
            if (it.eventTypeId in ids) {
                // The cast only restores the element's original type, since each item came from
                // the List<T> input.
                @Suppress("UNCHECKED_CAST")
                result.add(it as T)
            }
        }
        return result
    }

    override fun createOptions(items: List<T>): FilterGroup {
        // Options come from the configured types, not from the items, so a type with no matching
        // events still appears.
        val options = types.map { EventTypeOption(it.name, it.id) }
        return FilterGroup(
            context.getString(R_2.string.common_filter_type_material_text),
            null,
            FilterGroup.Type.Multiple(),
            options
        )
    }

    /**
     * Поле для типа события, по которому будет происходить фильтрация
     */
    public interface Filter : UnionFilter {

        /**
         * ID типа
         */
        val eventTypeId: Int

        /**
         * Название типа
         */
        val eventTypeName: String
    }

    /**
     * Объект типа события
     *
     * @param id - id типа события
     * @param name - имя типа события
     */
    public class Type(public val id: Int, public val name: String)

    /**
     * Параметр фильтрации по типу события
     *
     * @param name - имя типа события
     * @param id - id типа события
     */
    public class EventTypeOption(name: String, public val id: Int) : FilterOption(name) {

        /**
         * Equality uses the id alone, so two options with the same id but different names count as
         * the same selection.
         */
        override fun equals(other: Any?): Boolean = other is EventTypeOption && id == other.id

        override fun hashCode(): Int = id
    }
}
