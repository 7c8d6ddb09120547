package com.elberex.core.services.repository

/**
 * Where emitted data came from.
 */
enum class Source {
    DATABASE,
    NETWORK
}
