package com.elberex.core.services

/**
 * A store of values by key kept in memory only (lost when the app process ends); a subclass that
 * is a @Singleton shares one store app-wide.
 */
open class MemoryRepository<K, V> {

    private val items = LinkedHashMap<K, V>()

    @Synchronized
    fun add(key: K, value: V) {
        items[key] = value
    }

    @Synchronized
    fun remove(key: K): V? = items.remove(key)

    @Synchronized
    fun get(key: K): V? = items[key]

    @Synchronized
    fun contains(key: K): Boolean = items.containsKey(key)
}
