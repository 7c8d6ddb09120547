package com.elberex.core.services.repository

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Builds an [EmitListener] from blocks: `EmitBuilder<T>().onStart { }.onSuccess { items, source
 * -> }.onError { }.onCompleted { }.build()`.
 */
open class EmitBuilder<T> {

    protected var start: () -> Unit = {}
    protected var success: suspend (T, Source) -> Unit = { _, _ -> }
    protected var error: (Throwable) -> Unit = {}
    protected var completed: () -> Unit = {}

    fun onStart(block: () -> Unit) = apply { start = block }
    /** Low priority, so that a block without declared parameters (`onSuccess { use(it) }`) takes the one-result form. */
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") @kotlin.internal.LowPriorityInOverloadResolution
    fun onSuccess(block: suspend (T, Source) -> Unit) = apply { success = block }
    /** A success block that gets the result only; it runs in a coroutine on the main thread. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    @JvmName("onSuccessResult")
    fun onSuccess(block: suspend (T) -> Unit) = apply {
        success = { items, _ -> kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main.immediate) { block(items) } }
    }
    fun onError(block: (Throwable) -> Unit) = apply { error = block }
    fun onCompleted(block: () -> Unit) = apply { completed = block }

    /** Same as [onCompleted]. */
    fun onComplete(block: () -> Unit) = apply { completed = block }

    open fun build(): EmitListener<T> = object : EmitListener<T> {
        override fun onStart() = start()
        /**
         * The block may suspend (a repository call): on the main thread it runs in a coroutine there, so the
         * thread is not blocked; elsewhere the listener waits for it, so it ends before [onCompleted].
         */
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        override fun onSuccess(items: T, source: Source) {
            if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) return runBlocking { success(items, source) }
            kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main.immediate) { success(items, source) }
        }
        override fun onError(error: Throwable) = this@EmitBuilder.error(error)
        override fun onCompleted() = completed()
    }
}
