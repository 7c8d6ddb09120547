package com.elberex.core.view.adapters.tags

import com.elberex.core.data.ComponentData

/**
 * A presenter that reacts to taps on filter chips: a tag chip, and the chip that clears the
 * filter.
 */
interface ChipListener {
    fun onTagClick(tagData: ComponentData)

    fun onClearFilterClick() {}
}
