/*
 * Maps each host to its cookies under one lock. Saving replaces any cookie with the same name, and
 * loading returns only those that match the URL and have not expired.
 */
package com.elberex.authorization.services

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Keeps the cookies the web content calls set, per host, in memory.
 */
class WebCookieJar : CookieJar {

    private val cookies = HashMap<String, MutableList<Cookie>>()

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val list = this.cookies.getOrPut(url.host) { mutableListOf() }
        list.removeAll { old -> cookies.any { it.name == old.name } }
        list += cookies
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> =
        cookies[url.host].orEmpty().filter { it.matches(url) && it.expiresAt > System.currentTimeMillis() }
}
