package com.elberex.core.services

/**
 * The server answered that this version of the app must be updated.
 */
class UpdateException(message: String? = null) : CodeException(ErrorChecker.UPDATE_REQUIRED, message)
