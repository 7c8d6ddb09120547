package com.elberex.deeplink_api.usecase

/**
 * No company is chosen yet (united build): the user has to type the portal address.
 */
class NoCompanyIdThrowable : Throwable("no company id")
