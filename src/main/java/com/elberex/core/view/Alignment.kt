package com.elberex.core.view

/**
 * How the rows of a FlowLayoutManager are aligned.
 */
enum class Alignment {
    LEFT,
    CENTER,
    RIGHT
}
