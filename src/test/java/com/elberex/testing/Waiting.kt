package com.elberex.testing

import android.os.Looper
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Lets the main looper run until [value] gives something, for at most [seconds]; that thing. */
fun <T : Any> waitFor(seconds: Int = 10, value: () -> T?): T {
    repeat(seconds * 50) {
        ShadowLooper.idleMainLooper()
        value()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** Lets the main looper run until [condition] holds, for at most [seconds]. */
fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
    waitFor(seconds) { condition().takeIf { it } }
}

/** The first value of [flow] once [trigger] ran, with the main looper turning meanwhile. */
fun <T> firstAfter(flow: Flow<T>, trigger: () -> Unit): T = runBlocking {
    val value = async(start = CoroutineStart.UNDISPATCHED) { flow.first() }
    trigger()
    withTimeout(10_000) {
        while (!value.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            delay(10)
        }
    }
    value.await()
}
