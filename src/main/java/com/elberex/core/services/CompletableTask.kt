package com.elberex.core.services

/**
 * Handed to a running [Task]; the task calls [complete] when its work is done.
 */
interface CompletableTask {
    fun complete()
}
