/*
 * Drives an employee profile screen opened from a team list. getWidgets loads the saved filter and
 * the profile tabs off the main thread. It then pushes rating or materials figures, progress and
 * data widgets, name, avatar, favorite, filter and last-active state to the view. refresh reloads
 * only while connected, and UpdateUserInfo events from the team bus, listened to between showed
 * and destroy, trigger it too. Clicks are forwarded to callbacks in the screen arguments or to the
 * router. A favorite tap updates the view first and reverts it if the request throws.
 */
package com.elberex.myteam.screens.employee_details

import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Category
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ResultType
import com.elberex.core.data.Reward
import com.elberex.core.data.user.Chief
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.MyTeamEventBus
import com.elberex.core.events.UpdateUserInfo
import com.elberex.core.providers.filter.FilterController
import com.elberex.core.providers.filter.components.DeadlineStatusComponentFilter
import com.elberex.core.providers.filter.components.RequiredComponentFilter
import com.elberex.core.screens.filter.FilterResultArguments
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.screens.support_chooser.PhoneCallAppLauncher
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.analytics.MyTeamAnalyticService
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.toBoolean
import com.elberex.core.view.results_widget.ProfileRatingWidgetDataItem
import com.elberex.core.view.results_widget.ProfileResultsWidgetDataItem
import com.elberex.core.view.results_widget.ProfileWidgetData
import com.elberex.core.view.results_widget.ResultData
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.MyTeamFilterConstants
import com.elberex.myteam.data.models.ParentId
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainAndroidView
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.ResultScreenArguments
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Only the network provider and team bus are kept as fields; the other dependencies go straight to
 * the base presenter.
 */
