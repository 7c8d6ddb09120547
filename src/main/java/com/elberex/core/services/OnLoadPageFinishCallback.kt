package com.elberex.core.services

/**
 * How the loading of a requested page ended.
 */
interface OnLoadPageFinishCallback {
    /** The page arrived; [isLastPage] when there is none after it. */
    fun onLoadPageFinished(isLastPage: Boolean)

    fun onLoadPageError()

    /** Same as [onLoadPageFinished]. */
    fun onLoadPageFinish(isLastPage: Boolean) = onLoadPageFinished(isLastPage)

    /** The page arrived and more may follow. */
    fun onLoadPageSuccess(page: Int) = onLoadPageFinished(false)
}
