package com.elberex.core.view.pagination

/**
 * Which end of a two-way paged list is being loaded.
 */
enum class DirectionLoading {
    TOP_LOADING,
    BOTTOM_LOADING
}
