package com.elberex.core.view.adapters.rows

import com.elberex.core.data.components.OnComponentClickListener

/**
 * A presenter of category rows: it gets the taps on the cards of a row, and opens the whole
 * category when the "more" of a row is tapped (nothing by default).
 */
interface RowClickListener : OnComponentClickListener {
    fun onMoreClick(categoryId: Int, categoryTitle: String) {}
}
