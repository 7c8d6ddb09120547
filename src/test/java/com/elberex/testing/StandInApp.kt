package com.elberex.testing

import android.content.Context
import com.elberex.R
import com.elberex.core.app.BaseApp
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.di.annotations.AppVersion
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.di.annotations.IsUnitedBuild
import com.elberex.core.events.AppEventBus
import com.elberex.core.features.is_new.data.EventCountProvider
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.features.is_new.data.ProcessEventsProvider
import com.elberex.core.services.NetworkStateManager
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.auth.ElberexAuthenticator
import com.elberex.core.services.configuration.api.OkHttpService
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.network.retrofit.BaseNetworkFactory
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.services.ssl.SslConfiguration
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.services.time.TimeHandler
import com.elberex.feather.Provides
import com.elberex.screens.assembly.Assembly
import com.elberex.screens.assembly.DependencyContainer
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import javax.inject.Singleton
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import server.StandInServer

/**
 * The app for tests of the parts that are built before the shell: core's BaseApp with the
 * app-wide bindings the shell's providers give, pointed at the backend stand-in on loopback.
 * A test adds its area's own bindings with [extraContainers] (later containers override).
 */
open class StandInApp : BaseApp() {

    override fun onCreate() {
        if (serverStarted) server.close()
        server = StandInServer().start()
        serverStarted = true
        super.onCreate()
    }

    override fun addDependencies(assembly: Assembly) {
        super.addDependencies(assembly)
        assembly.addDependencyContainer(AppBindings(this))
        extraContainers.forEach { assembly.addDependencyContainer(it(this)) }
    }

    class AppBindings(private val context: Context) : DependencyContainer {

        @Provides
        @Singleton
        fun provideContext(): Context = context

        @Provides
        @Singleton
        @BaseUrl
        fun provideBaseUrl(): String = server.baseUrl

        @Provides
        @Singleton
        @AppVersion
        fun provideVersionName(): String = "12.7.0"

        @Provides
        @Singleton
        @IsUnitedBuild
        fun provideUnitedBuild(): Boolean = context.getString(R.string.is_united_build).toBoolean()

        @Provides
        @Singleton
        fun provideNetworkState(): NetworkStateProvider = NetworkStateManager(context)

        @Provides
        @Singleton
        fun provideSsl(): SslConfiguration = SslConfiguration()

        @Provides
        @Singleton
        fun provideAuthenticator(authInteractor: AuthInteractor, authStorage: AuthStorage): Authenticator =
            ElberexAuthenticator(authInteractor, authStorage)

        @Provides
        @Singleton
        fun provideOkHttpService(): OkHttpService = OkHttpService()

        @Provides
        @Singleton
        fun provideOkHttp(service: OkHttpService): OkHttpClient = service.client

        @Provides
        @Singleton
        fun provideGson(): Gson = GsonBuilder()
            .setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()

        @Provides
        @Singleton
        fun provideTimeHandler(): ElberexTimeHandler = ElberexTimeHandler(context)

        @Provides
        @Singleton
        fun provideTimeHandlerApi(handler: ElberexTimeHandler): TimeHandler = handler

        /** The app's analytics, without outside trackers. */
        @Provides
        @Singleton
        fun provideAnalytics(): AnalyticManager = AnalyticManager(emptyList())

        @Provides
        @Singleton
        fun provideIsNew(dao: CoreDaoProvider): IsNewEntityRepository =
            IsNewEntityRepository(EventCountProvider(dao), ProcessEventsProvider(dao))

        @Provides
        fun provideNetworkFactory(@BaseUrl baseUrl: String, okHttpClient: OkHttpClient, eventBus: AppEventBus): NetworkApiFactory =
            BaseNetworkFactory(baseUrl, provideGson(), okHttpClient, eventBus)
    }

    companion object {
        /** The backend stand-in, started anew with each app (each test), with the data files' state. */
        lateinit var server: StandInServer
        private var serverStarted = false

        /** Bindings a test adds for its area, made with the app; set before the app starts. */
        val extraContainers = mutableListOf<(Context) -> DependencyContainer>()
    }
}
