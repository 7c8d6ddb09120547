package com.elberex.authorization.support_services

import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.new_support_services.SupportServicesCreator

/**
 * The support services of the auth module: its listeners clear the session on logout and the
 * user's data on a data drop.
 */
class AuthSupportServices : SupportServicesCreator {
    override fun getType(): String = "auth"

    override fun createEventListener(moduleId: Int): SupportEventListenersManager =
        AuthEventListenersManager(moduleId)
}
