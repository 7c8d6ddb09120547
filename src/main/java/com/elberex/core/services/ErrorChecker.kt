package com.elberex.core.services

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.BaseMetaElberexBean
import com.elberex.core.data.api.ErrorBean
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import javax.inject.Inject
import retrofit2.Response

/**
 * Looks at the error part of a server response for the errors that concern the whole app:
 * maintenance (1000) throws [MaintenanceException]; a required update fires
 * NeedUpdateApplication and throws [UpdateException]; a required access code (4009) fires
 * AccessCodeNeeded with the error's log. Any other error is left to the caller.
 */
class ErrorChecker @Inject constructor(private val eventBus: AppEventBus) {

    companion object {
        const val MAINTENANCE = 1000
        const val UPDATE_REQUIRED = 1001
        const val ACCESS_CODE_NEEDED = 4009
    }

    @Throws(MaintenanceException::class, UpdateException::class)
    fun checkError(response: BaseElberexBean<*, *>?) {
        checkErrorBean(response?.error)
    }

    /** The same for a paged answer. */
    @Throws(MaintenanceException::class, UpdateException::class)
    fun checkError(response: BaseMetaElberexBean<*, *>?) {
        checkErrorBean(response?.error)
    }

    private fun checkErrorBean(error: ErrorBean<*>?) {
        error ?: return
        when (error.code) {
            MAINTENANCE -> throw MaintenanceException(error.message)
            UPDATE_REQUIRED -> {
                eventBus.fireEvent(CoreEvents.NeedUpdateApplication())
                throw UpdateException(error.message)
            }
            ACCESS_CODE_NEEDED -> eventBus.fireEvent(CoreEvents.AccessCodeNeeded(error.log))
        }
    }

    /**
     * For an HTTP error: the error body is parsed by the converter only for successful calls, so
     * here a parsed body is checked when present.
     */
    @Throws(MaintenanceException::class, UpdateException::class)
    fun checkError(response: Response<out BaseElberexBean<*, *>?>) {
        checkError(response.body())
    }
}
