/*
 * Sets up ShadowItemDecorator with this module's down and up shadow drawables; the default group
 * provider returns false for every position.
 */
package com.elberex.core.view.decorators

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2

class ElberexGroupShadowDecorator(
    context: Context,
    groupProvider: (RecyclerView, Int) -> Boolean = { _, _ -> false }
) : ShadowItemDecorator(
    context = context,
    downResource = R_2.drawable.decorator_shadow_down,
    upResource = R_2.drawable.decorator_shadow_up,
    groupProvider = groupProvider
)
