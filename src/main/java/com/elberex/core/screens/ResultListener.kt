package com.elberex.core.screens

/**
 * Receives the result of something started elsewhere (a screen, a dialog, a download).
 */
interface ResultListener<T> {
    fun onResult(result: T)
}
