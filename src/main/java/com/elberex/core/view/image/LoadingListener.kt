package com.elberex.core.view.image

/**
 * Follows one image load of [ImageHelper].
 */
interface LoadingListener {
    fun onStart()
    fun onProgressUpdate(current: Int, total: Int)
    fun onComplete()
    fun onError()
}
