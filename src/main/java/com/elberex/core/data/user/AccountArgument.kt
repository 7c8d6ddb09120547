package com.elberex.core.data.user

/**
 * One extra key-value pair stored with an account.
 */
class AccountArgument(val key: String, val value: String)
