/*
 * Holds a sector's resolved colour and its value. The secondary constructors turn a colour
 * resource into a colour with ContextCompat, and an Int value into a Float, before delegating.
 */
package com.elberex.core.view

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * A sector of an [ArcSectorDiagram]: its colour and its value.
 */
class SectorItem(
    @ColorInt val color: Int,
    val value: Float
) {
    constructor(context: Context, @ColorRes colorRes: Int, value: Float) :
        this(ContextCompat.getColor(context, colorRes), value)

    constructor(context: Context, @ColorRes colorRes: Int, value: Int) : this(context, colorRes, value.toFloat())

    constructor(context: Context, item: SectorItemWithoutContext) : this(context, item.colorRes, item.value)
}
