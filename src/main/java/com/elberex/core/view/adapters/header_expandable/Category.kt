package com.elberex.core.view.adapters.header_expandable

/**
 * A group of a list with an expandable header (e.g. the materials of a user's rating, by
 * kind); isExpanded is the header's state, flipped by the presenter on a click.
 */
class Category(
    val id: Int,
    val title: String,
    var isExpanded: Boolean = false
)
