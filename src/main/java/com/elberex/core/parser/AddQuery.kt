package com.elberex.core.parser

/** Adds a query to the link being built. */
fun Url.addQuery(name: String, value: Any?): Url = addQuery(name, value)
