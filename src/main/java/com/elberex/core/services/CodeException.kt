package com.elberex.core.services

/**
 * An error the server reported in a response body: its numeric code and, when sent, its message.
 */
open class CodeException(val code: Int, message: String? = null) : Exception(message)
