package com.elberex.core.module.accesscode.api

/**
 * The log of an access-code error: attempts left, and for how many seconds input is locked.
 */
@Suppress("PropertyName")
class AccessLogError(val attempts: Int, val expires_in: Int)
