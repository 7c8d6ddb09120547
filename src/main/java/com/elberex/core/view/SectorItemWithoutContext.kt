package com.elberex.core.view

import android.content.Context

/**
 * A sector of an [ArcSectorDiagram] as data, before there is a context to resolve its colour.
 */
class SectorItemWithoutContext(
    val colorRes: Int,
    val value: Float
) {
    fun toSectorItem(context: Context): SectorItem = SectorItem(context, colorRes, value)
}
