package com.elberex.info.screens.materials.adapters

import com.elberex.core.data.ComponentData

/** A click on an item's favorite button, with the item's adapter position. */
interface OnFavoriteClick {
    fun onFavoriteClick(data: ComponentData, position: Int)
}
