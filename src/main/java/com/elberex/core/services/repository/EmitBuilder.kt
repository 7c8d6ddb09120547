package com.elberex.core.services.repository

/**
 * Builds an [EmitListener] from blocks: `EmitBuilder<T>().onStart { }.onSuccess { items, source
 * -> }.onError { }.onCompleted { }.build()`.
 */
open class EmitBuilder<T> {

    protected var start: () -> Unit = {}
    protected var success: (T, Source) -> Unit = { _, _ -> }
    protected var error: (Throwable) -> Unit = {}
    protected var completed: () -> Unit = {}

    fun onStart(block: () -> Unit) = apply { start = block }
    fun onSuccess(block: (T, Source) -> Unit) = apply { success = block }
    fun onError(block: (Throwable) -> Unit) = apply { error = block }
    fun onCompleted(block: () -> Unit) = apply { completed = block }

    /** Same as [onCompleted]. */
    fun onComplete(block: () -> Unit) = apply { completed = block }

    open fun build(): EmitListener<T> = object : EmitListener<T> {
        override fun onStart() = start()
        override fun onSuccess(items: T, source: Source) = success(items, source)
        override fun onError(error: Throwable) = this@EmitBuilder.error(error)
        override fun onCompleted() = completed()
    }
}
