/*
 * Supplies the dependency container with objects tied to one Activity: its context under the
 * @ActivityContext qualifier, string providers for many feature modules, a time handler exposed
 * under two types, test settings and a notification permission provider. Each method is marked
 * @Provides and @Overrides, and every one except the context provider is also @Singleton, so the
 * container reuses the first instance it builds. Each such instance keeps a reference to the
 * activity passed in.
 */
package com.elberex.providers

import android.app.Activity
import android.content.Context
import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.authorization.AuthStringProivder
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.complain.resources.ComplainStringProvider
import com.elberex.core.annotations.ActivityContext
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.providers.NotificationPermissionProvider
import com.elberex.core.providers.StringProvider
import com.elberex.core.screens.comments.MessagesStringProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.utils.CoreStringProvider
import com.elberex.core.view.password_rules.PasswordRulesStringKeysProvider
import com.elberex.discover.DiscoverStringProvider
import com.elberex.feather.Overrides
import com.elberex.feather.Provides
import com.elberex.gift_store.GiftStoreStringProvider
import com.elberex.info.services.InfoStringProvider
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.learningprograms.services.ProgramMaterialTestSettingsProvider
import com.elberex.myteam.screens.employee_details.profile.ProfileStringsProvider
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.results.ResultsStringProvider
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.tasks.providers.TasksStringProvider
import javax.inject.Singleton

/**
 * activity is the only state; each provider reads it directly, except the TimeHandler overload,
 * which returns the ElberexTimeHandler built from it.
 */
class ActivityDependencies(private val activity: Activity) : DependencyContainer {

    @Overrides
    @Provides
    @ActivityContext
    fun provideActivityContext(): Context{
        return activity
    }

    /**
     * Each string provider below receives the activity as its context rather than the application.
     */
    @Overrides
    @Provides
    @Singleton
    fun provideProfileStrings(): ProfileStringsProvider {
        return ProfileStringsProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun provideTaskStrings(): TasksStringProvider {
        return TasksStringProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun provideProgramStrings(): LearningProgramStringProvider {
        return LearningProgramStringProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    internal fun provideDiscoverStrings(): DiscoverStringProvider {
        return DiscoverStringProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun provideCoreStrings(): CoreStringProvider {
        return CoreStringProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun provideAttestation(): AttestationStringResourceProvider {
        return AttestationStringResourceProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun provideMyTeamStrings(): MyTeamStringProvider {
        return MyTeamStringProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    internal fun provideInfoStrings(): InfoStringProvider {
        return InfoStringProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun providePassRulesStrings(): PasswordRulesStringKeysProvider {
        return PasswordRulesStringKeysProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun provideCommonStrings(): CommonResourcesStringProvider {
        return CommonResourcesStringProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun provideAuthStrings(): AuthorizationStringProvider{
        return AuthorizationStringProvider(activity)
    }

    /**
     * Binds AuthStringProivder, a different return type from AuthorizationStringProvider above, so
     * the two bindings do not clash.
     */
    @Overrides
    @Provides
    @Singleton
    fun provideAuthStrings2(): AuthStringProivder {
        return AuthStringProivder(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun provideMessagesStrings(): MessagesStringProvider {
        return MessagesStringProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun provideJustStrings(): StringProvider {
        return StringProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun provideGiftStoreStrings(): GiftStoreStringProvider {
        return GiftStoreStringProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun provideResultStrings(): ResultsStringProvider {
        return ResultsStringProvider(activity)
    }

    /**
     * Exposes the ElberexTimeHandler as the TimeHandler interface, so both types share the single
     * instance made below.
     */
    @Overrides
    @Provides
    @Singleton
    fun provideTimeHandler(timeHandler: ElberexTimeHandler): TimeHandler {
        return timeHandler
    }

    /**
     * Builds the single ElberexTimeHandler that the TimeHandler overload receives; both methods
     * share a name, but the container tells them apart by their return types.
     */
    @Overrides
    @Provides
    @Singleton
    fun provideTimeHandler(): ElberexTimeHandler {
        return ElberexTimeHandler(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun provideProgramTestSettingsHandler(): ProgramMaterialTestSettingsProvider{
        return ProgramMaterialTestSettingsProvider(activity)
    }

    @Overrides
    @Provides
    @Singleton
    fun provideComplainStringProvider(): ComplainStringProvider {
        return ComplainStringProvider(activity)
    }

    /**
     * Unlike the other providers, this one also reaches into the application-wide assembly,
     * fetching KeyValueStore when it runs, so that assembly must already be able to supply one.
     */
    @Overrides
    @Provides
    @Singleton
    fun notificationPermissionProvider(): NotificationPermissionProvider{
        return NotificationPermissionProvider(activity, BaseApp.application.assembly.getInstance(KeyValueStore::class.java))
    }
}
