package com.elberex.providers

import android.app.Application
import android.content.Context
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.di.InterceptorProvider
import com.elberex.core.di.annotations.NetworkProviders
import com.elberex.core.events.AppEventBus
import com.elberex.core.features.is_new.data.EventCountProvider
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.features.is_new.data.ProcessEventsProvider
import com.elberex.core.new_support_services.SupportServicesFactoryInterface
import com.elberex.core.parser.WebUrlConverter
import com.elberex.core.services.configuration.api.OkHttpService
import com.elberex.core.services.ssl.SslConfiguration
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.services.time.TimeHandler
import com.elberex.event.ServerErrorInterceptor
import com.elberex.feather.Provides
import com.elberex.parser.WebUrlConverterImpl
import com.elberex.screens.assembly.DependencyContainer
import com.ixvator.carrot_chat.DashlySupportChat
import com.ixvator.intercom_chat.IntercomSupportChat
import com.ixvator.support.chat_api.SupportChat
import com.ixvator.support.multichat.MultipleSupportChat
import javax.inject.Singleton
import okhttp3.OkHttpClient

/**
 * The app's own implementations of what core and the features reach through interfaces: the HTTP
 * client of every API call, the web-link converter, the module types' support services and the
 * support chat.
 */
class DependenciesProvider {

    fun get(): DependencyContainer = object : DependencyContainer {

        @Singleton
        @Provides
        fun provideSslConfiguration(): SslConfiguration = SslConfiguration()

        @Singleton
        @Provides
        fun provideOkHttpService(): OkHttpService = OkHttpService()

        /**
         * The client of all API calls: core's (token, user agent, language, token refresh), plus
         * the interceptors the app adds and the one that tells the app about app-wide server errors.
         */
        @Singleton
        @Provides
        fun provideOkHttpClient(
            service: OkHttpService,
            @NetworkProviders interceptors: InterceptorProvider,
            eventBus: AppEventBus
        ): OkHttpClient = service.client.newBuilder().apply {
            interceptors.get().forEach { addInterceptor(it) }
            addInterceptor(ServerErrorInterceptor(eventBus))
        }.build()

        @Singleton
        @Provides
        fun provideWebUrlConverter(): WebUrlConverter = WebUrlConverterImpl()

        @Singleton
        @Provides
        fun provideSupportServicesFactory(): SupportServicesFactoryInterface = SupportServicesFactory()

        /** The vendor the company's settings name (Carrot quest, Dashly or Intercom) runs the chat. */
        @Singleton
        @Provides
        fun provideSupportChat(context: Context): SupportChat = MultipleSupportChat(
            DashlySupportChat(context, CARROT_API_URL),
            DashlySupportChat(context, DASHLY_API_URL),
            IntercomSupportChat(context.applicationContext as Application)
        )

        /** The "new" marks (menu counters, list badges) kept in core's tables. */
        @Singleton
        @Provides
        fun provideIsNewEntityRepository(dao: CoreDaoProvider): IsNewEntityRepository =
            IsNewEntityRepository(EventCountProvider(dao), ProcessEventsProvider(dao))

        @Singleton
        @Provides
        fun provideElberexTimeHandler(context: Context): ElberexTimeHandler = ElberexTimeHandler(context)

        @Singleton
        @Provides
        fun provideTimeHandler(handler: ElberexTimeHandler): TimeHandler = handler
    }

    private companion object {
        const val CARROT_API_URL = "https://api.carrotquest.io/"
        const val DASHLY_API_URL = "https://api.dashly.app/"
    }
}
