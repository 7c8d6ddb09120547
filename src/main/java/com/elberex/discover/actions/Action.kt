package com.elberex.discover.actions

/** One step of work on the server and the local data, run from a coroutine. */
abstract class Action<T> {
    abstract suspend fun execute(): T
}
