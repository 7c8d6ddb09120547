package com.elberex.testing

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
