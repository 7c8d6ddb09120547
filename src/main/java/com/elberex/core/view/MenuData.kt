package com.elberex.core.view

import androidx.annotation.DrawableRes

/**
 * A row of a custom popup menu: its icon (0 for none), its text and what it does.
 */
class MenuData(
    @DrawableRes val iconId: Int,
    val text: String,
    val listener: () -> Unit
)
