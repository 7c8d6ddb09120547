package com.elberex.core.services

/**
 * Loads a page of a list (pages count from 1) and reports the end to [onLoadCallback].
 */
interface OnRequestPageListener {
    fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback)
}
