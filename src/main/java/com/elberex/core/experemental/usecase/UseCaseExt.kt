package com.elberex.core.experemental.usecase

import com.elberex.common_utils.usecase.UseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withContext

/**
 * Runs the use case on the main scope and gives its result to the callbacks set with
 * [onSuccess], [onFailure] and [onComplete] (set them right away, on the main thread).
 */
operator fun <A, R> UseCase<A, R>.invoke(args: A): ResultAsync<R> =
    ResultAsync.with(MainScope()) { execute(args) }

/** Runs the use case in the calling coroutine, off the main thread. */
suspend fun <A, R> UseCase<A, R>.executeOn(args: A): R = withContext(Dispatchers.IO) { execute(args) }

/** Runs the use case in [scope]. */
fun <A, R> UseCase<A, R>.executeOn(scope: CoroutineScope, args: A): ResultAsync<R> =
    ResultAsync.with(scope) { execute(args) }

fun <T> ResultAsync<T>.onSuccess(block: (T) -> Unit): ResultAsync<T> = apply { onSuccess = block }

fun <T> ResultAsync<T>.onFailure(block: (Exception) -> Unit): ResultAsync<T> = apply { onError = block }

fun <T> ResultAsync<T>.onComplete(block: () -> Unit): ResultAsync<T> = apply { onComplete = block }

fun <T> ResultAsync<T>.onStatusChange(block: (AsyncStatus) -> Unit): ResultAsync<T> = apply { onStatusChange = block }
