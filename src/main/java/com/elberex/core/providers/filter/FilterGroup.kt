package com.elberex.core.providers.filter

open class FilterGroup(
    val title: String?,
    val description: String?,
    val type: Type,
    val options: List<FilterOption>,
    val availabilityProvider: (option: FilterOption, selected: List<FilterOption>) -> Boolean = { _, _ -> true },
) {
    sealed class Type {
        class Single : Type()
        class Toggle : Type()
        class Multiple(val clearAllSelected: Boolean = true) : Type()
        class Select : Type()
    }
}
