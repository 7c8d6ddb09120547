package com.elberex.core.services

/**
 * Loads the items of a list after the first [offset] ones and reports the end to
 * [onLoadCallback].
 */
interface OnRequestOffsetListener {
    fun onLoadOffset(offset: Int, onLoadCallback: OnLoadPageFinishCallback)
}
