package com.elberex.core.view.pagination

/**
 * Receives the rows of a two-way paged list: a whole new list, or a page loaded at one end.
 */
interface PaginationUpdateListener<T> {
    fun updateList(list: List<T>, direction: DirectionLoading)
    fun setList(list: List<T>)
}
