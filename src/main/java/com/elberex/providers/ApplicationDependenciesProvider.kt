/*
 * Builds the application-wide dependency container: get returns an anonymous DependencyContainer
 * whose @Provides methods, some scoped @Singleton, supply interfaces, configuration flags and
 * platform objects derived from the captured Context. Several providers only bind an injected
 * implementation to its interface, so the injector constructs the implementation and the method
 * just narrows its type. Flags read from resources are offered twice under one qualifier, once as
 * nullable Boolean and once as non-null Boolean. A few providers reach into
 * BaseApp.getApplication().assembly when they run, so the requested types must already be
 * resolvable there.
 */
package com.elberex.providers

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.ixvator.support.chat_api.SupportChat
import com.elberex.ElberexModuleNavigation
import com.elberex.R
import com.elberex.authorization.services.UpdateRule
import com.elberex.authorization.services.UpdateRuleProvider
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.conference.VideoConferenceImplementationProvider
import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.annotations.SingleModuleContainer
import com.elberex.core.app.BaseApp
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.di.InterceptorProvider
import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.di.WebUrlRegExpDeeplinkProvider
import com.elberex.core.di.annotations.AppVersion
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.di.annotations.IsAppFromMarket
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.di.annotations.IsUnitedBuild
import com.elberex.core.di.annotations.NetworkProviders
import com.elberex.core.di.annotations.TestStrictMode
import com.elberex.core.events.AppEventBus
import com.elberex.core.module.ModuleNavigation
import com.elberex.core.module.RouterFactory
import com.elberex.core.module.SupportModuleFactory
import com.elberex.core.screens.profile.ProfileModuleLauncher
import com.elberex.core.screens.support_chooser.MessagesModuleLauncher
import com.elberex.core.services.ElberexApiService
import com.elberex.core.services.FullSyncService
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.NetworkStateManager
import com.elberex.core.services.ServiceMessageHandler
import com.elberex.core.services.WebViewAssetLoaderProvider
import com.elberex.core.services.account_manager.AndroidElberexAccountManager
import com.elberex.core.services.account_manager.ElberexAccountManager
import com.elberex.core.services.auth.AuthInteractor
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.auth.ElberexAuthenticator
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.links.AndroidUrlHandler
import com.elberex.core.services.links.LinkHandler
import com.elberex.core.services.links.UrlHandler
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.network.retrofit.BaseNetworkFactory
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.core.usecase.DeleteUpdateApkUseCase
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.view.ToolbarControllerWithDrawable
import com.elberex.downloadable.DownloadServiceBinder
import com.elberex.feather.Provides
import com.elberex.message_chat.deeplinks.MessagesFormatter
import com.elberex.message_chat.deeplinks.MessagesFormatterArguments
import com.elberex.message_chat.deeplinks.WebUrlConsts
import com.elberex.modules.ElberexLegacyModuleFactory
import com.elberex.modules.ElberexRouterFactory
import com.elberex.modules.ModuleManager
import com.elberex.router.Router
import com.elberex.screens.Screen
import com.elberex.screens.android.app.activity.BaseModuleActivity
import com.elberex.screens.android.di.AppContext
import com.elberex.screens.android.view.ToolbarController
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.services.DownloadServiceProvider
import com.elberex.services.ElberexDeeplinkHandler
import com.elberex.services.ElberexService
import com.elberex.services.FullSynchronizationService
import com.elberex.services.ModuleAvailabilityProviderImpl
import com.elberex.services.ModuleDescriptionProviderImpl
import com.elberex.services.ServiceMessageHandlerImpl
import com.elberex.view.SingleModuleActivity
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import javax.inject.Singleton

import okhttp3.Authenticator
import okhttp3.OkHttpClient

/**
 * Holds the Context that the providers below read resources from or pass on.
 */
class ApplicationDependenciesProvider(val context: Context) {

