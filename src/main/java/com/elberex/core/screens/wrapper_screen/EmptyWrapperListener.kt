package com.elberex.core.screens.wrapper_screen

/**
 * Told by a wrapped screen that it has nothing to show, so the wrapper can put its empty screen
 * in its place.
 */
interface EmptyWrapperListener {
    fun onEmpty()
}
