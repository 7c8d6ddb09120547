package com.elberex.core.services

/**
 * The server answered that it is under maintenance (error code 1000).
 */
class MaintenanceException(message: String? = null) : CodeException(ErrorChecker.MAINTENANCE, message)
