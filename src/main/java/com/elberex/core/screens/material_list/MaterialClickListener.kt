package com.elberex.core.screens.material_list

import com.elberex.core.data.ComponentData

/**
 * Told which material card of a list was tapped.
 */
fun interface MaterialClickListener {
    fun onClick(item: ComponentData)
}
