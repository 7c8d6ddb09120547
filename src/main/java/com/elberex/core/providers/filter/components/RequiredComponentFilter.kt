/*
 * Drops the non-required rows of a component list while its one toggle option is selected. Its
 * titles come from CoreStringProvider, looked up in the app's assembly on first use.
 */
package com.elberex.core.providers.filter.components

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsRequiredComponent
import com.elberex.core.providers.filter.Filter
import com.elberex.core.providers.filter.FilterGroup
import com.elberex.core.providers.filter.FilterOption
import com.elberex.core.utils.CoreStringProvider
import com.elberex.core.app.BaseApp

/**
 * Keeps only the list rows marked required, when its single toggle is on. With [contentTypes],
 * only rows of those types (TypeStringComponent) are filtered; other rows stay.
 */
class RequiredComponentFilter(private val contentTypes: List<String>? = null) : Filter<ComponentData> {

    /**
     * All RequiredOption instances are equal, so any selected one turns the filter on.
     */
    class RequiredOption(name: String) : FilterOption(name) {
        override fun equals(other: Any?): Boolean = other is RequiredOption
        override fun hashCode(): Int = javaClass.hashCode()
    }

    private val stringProvider by lazy { BaseApp.getApplication().assembly.getInstance(CoreStringProvider::class.java) }

    override fun apply(items: List<ComponentData>, arguments: List<FilterOption>): List<ComponentData> {
        if (arguments.none { it is RequiredOption }) return items
        // A row outside contentTypes always stays; with contentTypes null every row is checked, so
        // only rows with IsRequiredComponent remain.
        return items.filter { it.contains(IsRequiredComponent) || !it.isOfContentTypes(contentTypes) }
    }

    override fun createOptions(items: List<ComponentData>) = FilterGroup(
        title = stringProvider.requiredFilterTitle,
        description = null,
        type = FilterGroup.Type.Toggle(),
        options = listOf(RequiredOption(stringProvider.requiredOnlyText))
    )
}
