package com.elberex.authorization

import android.app.Application
import android.content.Context
import com.elberex.R
import com.elberex.conference.VideoConferenceImplementationProvider
import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.di.annotations.IsAppFromMarket
import com.elberex.core.new_support_services.SupportServicesCreator
import com.elberex.core.new_support_services.SupportServicesFactoryInterface
import com.elberex.core.services.analytics.PerformanceManager
import com.elberex.core.usecase.DeleteUpdateApkUseCase
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.testing.StandInApp
import com.ixvator.carrot_chat.DashlySupportChat
import com.ixvator.intercom_chat.IntercomSupportChat
import com.ixvator.support.chat_api.SupportChat
import com.ixvator.support.multichat.MultipleSupportChat
import javax.inject.Singleton

/**
 * The app-wide parts the shell's providers (DependenciesProvider, ApplicationDependenciesProvider)
 * give the splash and the sign-in help: the support chat of the three vendors (their hosts are the
 * stand-in's, never reached here as no company sets a chat), the video conference, whether the
 * app came from the store (R.string.app_from_the_market) and the performance tracking (without
 * outside trackers, as MobileServicesDependencyContainer gives it without Google services).
 */
class AuthAppBindings(private val context: Context) : DependencyContainer {

    @Provides
    @Singleton
    fun provideSupportChat(): SupportChat = MultipleSupportChat(
        DashlySupportChat(context, StandInApp.server.url + "/carrot/"),
        DashlySupportChat(context, StandInApp.server.url + "/dashly/"),
        IntercomSupportChat(context.applicationContext as Application)
    )

    @Provides
    @Singleton
    fun provideVideoConference(): VideoConferenceProvider = VideoConferenceImplementationProvider()

    @Provides
    @IsAppFromMarket
    fun provideIsAppFromMarket(): Boolean = context.getString(R.string.app_from_the_market).toBoolean()

    @Provides
    @Singleton
    fun providePerformance(): PerformanceManager = PerformanceManager(emptyList())

    @Provides
    fun provideDeleteUpdateApk(): DeleteUpdateApkUseCase = DeleteUpdateApkUseCase(context.externalCacheDir)

    /** The modules' support services (syncs): none of the other areas' modules are joined here. */
    @Provides
    @Singleton
    fun provideSupportServicesFactory(): SupportServicesFactoryInterface = object : SupportServicesFactoryInterface {
        override fun getCreator(type: String): SupportServicesCreator? = null
    }
}
