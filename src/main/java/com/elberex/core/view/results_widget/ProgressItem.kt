package com.elberex.core.view.results_widget

import androidx.annotation.ColorRes

/**
 * One coloured part of a ViewProgress bar: its share of the width in percent and its colour.
 */
class ProgressItem(
    @ColorRes val color: Int,
    val progressItemPercentage: Float
)
