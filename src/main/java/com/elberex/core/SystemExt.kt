package com.elberex.core

/**
 * Time helpers for the values the server and the database keep in Unix seconds.
 */
object SystemExt {

    fun currentTimeSeconds(): Long = System.currentTimeMillis() / 1000L
}
