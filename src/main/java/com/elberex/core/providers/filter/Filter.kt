package com.elberex.core.providers.filter

/**
 * One filter of a list: the group of options it offers for the given items, and the items that
 * pass the selected options.
 */
interface Filter<T> {
    fun apply(items: List<T>, arguments: List<FilterOption>): List<T>
    fun createOptions(items: List<T>): FilterGroup
}
