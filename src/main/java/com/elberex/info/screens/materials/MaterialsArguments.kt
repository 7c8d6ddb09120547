package com.elberex.info.screens.materials

import com.elberex.core.data.ComponentData
import com.elberex.screens.ScreenArguments

/**
 * Which category (and material, -1 for none) a materials, details or search screen shows; the
 * list it was opened from ([sourceData]) and that list's scroll [offset], to restore it.
 */
class MaterialsArguments(
    val categoryId: Int,
    val materialId: Int = -1,
    val sourceData: Map<ComponentData, List<ComponentData>>? = null,
    val offset: Int = 0
) : ScreenArguments
