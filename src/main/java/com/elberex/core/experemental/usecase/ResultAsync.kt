/*
 * Runs a suspending action in the given scope as soon as it is constructed, and reports the
 * outcome through replaceable callbacks.
 */
package com.elberex.core.experemental.usecase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ResultAsync<T> private constructor(scope: CoroutineScope, action: suspend () -> T) {

    companion object {
        fun <T> with(scope: CoroutineScope, action: suspend () -> T) = ResultAsync(scope, action)
    }

    internal var onSuccess: (T) -> Unit = {}
    internal var onComplete: () -> Unit = {}
    internal var onError: (Exception) -> Unit = {}
    internal var onStatusChange: (AsyncStatus) -> Unit = {}

    /**
     * The status order is RUNNING, then SUCCESS or ERROR, then COMPLETE, because the finally block
     * runs after either branch; onError receives only Exception subclasses.
     */
    init {
        scope.launch {
            onStatusChange(AsyncStatus.RUNNING)
            try {
                val result = action()
                onSuccess(result)
                onStatusChange(AsyncStatus.SUCCESS)
            } catch (exception: Exception) {
                onError(exception)
                onStatusChange(AsyncStatus.ERROR)
            } finally {
                onComplete()
                onStatusChange(AsyncStatus.COMPLETE)
            }
        }
    }
}
