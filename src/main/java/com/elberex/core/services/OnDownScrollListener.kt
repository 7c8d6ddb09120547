package com.elberex.core.services

/**
 * Told when a list was scrolled to its end (the next page may load).
 */
interface OnDownScrollListener {
    fun onScrollIsDown()
}
