package com.elberex.reminder.network

import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import retrofit2.http.GET
import javax.inject.Inject

/**
 * Loads the reminder settings from the server; the answer (an error one too) goes to the emitter.
 */
class ReminderConfigManager @Inject constructor(factory: NetworkApiFactory) {

    internal interface ReminderApi {
        @GET("notifications/reminders")
        suspend fun getConfigs(): ReminderResponse
    }

    private val api by lazy { factory.retrofit.build().create(ReminderApi::class.java) }

    fun loadConfigs(emitter: EmitListener<ReminderResponse>) {
        runCoroutineWithEmitter(emitter) { api.getConfigs() }
    }
}