class EmployeeDetailsPresenter @Inject constructor(
    private val networkStateProvider: NetworkStateProvider,
    private val teamEventBus: MyTeamEventBus,
    eventBus: AppEventBus,
    moduleAvailabilityProvider: ModuleAvailabilityProvider,
    moduleDescriptionProvider: ModuleDescriptionProvider,
    tracker: AnalyticManager,
    userStorage: UserStorage,
    phoneCallAppLauncher: PhoneCallAppLauncher,
    emailAppLauncher: EmailAppLauncher
) : BaseProfileMainPresenter<MyTeamAndroidRouter, MyTeamMainInteractor, EmployeeDetailsArgument, EmployeeDetailsPresenter, EmployeeDetailsView>(
    moduleAvailabilityProvider, moduleDescriptionProvider, tracker, userStorage, eventBus,
    phoneCallAppLauncher, emailAppLauncher
), CoroutineScope, AppEventListener {

    /**
     * One Job for the presenter's life: launched coroutines share it as their parent, and destroy
     * cancels them; work runs on the main dispatcher unless moved with withContext.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + Job()

    /**
     * Both are filled by getWidgets, and onFavoriteClick does nothing while either is null, so
     * favorites cannot be toggled before a load that carried a Chief.
     */
    private var employeeProfile: ProfileWidgetData? = null
    private var employeeManager: Chief? = null
    /**
     * Seeded from the loaded profile and flipped by onFavoriteClick before its request is sent.
     */
    internal var isFavorite = false

    /**
     * Set by onFilterClick once the filter screen is opened.
     */
    internal var isFilterChanged = false
    /**
     * Filters over the team content types; its arguments are replaced on every getWidgets from the
     * saved filter, and the same instance is handed to the filter screen.
     */
    internal val filterController = FilterController<ComponentData>().apply {
        addFilter(RequiredComponentFilter(MyTeamFilterConstants.myTeamContentTypes))
        addFilter(DeadlineStatusComponentFilter(MyTeamFilterConstants.myTeamContentTypes))
    }

    /**
     * Lazy, so the user storage is read only on first use, such as a refresh without a parentId or
     * the favorite-bar check.
     */
    internal val currentUser: User by lazy { userStorage.getUser() }
    override fun isCurrentUser(): Boolean = false

    /**
     * Resolved from the application's assembly when the presenter is created.
     */
    private val analyticService: MyTeamAnalyticService =
        BaseApp.getApplication().assembly.getInstance(MyTeamAnalyticService::class.java)

    override fun showed() {
        super.showed()
        teamEventBus.addListener(this)
    }

    override fun destroy() {
        super.destroy()
        teamEventBus.removeListener(this)
        // Cancelling the scope's Job stops a running load; the favorite request is launched with
        // NonCancellable as parent and keeps running.
        cancel()
    }

    override fun getWidgets(id: Int, parentId: ParentId) {
        launch {
            try {
                // Both loads run on IO; any exception from either one skips the view updates and
                // goes to the catch block.
                val filterDto = withContext(Dispatchers.IO) { loadUserFilter() }
                filterController.setArguments(interactor.getFilterOptions(filterDto?.value))
                val tabs = withContext(Dispatchers.IO) { interactor.getWidgets(id, parentId) }

                view.hideEmptyView()
                // The catch block hides the fab again.
                if (interactor.isAchievementsEnabled()) view.showFab()

                employeeProfile = tabs.profile
                isFavorite = employeeProfile?.isFavorite?.let { toBoolean(it) } ?: false
                // The profile item is read as a Pair of widget item and manager; any other shape
                // leaves widgetData null (empty rating), and employeeManager keeps its earlier
                // value unless second is a Chief.
                val profileWidgetData = tabs.profile.item as? Pair<*, *>
                val widgetData = profileWidgetData?.first
                (profileWidgetData?.second as? Chief)?.let {
                    employeeManager = it
                }

                when (widgetData) {
                    is ProfileRatingWidgetDataItem -> view.showRating(
                        tabs.profile.id,
                        widgetData.place,
                        widgetData.points
                    )
                    is ProfileResultsWidgetDataItem -> (view as BaseProfileMainAndroidView<*, *, *, *, *>).showMaterials(
                        widgetData.percent, widgetData.count
                    )
                    else -> view.showEmptyRating()
                }
                view.showProgress(tabs.progressWidgets)
                view.showProfileData(tabs.dataWidgets)
                view.setUserName(tabs.profile.name, tabs.profile.lastName)
                view.setUserAvatar(tabs.profile.avatar)
                if (toBoolean(tabs.profile.isFavorite)) {
                    view.setIsFavoriteActive()
                } else {
                    view.setIsFavoriteInactive()
                }
                // The favorite bar shows only when the screen was opened under the current user's
                // own Manager id, e.g. Manager(42) with current user 42.
                when (val pId = arguments.parentId) {
                    is ParentId.Manager -> if (pId.id == currentUser.id) view.showFavoriteBar() else view.hideFavoriteBar()
                    else -> view.hideFavoriteBar()
                }
                // The filter icon looks normal for a default saved filter and active otherwise.
                if (toBoolean(filterDto?.isDefault)) {
                    view.setFilterNormal()
                } else {
                    view.setFilterActive()
                }

                // A lastActive of zero or less hides the label instead of showing a time.
                if (tabs.profile.lastActive > 0) {
                    view.setLastActive(tabs.profile.lastActive)
                } else {
                    view.hideLastActive()
                }
            } catch (t: Throwable) {
                // A load cancelled with the screen touches no view.
                if (t is CancellationException) throw t
                view.hideFab()
                view.showEmptyView()
            }
            // Reached after success and after an ordinary failure; a cancellation is rethrown
            // above and never gets here.
            view.hidePlaceholder()
            view.hideRefreshing()
        }
    }

    override fun refresh() {
        // Offline, no load starts; the refresh indicator and fab are hidden and an error is shown.
        if (networkStateProvider.isConnected()) {
            arguments?.let {
                // Without a parentId the load runs under the current user as manager; with null
                // arguments nothing happens.
                getWidgets(it.userId, it.parentId ?: ParentId.Manager(currentUser.id))
            }
        } else {
            view.hideRefreshing()
            view.showConnectionError()
            view.hideFab()
        }
    }

    fun onFabClick() {
        router.startFabsScreen(arguments.userId, arguments.parentId)
    }

    /**
     * Only UpdateUserInfo reloads, and refresh still checks connectivity first.
     */
    override fun onEvent(event: AppEvent?) {
        if (event is UpdateUserInfo) {
            refresh()
        }
    }

    override fun onRewardsClick() {
        // A null category asks for the full reward list.
        arguments.onRewardListClick.invoke(null)
    }

    override fun onSingleRewardClick(reward: Reward) {
        arguments.onRewardClick.invoke(reward)
    }

    override fun onCategoryClick(category: Category) {
        arguments.onRewardListClick.invoke(category)
    }

    /**
     * Only the "badge" and "results" types act; any other type is ignored.
     */
    override fun onWidgetClick(type: String, id: Int?, arg: Any?, callback: ((Any?) -> Unit)?) {
        when (type) {
            "badge" -> {
                // A Category opens the reward list for it, a Reward opens its details in the view,
                // and anything else opens the full list.
                when (arg) {
                    is Category -> arguments.onRewardListClick.invoke(arg)
                    is Reward -> view.showRewardDetails(arg)
                    else -> arguments.onRewardListClick.invoke(null)
                }
            }
            "results" -> {
                // Connectivity here comes from the interactor, not from networkStateProvider.
                if (interactor.isOnline()) {
                    if (arg != null) {
                        // A non-null arg must be ResultData; anything else throws
                        // ClassCastException.
                        arg as ResultData
                        // Without a parentId no materials screen opens. The type strings map so
                        // that learning_items, learning_program and learning_materials all give
                        // LearningItems, and unknown strings give None.
                        arguments.parentId?.let {
                            router.startEmployeeMaterialsScreen(
                                arguments.userId,
                                when (arg.type) {
                                    "learning_items" -> ResultType.LearningItems
                                    "events" -> ResultType.Events
                                    "interviews" -> ResultType.Survey
                                    "learning_program" -> ResultType.LearningItems
                                    "tests" -> ResultType.Test
                                    "learning_materials" -> ResultType.LearningItems
                                    else -> ResultType.None
                                },
                                arg.moduleId,
                                it
                            )
                        }
                    } else {
                        // With no result item, the materials screen opens unfiltered: type None
                        // and no module.
                        arguments.parentId?.let {
                            router.startEmployeeMaterialsScreen(
                                arguments.userId,
                                ResultType.None,
                                null,
                                it
                            )
                        }
                    }
                } else {
                    view.showConnectionError()
                }
            }
        }
    }

    fun showRewardDetails(reward: Reward) {
        // Same forwarding as onSingleRewardClick.
        arguments.onRewardClick.invoke(reward)
    }

    fun onFavoriteClick() {
        // Before a load has set both values, the tap is silently ignored.
        val profile = employeeProfile ?: return
        val manager = employeeManager ?: return
        // Flipping first lets the view react at once; e.g. true becomes false, shows the removed
        // message, and sends no analytics, since only additions are tracked.
        isFavorite = !isFavorite
        if (isFavorite) {
            view.showFavoriteAddedMessage()
            view.setIsFavoriteActive()
            analyticService.sendAddEmployeeToFavoriteEvent()
        } else {
            view.showFavoriteRemovedMessage()
            view.setIsFavoriteInactive()
        }
        // The change is sent with the already toggled value, also when the screen closes
        // meanwhile; a failed request switches the flag and the view back.
        launch(NonCancellable) {
            try {
                withContext(Dispatchers.IO) {
                    // Missing manager email or name go as empty strings; the flag is true only
                    // when the parent is the current user as Manager.
                    interactor.setIsFavorite(
                        profile.id,
                        profile.name,
                        Image(profile.avatar),
                        manager.email ?: "",
                        manager.name ?: "",
                        arguments.parentId is ParentId.Manager && currentUser.id == (arguments.parentId as ParentId.Manager).id,
                        isFavorite
                    )
                }
            } catch (t: Throwable) {
                // Flips back whatever the flag holds now; the dispatcher stays Main, so the view
                // call runs on the main thread.
                isFavorite = !isFavorite
                if (isFavorite) view.setIsFavoriteActive() else view.setIsFavoriteInactive()
            }
        }
    }

    override fun onGroupClick(parentId: Int?) {
        if (parentId != null)
            // The group path comes from the interactor; a null parentId shows nothing.
            view.showOnGroupClickDialog(interactor.getGroupPath(parentId))
    }

    fun onFilterClick() {
        router.startFilterScreen(filterController)
        // The flag is set right after the filter screen is started, whether or not the filter is
        // then changed.
        isFilterChanged = true
    }

    override fun setResultArguments(arguments: ResultScreenArguments?) {
        super.setResultArguments(arguments)

        // The base class takes the arguments first; only a filter result sends the analytics
        // event.
        if (arguments is FilterResultArguments) {
            analyticService.sendFilterEmployeeMaterialsChanged()
        }
    }
}
