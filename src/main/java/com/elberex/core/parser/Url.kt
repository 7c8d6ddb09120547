package com.elberex.core.parser

/**
 * A link split into parts that can be changed in place: scheme and host, the path as a list of
 * segments, and the query as ordered name/value pairs. [stringUrl] joins them back.
 */
class Url(url: String) {

    var scheme: String? = null
    var host: String? = null
    @get:JvmName("pathSegmentList")
    val pathSegments: MutableList<String> = mutableListOf()
    val queries: MutableMap<String, String> = linkedMapOf()
    var fragment: String? = null

    init {
        var rest = url.trim()
        rest.indexOf('#').takeIf { it >= 0 }?.let {
            fragment = rest.substring(it + 1)
            rest = rest.substring(0, it)
        }
        rest.indexOf('?').takeIf { it >= 0 }?.let {
            rest.substring(it + 1).split('&').filter { pair -> pair.isNotEmpty() }.forEach { pair ->
                val name = pair.substringBefore('=')
                queries[name] = if ('=' in pair) pair.substringAfter('=') else ""
            }
            rest = rest.substring(0, it)
        }
        rest.indexOf("://").takeIf { it >= 0 }?.let {
            scheme = rest.substring(0, it)
            rest = rest.substring(it + 3)
            host = rest.substringBefore('/')
            rest = if ('/' in rest) rest.substring(rest.indexOf('/')) else ""
        }
        pathSegments.addAll(rest.split('/').filter { it.isNotEmpty() })
    }

    val stringUrl: String
        @JvmName("stringUrlText")
        get() = StringBuilder().apply {
            if (scheme != null) append(scheme).append("://")
            if (host != null) append(host)
            pathSegments.forEach { append('/').append(it) }
            if (queries.isNotEmpty()) {
                append('?')
                append(queries.entries.joinToString("&") { "${it.key}=${it.value}" })
            }
            fragment?.let { append('#').append(it) }
        }.toString()

    fun getStringUrl(): String = stringUrl

    fun getPathSegments(): MutableList<String> = pathSegments

    val path: String
        get() = pathSegments.joinToString("/", prefix = "/")

    fun addPathSegments(vararg segments: String): Url {
        pathSegments.addAll(segments)
        return this
    }

    fun addPathSegment(segment: String): Url = addPathSegments(segment)

    fun addQuery(name: String, value: Any?): Url {
        queries[name] = value.toString()
        return this
    }

    fun getQuery(name: String): String? = queries[name]

    /** True when the link says more than which module to open: a deeper path or any query. */
    fun hasAdditionalInfo(): Boolean = pathSegments.size > 3 || queries.isNotEmpty()

    /**
     * Whether the path starts with [pattern], e.g. "/events/{int}": each of its segments equal, or a
     * whole number where the pattern says {int}, or anything where it says {any} (or {*}). Longer
     * paths match too, so a module link "/events/4/participate/1" is like "/events/{int}".
     */
    infix fun like(pattern: String): Boolean {
        val patternSegments = pattern.split('/').filter { it.isNotEmpty() }
        if (patternSegments.size > pathSegments.size) return false
        return patternSegments.zip(pathSegments).all { (expected, actual) ->
            when (expected) {
                "{int}" -> actual.toIntOrNull() != null
                "{any}", "{*}" -> true
                else -> expected == actual
            }
        }
    }

    override fun toString(): String = stringUrl
}
