/*
 * Looks up the InfoCompoundRepository from the application assembly on each invocation and returns
 * it untyped as Any?.
 */
package com.elberex.info.support_services

import com.elberex.core.app.BaseApp
import com.elberex.info.services.repo.InfoCompoundRepository

internal object InfoSynchronizableRepositoryProvider : () -> Any? {
    override fun invoke(): Any? {
        val assembly = BaseApp.getApplication().assembly
        return assembly.getInstance(InfoCompoundRepository::class.java)
    }
}
