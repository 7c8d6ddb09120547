package com.elberex.core.view.adapters.rows

/**
 * A presenter that opens the whole category when the "more" of a row is tapped.
 */
interface RowClickListener {
    fun onMoreClick(categoryId: Int, categoryTitle: String)
}
