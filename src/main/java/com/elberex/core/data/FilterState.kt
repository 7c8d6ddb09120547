package com.elberex.core.data

/**
 * The check state of a filter tree node; INDETERMINATE when only some children are checked.
 */
enum class FilterState {
    CHECKED,
    UNCHECKED,
    INDETERMINATE
}
