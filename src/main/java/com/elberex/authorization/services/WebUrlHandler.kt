package com.elberex.authorization.services

/**
 * Watches the addresses the corporate sign-in page goes to: the redirect back to the app's own
 * address ends the sign-in, and its query parameters are the result.
 */
class WebUrlHandler(private val redirectUri: String) {

    /** True for the redirect back to the app. */
    fun checkDomain(url: String?): Boolean =
        url != null && redirectUri.isNotEmpty() && url.startsWith(redirectUri)

    fun getQueryParams(url: String?): HashMap<String, Any> {
        val query = url?.substringAfter('?', "")?.substringBefore('#').orEmpty()
        val result = HashMap<String, Any>()
        query.split('&').filter { it.isNotEmpty() }.forEach {
            val key = java.net.URLDecoder.decode(it.substringBefore('='), "UTF-8")
            val value = java.net.URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            result[key] = value
        }
        return result
    }

    /** The page to open (the sign-in page as it is). */
    fun getContentUri(uri: String?): String? = uri
}
