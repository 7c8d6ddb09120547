package com.elberex.core.services.analytics

/**
 * One named value sent with an analytics event.
 */
class Attribute(val key: String, val value: String) {
    val name: String get() = key
}
