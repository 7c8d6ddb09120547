package com.ixvator.carrot_chat

import io.reactivex.Observable
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The first item of the chat library's Observable; fails with its error, or when it ends empty.
 */
internal suspend fun <T : Any> Observable<T>.awaitFirst(): T = suspendCancellableCoroutine { continuation ->
    val disposable = firstOrError().subscribe(
        { continuation.resume(it) },
        { continuation.resumeWithException(it) }
    )
    continuation.invokeOnCancellation { disposable.dispose() }
}

internal fun <T : Any> Observable<T>.asFlow(): Flow<T> = callbackFlow {
    val disposable = subscribe({ trySend(it) }, { close(it) }, { close() })
    awaitClose { disposable.dispose() }
}
