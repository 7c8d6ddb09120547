/*
 * Builds every feature API the app exposes through the dependency container, each from its feature
 * holder's get call with the dependencies that feature needs. Features that need nothing share one
 * empty dependencies object. Auth, my team, programs and dashboard get anonymous adapters that
 * forward each request to another feature's provider method in this class. Those adapters call the
 * provider methods only when a feature asks for a dependency, so nothing is resolved when this
 * class is constructed and field order does not matter. The provider methods keep no instance
 * themselves; every call goes back to the holder.
 */
package com.elberex.providers

import com.ixvator.orgstructure.OrgStructureFeatureHolder
import com.ixvator.orgstructure_api.OrgStructureFeatureApi
import com.elberex.auth_api.AuthFeatureApi
import com.elberex.authorization.AuthFeatureDependencies
import com.elberex.authorization.AuthFeatureHolder
import com.elberex.common.features.configuration.configuration.ConfigurationFeatureHolder
import com.elberex.common.features.configuration.configuration_api.ConfigurationFeatureApi
import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.common.features.configuration.configuration_api.usecase.GetConfigurationUseCase
import com.elberex.complain.ComplainFeatureHolder
import com.elberex.complain_api.ComplainFeatureApi
import com.elberex.complain_api.NotificationFeatureApi
import com.elberex.complain_api.data.ComplainRepository
import com.elberex.deeplink.DeeplinkFeatureHolder
import com.elberex.deeplink_api.DeeplinkFeatureApi
import com.elberex.deeplink_api.usecase.GetCompanyIdUseCase
import com.elberex.events.EventsFeatureApi
import com.elberex.events.EventsFeatureHolder
import com.elberex.feather.Provides
import com.elberex.feature_api.FeatureDependencies
import com.elberex.info.InfoFeatureApi
import com.elberex.info.InfoFeatureHolder
import com.elberex.learningprograms.ProgramsFeatureApi
import com.elberex.learningprograms.ProgramsFeatureDependencies
import com.elberex.learningprograms.ProgramsFeatureHolder
import com.elberex.message_chat.MessagesFeatureApi
import com.elberex.message_chat.MessagesFeatureHolder
import com.elberex.myteam.MyTeamFeatureDependencies
import com.elberex.myteam.MyTeamFeatureHolder
import com.elberex.myteam_api.MyTeamFeatureApi
import com.elberex.notification.NotificationFeatureHolder
import com.elberex.profile.DashboardDependencies
import com.elberex.profile.DashboardFeatureApi
import com.elberex.profile.DashboardFeatureHolder
import com.elberex.rating.RatingFeatureApi
import com.elberex.rating.RatingFeatureHolder
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.tasks.TaskFeatureHolder
import com.elberex.tasks_api.TaskFeatureApi
import com.elberex.update.UpdateFeatureHolder
import com.elberex.update_api.UpdateFeatureApi
import com.elberex.user.UserFeatureHolder
import com.elberex.user_api.UserFeatureApi
import com.elberex.user_api.data.UserRepository
import com.elberex.user_api.usecase.GetUserUseCase

class FeatureModules : DependencyContainer {

