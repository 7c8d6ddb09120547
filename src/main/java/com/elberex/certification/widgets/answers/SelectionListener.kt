package com.elberex.certification.widgets.answers

/**
 * Told when the user selects or clears an item at a position.
 */
interface SelectionListener<T> {
    fun onSelect(item: T, position: Int, selected: Boolean)
}
