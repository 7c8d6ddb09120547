package com.elberex.update_api

/**
 * Where the new build comes from: opens its link (the store page or the download).
 */
interface UpdateRouter {
    fun openBrowser(url: String)
}