    /**
     * Empty implementation passed to every holder whose feature takes no outside dependencies; one
     * instance serves all of them.
     */
    private val noFeatureDependencies = object : FeatureDependencies {}
    /**
     * Auth reaches the update, deeplink, configuration and user features through this adapter.
     * Each override resolves its feature on every call, so it gets whatever the holder hands out
     * at that moment. getUserStorage is answered with the user repository.
     */
    private val authDependencies = object : AuthFeatureDependencies {
        override fun updateApiService() = updateFeature().updateApiService()

        override fun getChangeCompanyDialog() = deeplinkFeature().getChangeCompanyDialog()
        override fun getCompanyIdUseCase(): GetCompanyIdUseCase = deeplinkFeature().getCompanyIdUseCase()
        override fun getConfigurationUseCase(): GetConfigurationUseCase = configurationFeature().getConfigurationUseCase()
        override fun getConfigurationRepository(): ConfigurationRepository = configurationFeature().getConfigurationRepository()
        override fun getDomainRepository(): DomainRepository = configurationFeature().getDomainRepository()
        override fun getUserStorage(): UserRepository = userFeature().getUserRepository()
    }
    /**
     * My team needs only the user use case, which is taken from the user feature on demand.
     */
    private val myTeamDependencies = object : MyTeamFeatureDependencies {
        override fun getUserUseCase(): GetUserUseCase = userFeature().getUserUseCase()
    }
    /**
     * Programs draw on four other features: update, user, configuration (for both the
     * configuration and support repositories) and complain.
     */
    private val programDependencies = object : ProgramsFeatureDependencies {
        override fun updateApiService() = updateFeature().updateApiService()
        override fun userRepository(): UserRepository = userFeature().getUserRepository()
        override fun configurationRepository(): ConfigurationRepository = configurationFeature().getConfigurationRepository()
        override fun complainRepository(): ComplainRepository = complainFeature().getComplainRepository()
        override fun supportRepository(): SupportRepository = configurationFeature().getSupportRepository()
    }
    private val notificationDependencies = NotificationDependencies()
    /**
     * This is a getter rather than a stored value, so each read of userRepository calls
     * userFeature() again instead of keeping the first result.
     */
    private val dashboardDependencies = object : DashboardDependencies {
        override val userRepository: UserRepository
            get() = userFeature().getUserRepository()
    }

    /**
     * Every provider below has the same shape: it passes the matching dependencies object to the
     * holder's get and returns the API, and nothing is stored in this class.
     */
    @Provides
    fun deeplinkFeature(): DeeplinkFeatureApi = DeeplinkFeatureHolder.get(noFeatureDependencies)

    @Provides
    fun updateFeature(): UpdateFeatureApi = UpdateFeatureHolder.get(noFeatureDependencies)

    /**
     * Resolving auth does not touch its dependency features yet; they are reached only through
     * authDependencies when auth calls them.
     */
    @Provides
    fun authFeature(): AuthFeatureApi = AuthFeatureHolder.get(authDependencies)

    @Provides
    fun userFeature(): UserFeatureApi = UserFeatureHolder.get(noFeatureDependencies)

    @Provides
    fun configurationFeature(): ConfigurationFeatureApi = ConfigurationFeatureHolder.get(noFeatureDependencies)

    @Provides
    fun messagesFeature(): MessagesFeatureApi = MessagesFeatureHolder.get(noFeatureDependencies)

    @Provides
    fun myTeamFeature(): MyTeamFeatureApi = MyTeamFeatureHolder.get(myTeamDependencies)

    @Provides
    fun complainFeature(): ComplainFeatureApi = ComplainFeatureHolder.get(noFeatureDependencies)

    @Provides
    fun taskFeature(): TaskFeatureApi = TaskFeatureHolder.get(noFeatureDependencies)

    /**
     * Programs gets the adapter above, so calling this may later pull in the update, user,
     * configuration and complain features.
     */
    @Provides
    fun programsFeature(): ProgramsFeatureApi = ProgramsFeatureHolder.get(programDependencies)

    /**
     * Notification is the only feature given a separately defined dependencies class rather than
     * the empty object or an anonymous one.
     */
    @Provides
    fun notificationFeature(): NotificationFeatureApi = NotificationFeatureHolder.get(notificationDependencies)

    @Provides
    fun dashboardFeature(): DashboardFeatureApi = DashboardFeatureHolder.get(dashboardDependencies)

    @Provides
    fun infoFeature(): InfoFeatureApi = InfoFeatureHolder.get(noFeatureDependencies)

    @Provides
    fun eventsFeature(): EventsFeatureApi = EventsFeatureHolder.get(noFeatureDependencies)

    @Provides
    fun ratingsFeature(): RatingFeatureApi = RatingFeatureHolder.get(noFeatureDependencies)

    /**
     * Like most providers here, org structure takes the shared empty dependencies.
     */
    @Provides
    fun orgStructureFeature(): OrgStructureFeatureApi = OrgStructureFeatureHolder.get(noFeatureDependencies)
}