    /**
     * Each call builds a new container object around the same Context.
     */
    fun get(): DependencyContainer = object : DependencyContainer {

        @Singleton
        @Provides
        fun provideWebUrl() = WebUrlDeeplinkProvider()

        @Singleton
        @Provides
        fun provideWebRegExp() = WebUrlRegExpDeeplinkProvider()

        // Supplies ElberexLegacyModuleFactory wherever a SupportModuleFactory is requested.
        @Singleton
        @Provides
        fun provideModuleIdConverter(): SupportModuleFactory {
            return ElberexLegacyModuleFactory()
        }

        @Singleton
        @Provides
        fun factory(): RouterFactory {
            return ElberexRouterFactory()
        }

        // Not scoped as a singleton, so each injection point gets its own Router instance.
        @Provides
        fun provideRouter(): Router<Screen<*, *, *, *, *>> {
            return Router<Screen<*, *, *, *, *>>()
        }

        @Singleton
        @Provides
        fun provideToolbarController(): ToolbarController {
            return ToolbarControllerWithDrawable()
        }

        @Singleton
        @Provides
        fun provideContext(): Context = context

        // The injector builds FullSynchronizationService with its own dependencies; this method
        // only exposes it as FullSyncService.
        @Singleton
        @Provides
        fun fullSyncService(impl: FullSynchronizationService): FullSyncService = impl

        // Built from the constructor Context, not the @AppContext one that provideLinkHandler asks
        // for.
        @Singleton
        @Provides
        fun provideReceiver(): NetworkStateProvider = NetworkStateManager(context)

        @Provides
        @NetworkProviders
        fun providesInterceptors(): InterceptorProvider {

            // The lambda returns a new, empty mutable list on each call, so no extra interceptors
            // are contributed under @NetworkProviders.
            return InterceptorProvider {
                mutableListOf()
            }
        }

        @Singleton
        @Provides
        @BaseUrl
        fun provideBaseUrl(): String = context.getString(R.string.url) + "/v" + context.getString(R.string.service_version) + "/"

        @Singleton
        @Provides
        @AppVersion
        fun provideVersionName(@IsUnitedBuild isUnitedBuild: Boolean): String {
            // Gives 12.7.0u when the united-build flag is true and 12.7.0 otherwise.
            return "12.7.0" + if (isUnitedBuild) "u" else ""
        }

        @Singleton
        @Provides
        fun provideAuthenticator(
            authInteractor: AuthInteractor,
            authStorage: AuthStorage
        ): Authenticator {
            // OkHttp calls an Authenticator when a response asks for credentials; here that work
            // goes to ElberexAuthenticator with the auth interactor and storage.
            return ElberexAuthenticator(
                authInteractor,
                authStorage
            )
        }

        @Singleton
        @Provides
        fun provideCompanyIdProvider(): CompanyIdProvider = CompanyIdProvider()

        // Nullable return type is exposed as a boxed Boolean for injection points that ask for it
        @Singleton
        @Provides
        @IsTablet
        fun provideIsTablet(): Boolean? = context.resources.getBoolean(R.bool.is_tablet)

        // Non-null counterpart of the nullable provider above, reading the same resource under the
        // same qualifier.
        @Singleton
        @Provides
        @IsTablet
        fun provideIsTabletKt(): Boolean {
            return context.resources.getBoolean(R.bool.is_tablet)
        }

        @Provides
        @IsAppFromMarket
        fun provideIsAppFromMarket(): Boolean? {
            // String.toBoolean is true only for the text true in any letter case, so any other
            // resource value, empty included, gives false; it is re-read on each injection because
            // the method is not a singleton.
            return context.getString(R.string.app_from_the_market).toBoolean()
        }

        @Provides
        @IsAppFromMarket
        fun provideIsAppFromMarketKt(): Boolean {
            // Non-null counterpart of the nullable market flag, with the same parsing.
            return context.getString(R.string.app_from_the_market).toBoolean()
        }

        @Singleton
        @Provides
        @IsUnitedBuild
        fun provideUnitedBuild(): Boolean? {
            // Parsed like the market flag; this value also feeds the suffix chosen in
            // provideVersionName.
            return context.getString(R.string.is_united_build).toBoolean()
        }

        @Singleton
        @Provides
        @IsUnitedBuild
        fun provideUnitedBuildKt(): Boolean {
            return context.getString(R.string.is_united_build).toBoolean()
        }

        @Provides
        fun provideDownloadServiceProvider(): DownloadServiceProvider {
            // A new DownloadServiceProvider wrapping the Context is created for each request.
            return DownloadServiceProvider(context)
        }

        @Provides
        fun provideDownloadBinder(): DownloadServiceBinder {
            // Resolves a DownloadServiceProvider through the application assembly at call time and
            // hands out its service property.
            return BaseApp.getApplication().assembly.getInstance<DownloadServiceProvider>().service
        }

        @Singleton
        @Provides
        fun provideAccountManager(): ElberexAccountManager = AndroidElberexAccountManager(context.getString(R.string.android_account_type))

        @Singleton
        @Provides
        fun providesUrlHandler(): UrlHandler = AndroidUrlHandler()

        // The returned provider answers SHOULD_UPDATE on every call.
        @Provides
        fun providesUpdateRule(): UpdateRuleProvider = UpdateRuleProvider { UpdateRule.SHOULD_UPDATE }

        @Provides
        @TestStrictMode
        fun providesTestStrictMode(
            configurationManager: ConfigurationManager
        ): Boolean? {
            // Read from the current configuration on every injection, since it is not a singleton.
            return configurationManager.configuration.canInterruptTest()
        }

        @Provides
        @TestStrictMode
        fun providesTestStrictModeKt(
            configurationManager: ConfigurationManager
        ): Boolean {
            return configurationManager.configuration.canInterruptTest()
        }

        @Provides
        fun moduleAvailableManager(
            impl: ModuleAvailabilityProviderImpl
        ): ModuleAvailabilityProvider = impl

        @Provides
        fun moduleDescriptionProvider(
            impl: ModuleDescriptionProviderImpl
        ): ModuleDescriptionProvider = impl

        @Provides
        fun providesModuleNavigation(
            moduleManager: ModuleManager
        ): ModuleNavigation {
            // Wraps the injected ModuleManager in a new ElberexModuleNavigation per request.
            return ElberexModuleNavigation(moduleManager)
        }

        @Provides
        @Singleton
        fun provideLinkHandler(
            @AppContext context: Context
        ): LinkHandler = LinkHandler { url ->
            if (url.startsWith("file")) {
                // URLs beginning with file are reported as not handled and nothing is launched.
                return@LinkHandler false
            }
            val intent: Intent = Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(url))
            // NEW_TASK is needed to start an activity from a non-activity Context; TASK_ON_HOME
            // sends the user back to the home screen when that task finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME or Intent.FLAG_ACTIVITY_NEW_TASK)
            // A missing handler app is caught and logged, and the link is reported as not
            // handled.
            try {
                context.startActivity(intent)
            } catch (exception: Exception) {
                exception.printStackTrace()
                return@LinkHandler false
            }
            // Reached only when startActivity returned without throwing.
            return@LinkHandler true
        }

