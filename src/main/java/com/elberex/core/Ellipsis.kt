package com.elberex.core

/**
 * What TextView.isEllipsized() keeps in the view's tag: the text it measured, the original text
 * and whether that text had to be cut.
 */
data class Ellipsis(
    val visibleText: CharSequence,
    val originText: CharSequence,
    val ellipsized: Boolean
)
