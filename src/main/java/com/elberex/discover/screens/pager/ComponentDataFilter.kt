package com.elberex.discover.screens.pager

import com.elberex.core.data.ComponentData

/** A page whose items the pager filters and sorts (search, sort, tag). */
interface ComponentDataFilter {
    /** Shows the page's items passed through [filters], each one taking the previous one's output. */
    fun applyFilter(vararg filters: (List<ComponentData>) -> (List<ComponentData>))

    fun clearFilter()

    fun onFilterChanged()
}
