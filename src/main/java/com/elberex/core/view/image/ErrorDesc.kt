package com.elberex.core.view.image

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * What an image view shows when there is no picture or loading fails: an icon on a coloured
 * background ([colorRes] 0 means no background).
 */
data class ErrorDesc(
    @ColorRes val colorRes: Int,
    @DrawableRes val iconRes: Int
) {
    constructor(@DrawableRes iconRes: Int) : this(0, iconRes)
}
