package com.elberex.core.view.results_widget

import com.elberex.commonresources.data.api.Image

/**
 * A discover post in the discover widget, with its likes and views.
 */
class Discover(
    val id: Int = 0,
    val name: String = "",
    val image: Image? = null,
    var likes: Int = 0,
    var liked: Int = 0,
    val views: Int = 0,
    val viewed: Int = 0
)
