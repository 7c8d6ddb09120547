package com.elberex.deeplink_api.usecase

/**
 * The deep link is for company [toCompany] while the user is signed in to [fromCompany].
 */
class ConflictCompanyIdThrowable(val fromCompany: Int, val toCompany: Int) :
    Throwable("link for company $toCompany, signed in to $fromCompany")