        @Provides
        @Singleton
        fun provideLink(): DeepLinkHandler = ElberexDeeplinkHandler()

        @Provides
        @Singleton
        fun elberexApiService(impl: ElberexService): ElberexApiService {
            return impl
        }

        @Provides
        @Singleton
        fun provideMessagesModuleLauncher(): MessagesModuleLauncher = MessagesModuleLauncher {
            // Looks up the messages support module each time the launcher runs; if that
            // configuration or its id is null nothing happens, otherwise ModuleManager is
            // forwarded the formatted link opening the CONTACTS tab of that module.
            BaseApp.getApplication()
                .assembly.getInstance<ConfigurationManager>()
                .getSupportModuleConfiguration("messages")
                ?.id
                ?.let { module ->
                    BaseApp.getApplication().assembly.getInstance<ModuleManager>().forward(
                        MessagesFormatter().format(
                            MessagesFormatterArguments(
                                module,
                                WebUrlConsts.Tab.CONTACTS
                            )
                        ))
                }
        }

        @Provides
        @Singleton
        fun profileModuleLauncher(): ProfileModuleLauncher = ProfileModuleLauncherImpl()

        @Singleton
        @Provides
        fun provideVideoConference(): VideoConferenceProvider = VideoConferenceImplementationProvider()

        @Provides
        @Singleton
        fun provideGson(
        ): Gson {
            // Maps Kotlin field names to snake_case JSON keys, so a field userName is read and
            // written as user_name.
            return GsonBuilder()
                .setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create()
        }

        @Provides
        @Singleton
        @SingleModuleContainer
        fun provideSingleModuleActivity(): Class<out BaseModuleActivity> = SingleModuleActivity::class.java


        @Provides
        @Singleton
        fun provideServiceMessageHandler(): ServiceMessageHandler = ServiceMessageHandlerImpl(
            BaseApp.getApplication()
                .assembly.getInstance<NotificationRepository>(),
            BaseApp.getApplication()
                .assembly.getInstance<SupportChat>()
        )

        @Provides
        fun provideAssetLoader() = WebViewAssetLoaderProvider(context)

        @Provides
        fun provideGetDeleteUpdateApkUseCase() = DeleteUpdateApkUseCase(context.externalCacheDir)

        // Creates its own Gson with the same snake_case naming as provideGson; the cast makes
        // NetworkApiFactory the inferred return type, and a new factory is built per request.
        @Provides
        fun baseNetworkFactory(
            @BaseUrl baseUrl: String,
            okHttpClient: OkHttpClient,
            eventBus: AppEventBus
        ) = BaseNetworkFactory(
            baseUrl,
            GsonBuilder()
                .setFieldNamingStrategy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create(),
            okHttpClient,
            eventBus
        ) as NetworkApiFactory

    }
}
