package com.elberex.providers

import android.app.Application
import android.content.Context
import com.elberex.ElberexApp
import com.elberex.ReminderManager
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.di.InterceptorProvider
import com.elberex.core.di.annotations.MainThread
import com.elberex.core.di.annotations.NetworkProviders
import com.elberex.core.di.annotations.UploadOkHttp
import com.elberex.core.events.AppEventBus
import com.elberex.core.features.is_new.data.EventCountProvider
import com.elberex.core.features.is_new.data.IsNewApi
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.features.is_new.data.ProcessEventsProvider
import com.elberex.core.new_support_services.SupportServicesFactoryInterface
import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.WebUrlConverter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.api.OkHttpService
import com.elberex.core.services.ssl.SslConfiguration
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.screens.certificates.certificate.usecase.DownloadUseCase
import com.elberex.core.screens.certificates.certificate.usecase.GetCertificateUseCase
import com.elberex.core.screens.certificates.certificate.viewmodel.CertificateViewModel
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.services.time.TimeHandler
import com.elberex.event.ServerErrorInterceptor
import com.elberex.feather.Provides
import com.elberex.objectstore.DaoProvider
import com.elberex.parser.WebUrlConverterImpl
import com.elberex.reminder.ElberexReminderListener
import com.elberex.screens.assembly.DependencyContainer
import com.ixvator.carrot_chat.DashlySupportChat
import com.ixvator.intercom_chat.IntercomSupportChat
import com.ixvator.support.chat_api.SupportChat
import com.ixvator.support.multichat.MultipleSupportChat
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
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

        /** File uploads (attachments, feed images) go through the same client as the other calls. */
        @Singleton
        @Provides
        @UploadOkHttp
        fun provideUploadOkHttpClient(client: OkHttpClient): OkHttpClient = client

        /** Where presenters observe their Rx results. */
        @Singleton
        @Provides
        @MainThread
        fun provideMainThreadScheduler(): Scheduler = AndroidSchedulers.mainThread()

        /** The same scheduler for the presenters that ask for it without the qualifier (settings, access code). */
        @Provides
        fun provideScheduler(@MainThread scheduler: Scheduler): Scheduler = scheduler

        /**
         * Before the company's configuration is first loaded (a link opened before the first
         * sign-in) no converter knows the modules: the link is kept as it is, marked to be
         * converted once they are loaded (ElberexAuthRouter.startMainScreen).
         */
        @Singleton
        @Provides
        fun provideWebUrlConverter(configurationManager: ConfigurationManager): WebUrlConverter = object : WebUrlConverter {
            private val converter = WebUrlConverterImpl()

            override fun convert(deeplink: String, state: ApplicationState): Url =
                if (configurationManager.hasConfiguration()) converter.convert(deeplink, state)
                else Url(deeplink).addQuery(ElberexApp.POST_CONVERT, true)
        }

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

        /** The "new" marks (menu counters, list badges): fetched from the server, kept in core's tables. */
        @Singleton
        @Provides
        fun provideIsNewEntityRepository(dao: CoreDaoProvider, network: NetworkApiFactory): IsNewEntityRepository =
            IsNewEntityRepository(EventCountProvider(dao), ProcessEventsProvider(dao), network.retrofit.build().create(IsNewApi::class.java))

        /** The app's own tables (certificates, blocking messages) for the classes that ask for a plain DaoProvider. */
        @Provides
        fun provideDaoProvider(dao: CoreDaoProvider): DaoProvider = dao

        /** The certificate screen's view model: the stored certificate and its download. */
        @Provides
        fun provideCertificateViewModel(certificates: CertificateProvider, network: NetworkStateProvider): CertificateViewModel =
            CertificateViewModel(GetCertificateUseCase(certificates), DownloadUseCase(network))

        @Singleton
        @Provides
        fun provideElberexTimeHandler(context: Context): ElberexTimeHandler = ElberexTimeHandler(context)

        @Singleton
        @Provides
        fun provideTimeHandler(handler: ElberexTimeHandler): TimeHandler = handler

        /**
         * The local reminders: what comes due goes to the app's reminder listener, which shows it
         * as a notification (or reloads the settings, or syncs) while the app is not in front.
         */
        @Singleton
        @Provides
        fun provideReminderManager(context: Context, notifications: NotificationRepository): ReminderManager =
            ReminderManager().also { it.listener = ElberexReminderListener(context, it, notifications) }
    }

    private companion object {
        const val CARROT_API_URL = "https://api.carrotquest.io/"
        const val DASHLY_API_URL = "https://api.dashly.app/"
    }
}
