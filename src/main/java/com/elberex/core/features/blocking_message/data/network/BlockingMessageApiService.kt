package com.elberex.core.features.blocking_message.data.network

import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import okhttp3.OkHttpClient
import javax.inject.Inject

/** Retrofit wrapper of [BlockingMessageApi] on the app's base url and client. */
class BlockingMessageApiService @Inject constructor(
    @BaseUrl baseUrl: String,
    okClient: OkHttpClient,
    eventBus: AppEventBus
) : RetrofitInteractorService<BlockingMessageApi>(baseUrl, okClient, eventBus) {

    override fun getServiceClass(): Class<BlockingMessageApi> = BlockingMessageApi::class.java

    companion object {
        /** The scope of the messages list that holds the blocking messages (MessagesApiService.scopeBlock). */
        const val SCOPE_BLOCK = "block"
    }
}
