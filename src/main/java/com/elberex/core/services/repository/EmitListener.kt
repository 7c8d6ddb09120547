package com.elberex.core.services.repository

/**
 * Receives the stages of a loading: start, each result with where it came from, an error, the
 * end.
 */
interface EmitListener<T> {
    fun onStart() {}
    fun onSuccess(items: T, source: Source)
    fun onError(error: Throwable) {}
    fun onCompleted() {}
}
