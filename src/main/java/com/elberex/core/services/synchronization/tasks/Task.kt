package com.elberex.core.services.synchronization.tasks

/**
 * One step of a synchronization run; [run] returns its result or throws.
 */
interface Task<T> {
    suspend fun run(): T
}
