package com.elberex.tasks.screens.main

/**
 * A page that can ask its host to stop paging while the user swipes one of its rows.
 */
interface LockScrollProvider {

    interface LockListener {
        fun lockScroll()
        fun unlockScroll()
    }

    fun setScrollListener(listener: LockListener?)
}
