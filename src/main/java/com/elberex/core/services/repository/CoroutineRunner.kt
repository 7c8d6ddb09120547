package com.elberex.core.services.repository

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * What [runCoroutine] runs: the work given to [execute] (off the main thread) and the blocks
 * called on the main thread around it.
 */
class CoroutineBuilder<T> : EmitBuilder<T>() {
    internal var work: (suspend () -> T)? = null

    fun execute(block: suspend () -> T) {
        work = block
    }
}

/**
 * Runs the work set with `execute { }` in the background and reports it to the blocks set with
 * `onStart`, `onSuccess { result, source -> }`, `onError` and `onCompleted`, on the main thread.
 * Cancel the returned job to drop the result.
 */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun <T> runCoroutine(block: CoroutineBuilder<T>.() -> Unit): Job {
    val builder = CoroutineBuilder<T>().apply(block)
    val listener = builder.build()
    val work = builder.work
    return GlobalScope.launch(Dispatchers.Main) {
        listener.onStart()
        try {
            if (work != null) {
                val result = withContext(Dispatchers.IO) { work() }
                listener.onSuccess(result, Source.NETWORK)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            listener.onError(e)
        }
        listener.onCompleted()
    }
}

/**
 * Runs [block] in the background and reports start, result (as from the network), error and end
 * to [emitter].
 */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
fun <T> runCoroutineWithEmitter(emitter: EmitListener<T>, block: suspend () -> T): Job =
    GlobalScope.launch(Dispatchers.IO) {
        emitter.onStart()
        try {
            emitter.onSuccess(block(), Source.NETWORK)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            emitter.onError(e)
        }
        emitter.onCompleted()
    }

/** The same, called on the listener. */
@JvmName("runCoroutineWithEmitterOn")
fun <T> EmitListener<T>.runCoroutineWithEmitter(block: suspend () -> T): Job = runCoroutineWithEmitter(this, block)
