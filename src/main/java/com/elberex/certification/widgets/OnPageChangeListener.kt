package com.elberex.certification.widgets

/**
 * Told when the pager settles on another page.
 */
interface OnPageChangeListener {
    fun onPageChanged(position: Int)
}
