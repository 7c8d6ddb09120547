/*
 * Builds the dashboard: a vertical RecyclerView of widgets, plus a toolbar with search, messages
 * and profile actions, a pull-to-refresh gesture and a sync button. In onCreate the screen wires
 * the views, builds the DashboardAdapter and starts three lifecycle collectors on the view model
 * (widgets, toolbar state, avatar), then asks for the first data. Every tap inside a widget
 * reaches widgetClickListener as a type string, an optional item id and a payload, and most
 * branches look up a module configuration by key and navigate only when it exists. One
 * ElberexCountDownTimer is shared by the adapter and the touch handlers, and swipe-to-refresh is
 * turned off while a row scrolls sideways or an item is long-pressed. The FullSyncListener
 * callbacks show or hide the sync error view, and refresh() runs on swipe, on every resume and
 * after a finished sync.
 */
package com.elberex.profile.screens.dashboard

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.views.CounterBadge
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.data.Category
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasMaterialsComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsTrajectoryComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.LinkUseTokenComponent
import com.elberex.core.data.ModuleComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.ResultType
import com.elberex.core.data.Reward
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.ViewsComponent
import com.elberex.core.data.user.UserStorage
import com.elberex.core.lazyInject
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.loadImage
import com.elberex.core.services.FullSyncListener
import com.elberex.core.services.FullSyncService
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.haptics.HapticsService
import com.elberex.core.services.time.ElberexCountDownTimer
import com.elberex.core.toBoolean
import com.elberex.core.toInt
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.ContinueData
import com.elberex.core.view.results_widget.ResultData
import com.elberex.core.view.results_widget.RewardDataComponent
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.myteam.screens.employee_details.progress.month_focus.adapter.PairData
import com.elberex.profile.ProfileAnalyticService
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.profile.R
import com.elberex.profile.models.PayAttentionModel
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter
import com.elberex.profile.screens.dashboard.adapter.discover.DiscoverPair
import com.elberex.profile.screens.dashboard.adapter.favorites.FavoriteClickArguments
import com.elberex.profile.screens.dashboard.adapter.month_focus.MonthFocusItemHolder
import com.elberex.screens.ScreenArguments
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.launch

/**
 * Services are injected lazily, so each one is resolved on first use. Most of that use happens
 * after onCreate, in click handlers and collectors.
 */
class DashboardScreen : ElberexScreen(), FullSyncListener {
    internal val viewModel: DashboardViewModel by viewModels()
    /**
     * There are two analytics channels. tracker receives raw action-name strings through
     * sendAction, while analyticTracker exposes one named method per profile event.
     */
    private val tracker: AnalyticManager by lazyInject()
    private val configurationManager: ConfigurationManager by lazyInject()
    private val userStorage: UserStorage by lazyInject()
    private val moduleAvailabilityProvider: ModuleAvailabilityProvider by lazyInject()
    private val analyticTracker: ProfileAnalyticService by lazyInject()
    private val hapticsService: HapticsService by lazyInject()
    private val fullSyncService: FullSyncService by lazyInject()

    class Arguments(
        val moduleId: Int
    ) : ScreenArguments

    companion object {
        /**
         * This value is matched as the click type in onWidgetClick. clickOnFavorite also compares
         * arg.clickOn with the literal "favorites", which is the same text.
         */
        const val CLICK_FAVORITES = "favorites"
    }

    // favorite materials of these types can be opened only online
    private val onlineFavoriteWidgetModules = arrayListOf(
        "shop_product",
        "task",
        "discover",
        "team"
    )

    /**
     * Holds a copy of the widget list from the latest widgetsFlow emission. It is cleared and
     * refilled on each emission and then handed to adapter.setData. The unavailable-badge branch
     * of onWidgetClick searches it to clear a badge's IsNewComponent.
     */
    private val widgets = mutableListOf<Widget>()

    /**
     * This is the one entry point for all widget taps. The type string chooses a branch, and an
     * itemId of null usually means the widget's title or header was tapped rather than one item.
     * arg carries a payload specific to the branch, which is cast to the expected class. callback
     * is forwarded only to the favorites and badge handlers.
     */
    private val widgetClickListener = object : DashboardAdapter.WidgetClickListener {
        override fun onWidgetClick(
            type: String,
            itemId: Int?,
            arg: Any?,
            callback: ((Any) -> Unit)?
        ) {
            // This when has no else branch, so a type string not listed here is ignored without
            // any analytics event.
            when (type) {
                // The checks run in order. A FavoriteClickArguments payload wins even when itemId
                // is set. Next, a null itemId opens the favorites list. Any other case opens the
                // single favorite material described by a ComponentData payload.
                CLICK_FAVORITES -> {
                    when {
                        arg is FavoriteClickArguments -> {
                            // Haptic feedback is triggered on the root view before the click is
                            // handed to clickOnFavorite, so it fires even when clickOnFavorite
                            // then does nothing.
                            hapticsService.trigger(root)
                            clickOnFavorite(arg, callback)
                        }
                        // With no item id, the payload only picks which analytics event is sent:
                        // null for a tap on the widget title, anything else for the profile
                        // button. Both cases open the same favorites screen.
                        itemId == null -> {
                            when (arg) {
                                null -> analyticTracker.sendStartFavoriteListFromWidgetNameEvent()
                                else -> analyticTracker.sendStartFavoriteScreenFromProfileBtnEvent()
                            }
                            navigate(ProfileAndroidRouter.toFavoritesScreen())
                        }
                        else -> {
                            (arg as? ComponentData)?.let { data ->
                                val type =
                                    (data.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type

                                // The online-only rule applies only to types listed in
                                // onlineFavoriteWidgetModules. For example, type "task" while
                                // offline shows NoNetworkError and sends no event. A null or
                                // unlisted type such as "event" passes straight through to
                                // navigation.
                                if (onlineFavoriteWidgetModules.contains(type) && !viewModel.isOnline()
                                ) {
                                    showMessage(CommonMessage.NoNetworkError())
                                } else {
                                    // The event is sent before the type dispatch, so it is
                                    // recorded even when the type is unmatched or no module
                                    // configuration is found and nothing opens.
                                    analyticTracker.sendStartFavoriteMaterialFromWidgetEvent()
                                    // Learning types take the module id from the item's
                                    // ModuleComponent. Every other type looks up a support-module
                                    // configuration by key. If that configuration or component is
                                    // missing, the tap does nothing and shows no message.
                                    when (type) {
                                        "learning_track" -> {
                                            (data.data[ModuleComponent::class.java] as? ModuleComponent)?.let {
                                                // For a track, itemId fills the second argument of
                                                // toLearningItem and the third stays null. The
                                                // program case below swaps the two slots.
                                                navigate(
                                                    ProfileAndroidRouter.toLearningItem(
                                                        it.moduleId,
                                                        itemId, null
                                                    )
                                                )
                                            }
                                        }
                                        "learning_program" -> {
                                            (data.data[ModuleComponent::class.java] as? ModuleComponent)?.let {
                                                navigate(
                                                    ProfileAndroidRouter.toLearningItem(
                                                        it.moduleId,
                                                        null,
                                                        itemId
                                                    )
                                                )
                                            }
                                        }
                                        "discover" -> {
                                            // Discover materials are resolved through the
                                            // "discovers" configuration key, while the favorite
                                            // type string is "discover".
                                            configurationManager
                                                .getSupportModuleConfiguration("discovers")
                                                ?.let {
                                                    navigate(
                                                        ProfileAndroidRouter.toDiscoverScreen(
                                                            it.id,
                                                            itemId
                                                        )
                                                    )
                                                }
                                        }
                                        "event" -> {
                                            configurationManager
                                                .getSupportModuleConfiguration("events")
                                                ?.let {
                                                    navigate(
                                                        ProfileAndroidRouter.toEventScreen(
                                                            it.id,
                                                            itemId
                                                        )
                                                    )
                                                }
                                        }
                                        "info" -> {
                                            (data.data[ParentIdComponent::class.java] as? ParentIdComponent)?.let {
                                                // parentId is copied out first because the inner
                                                // let's it refers to the module configuration and
                                                // hides the ParentIdComponent. Without a
                                                // ParentIdComponent the info material is not opened.
                                                val parentId = it.id
                                                configurationManager
                                                    .getSupportModuleConfiguration("infos")
                                                    ?.let {
                                                        navigate(
                                                            (ProfileAndroidRouter.toInfoMaterialScreen(
                                                                it.id,
                                                                parentId,
                                                                itemId
                                                            )))
                                                    }
                                            }
                                        }
                                        "info_category" -> {
                                            // Info categories share the "infos" configuration with
                                            // info materials but need no parent id.
                                            configurationManager
                                                .getSupportModuleConfiguration("infos")
                                                ?.let {
                                                    navigate(
                                                        (ProfileAndroidRouter.toInfoCategoryScreen(
                                                            it.id,
                                                            itemId
                                                        )))
                                                }
                                        }
                                        "interview" -> {
                                            // Interviews, tests and competency tests all resolve
                                            // through the same "evaluations" configuration and
                                            // differ only in the route built.
                                            configurationManager
                                                .getSupportModuleConfiguration("evaluations")
                                                ?.let {
                                                    navigate(
                                                        (ProfileAndroidRouter.toSurveyScreen(
                                                            it.id,
                                                            itemId
                                                        )))
                                                }
                                        }
                                        "test" -> {
                                            configurationManager
                                                .getSupportModuleConfiguration("evaluations")
                                                ?.let {
                                                    navigate(
                                                        (ProfileAndroidRouter.toTestScreen(
                                                            it.id,
                                                            itemId
                                                        )))
                                                }
                                        }
                                        "competency_test" -> {
                                            configurationManager
                                                .getSupportModuleConfiguration("evaluations")
                                                ?.let {
                                                    navigate(
                                                        (ProfileAndroidRouter.toCompetenciesScreen(
                                                            it.id,
                                                            itemId
                                                        )))
                                                }
                                        }
                                        "team" -> {
                                            // Employee cards go through startEmployeeScreen, which
                                            // navigates inside a coroutine and shows any thrown
                                            // error as a message.
                                            startEmployeeScreen(itemId)
                                        }
                                        "task" -> {
                                            // Tasks and shop products are also in
                                            // onlineFavoriteWidgetModules, so offline taps never
                                            // reach these branches.
                                            configurationManager
                                                .getSupportModuleConfiguration("tasks")
                                                ?.let {
                                                    navigate(
                                                        (ProfileAndroidRouter.toTaskScreen(
                                                            it.id,
                                                            itemId
                                                        )))
                                                }
                                        }
                                        "shop_product" -> {
                                            configurationManager
                                                .getSupportModuleConfiguration("shop")
                                                ?.let {
                                                    navigate(
                                                        (ProfileAndroidRouter.toGiftShopScreen(
                                                            it.id,
                                                            itemId
                                                        )))
                                                }
                                        }
                                        else -> {}
                                    }
                                }
                            }
                        }
                    }
                }
                "banner" -> {
                    (arg as? Pair<*, *>)?.let {
                        // The banner payload must be a Pair of a Boolean and a String, where the
                        // String is the target URL. An empty URL makes the tap do nothing, with no
                        // event. A true first value means the banner's button was tapped, and
                        // false means the banner body.
                        if ((it.second as String).isNotEmpty()) {
                            if (it.first as Boolean) {
                                analyticTracker.sendOnBannerBtnClickEvent(itemId.toString())
                            } else {
                                analyticTracker.sendOnBannerClickEvent(itemId.toString())
                            }
                            navigate(Navigation.Url(it.second as String))
                        }
                    }
                }
                "continue_learning" -> {
                    // The action is sent before the null checks, so it is recorded even when no
                    // item id or ContinueData arrives and nothing is opened.
                    tracker.sendAction("dashboard_continue_course_btn")
                    // arg is cast straight to ContinueData. Only the types "learning_program" and
                    // "learning_track" navigate, and their itemId goes to the third and second
                    // slot of toLearningItem respectively.
                    if (itemId != null && arg != null) {
                        (arg as ContinueData).let {
                            when (it.type) {
                                "learning_program" -> {
                                    navigate(
                                        ProfileAndroidRouter.toLearningItem(
                                            it.moduleId,
                                            null,
                                            itemId
                                        )
                                    )
                                }
                                "learning_track" -> {
                                    navigate(
                                        ProfileAndroidRouter.toLearningItem(
                                            it.moduleId,
                                            itemId,
                                            null
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
                "team" -> {
                    // A tap on one employee opens that employee's screen. A tap without an item id
                    // opens the whole team screen for the current user.
                    when {
                        itemId != null -> {
                            tracker.sendAction("dashboard_myteam_employee_btn")
                            startEmployeeScreen(itemId)
                        }
                        else -> {
                            tracker.sendAction("dashboard_myteam_name_btn")
                            startMyTeamScreen()
                        }
                    }
                }
                "kpi" -> {
                    // Navigation needs the "results" configuration, but the action below is sent
                    // whether or not that configuration exists.
                    configurationManager
                        .getSupportModuleConfiguration("results")
                        ?.let {
                            navigate(ProfileAndroidRouter.toResultsKpiScreen(it.id))
                        }

                    tracker.sendAction("dashboard_kpi_btn")
                }
                "learning_items" -> {
                    // Both an item id and a payload are required. Without them the whole listener
                    // returns early, with no event and no message.
                    if (itemId == null || arg == null)
                        return

                    (arg as? ComponentData)?.also { componentData ->
                        if (!componentData.contains(HasMaterialsComponent) && !viewModel.isOnline()) {
                            // Items that carry a HasMaterialsComponent may still open offline. All
                            // other items need the view model to report online, otherwise
                            // NoNetworkError is shown.
                            showMessage(CommonMessage.NoNetworkError())
                        } else {
                            tracker.sendAction("dashboard_lj_view_btn")
                            (componentData.data[ModuleComponent::class.java] as? ModuleComponent)?.let {
                                // An IsTrajectoryComponent marks a track, so the id goes into the
                                // track slot. Otherwise it goes into the program slot.
                                if (componentData.contains(IsTrajectoryComponent))
                                    navigate(
                                        ProfileAndroidRouter.toLearningItem(
                                            it.moduleId,
                                            itemId,
                                            null
                                        )
                                    )
                                else
                                    navigate(
                                        ProfileAndroidRouter.toLearningItem(
                                            it.moduleId,
                                            null,
                                            itemId
                                        )
                                    )
                            }
                        }
                    }
                }
                "info" -> {
                    // The info, downloads and settings types ignore itemId and arg and always open
                    // a fixed screen.
                    navigate(ProfileAndroidRouter.toInfoUserScreen())
                }
                "downloads" -> {
                    navigate(ProfileAndroidRouter.toDownloadsScreen())
                }
                "settings" -> {
                    navigate(ProfileAndroidRouter.toProfileSettingsScreen())
                }
                "pay_attention" -> {
                    // Any payload that is not a PayAttentionModel.Item is ignored. Each of the
                    // three subtypes handled below sends its own event before opening its list
                    // screen.
                    if (arg !is PayAttentionModel.Item) return
                    when (arg) {
                        is PayAttentionModel.Item.LearningItemDeadline -> {
                            analyticTracker.sendPayAttentionLearningDeadline()
                            navigate(ProfileAndroidRouter.toLearningItemDeadline())
                        }
                        is PayAttentionModel.Item.EventsAvailable -> {
                            analyticTracker.sendPayAttentionEventAvailable()
                            navigate(ProfileAndroidRouter.toEventsAvailable())
                        }
                        is PayAttentionModel.Item.EventsToday -> {
                            analyticTracker.sendPayAttentionEventToday()
                            navigate(ProfileAndroidRouter.toEventsToday())
                        }
                    }
                }
                "test" -> {
                    // Both paths use the "evaluations" configuration. With an item id they open
                    // that test, and without one they open the tests main screen.
                    if (itemId != null) {
                        tracker.sendAction("dashboard_tests_view_btn")
                        configurationManager
                            .getSupportModuleConfiguration("evaluations")
                            ?.let {
                                navigate(ProfileAndroidRouter.toTestScreen(it.id, itemId))
                            }
                    } else {
                        tracker.sendAction("dashboard_tests_name_btn")
                        configurationManager
                            .getSupportModuleConfiguration("evaluations")
                            ?.let {
                                navigate(ProfileAndroidRouter.toTestMainScreen(it.id))
                            }
                    }
                }
                "discover" -> {
                    // A non-null payload means the like button was tapped, and it takes priority
                    // over itemId. Otherwise an item id opens one discover and a null id opens the
                    // discover list.
                    when {
                        arg != null -> {
                            (arg as DiscoverPair).let {
                                val discover = it.discover
                                // The DiscoverPair's data is mutated in place before the request.
                                // For example, liked 0 with 4 likes becomes liked 1 with 5 likes.
                                // Any nonzero liked value is treated as liked and goes to 0 with
                                // one like fewer.
                                if (discover.liked == 0) {
                                    discover.liked = 1
                                    discover.likes += 1
                                } else {
                                    discover.liked = 0
                                    discover.likes -= 1
                                }
                                // The new liked value is sent, and the callback given to sendLike
                                // refreshes the card with the already mutated discover object.
                                viewModel.sendLike(discover.id, discover.liked) {
                                    it.refresh(discover)
                                }
                            }
                        }
                        itemId != null -> {
                            tracker.sendAction("dashboard_discover_view_btn")
                            configurationManager
                                .getSupportModuleConfiguration("discovers")
                                ?.let {
                                    navigate(ProfileAndroidRouter.toDiscoverScreen(it.id, itemId))
                                }
                        }
                        else -> {
                            tracker.sendAction("dashboard_discover_name_btn")
                            configurationManager
                                .getSupportModuleConfiguration("discovers")
                                ?.let {
                                    navigate(
                                        ProfileAndroidRouter.toDiscoverMainScreen(it.id)
                                    )
                                }
                        }
                    }
                }
                "rating" -> {
                    // Both rating paths use the "achievements" configuration. With an item id they
                    // open its details, and without one they open the rating list.
                    when {
                        itemId != null -> {
                            configurationManager.getSupportModuleConfiguration("achievements")
                                ?.let {
                                    navigate(ProfileAndroidRouter.toRatingDetailsScreen(it.id, itemId))
                                }
                        }
                        else -> {
                            configurationManager.getSupportModuleConfiguration("achievements")
                                ?.let {
                                    navigate(ProfileAndroidRouter.toRatingScreen(it.id))
                                }
                        }
                    }
                }
                "month_focus" -> {
                    // A null payload opens the month focus details screen. Otherwise the payload
                    // must be a PairData, and its monthFocus string chooses how the material is
                    // opened.
                    if (arg == null) {
                        navigate(ProfileAndroidRouter.toMonthFocusDetailsScreen())
                    } else {
                        val monthFocus = (arg as PairData).monthFocus
                        when (monthFocus) {
                            "learning_program", "learning_track" -> {
                                // Learning materials need an item id, and the payload is then cast
                                // to MonthFocusItemHolder.InfoPair to read the ModuleComponent
                                // from actualData.
                                if (itemId == null)
                                    return
                                (arg as MonthFocusItemHolder.InfoPair).actualData.let { data ->
                                    (data.data[ModuleComponent::class.java] as? ModuleComponent)?.let {
                                        if (monthFocus == "learning_track")
                                            navigate(
                                                ProfileAndroidRouter.toLearningItem(
                                                    it.moduleId,
                                                    itemId,
                                                    null
                                                )
                                            )
                                        else
                                            navigate(
                                                ProfileAndroidRouter.toLearningItem(
                                                    it.moduleId,
                                                    null,
                                                    itemId
                                                )
                                            )
                                    }
                                }
                            }
                            "test" -> {
                                // The action is sent even when itemId is null and no test opens.
                                tracker.sendAction("dashboard_focus_widget_material_btn")
                                if (itemId != null) {
                                    configurationManager
                                        .getSupportModuleConfiguration("evaluations")
                                        ?.let {
                                            navigate(ProfileAndroidRouter.toTestScreen(it.id, itemId))
                                        }
                                }
                            }
                            "info" -> {
                                tracker.sendAction("dashboard_focus_widget_material_btn")

                                // Info materials ignore itemId. The ids come from the InfoPair's
                                // components, and the tap returns early when IdComponent or
                                // ModuleComponent is missing.
                                if (arg is MonthFocusItemHolder.InfoPair) {
                                    arg.actualData.let { actualData ->
                                        val id =
                                            (actualData.data[IdComponent::class.java] as? IdComponent)?.id
                                                ?: return
                                        val moduleId =
                                            (actualData.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId
                                                ?: return
                                        // The presence of a LinkUseTokenComponent alone decides
                                        // the path. If present, the token is opened through the
                                        // view model in a lifecycle coroutine. If absent, the
                                        // material screen is built from ParentIdComponent and the
                                        // module's own configuration.
                                        val isPurchased =
                                            actualData.data[LinkUseTokenComponent::class.java] as? LinkUseTokenComponent != null
                                        if (isPurchased) {
                                            (actualData.data[LinkUseTokenComponent::class.java] as? LinkUseTokenComponent)?.let {
                                                getLifeCycleScope().launch {
                                                    viewModel.openLinkUseToken(
                                                        moduleId,
                                                        id,
                                                        it
                                                    )
                                                }
                                            }
                                        } else {
                                            (actualData.data[ParentIdComponent::class.java] as? ParentIdComponent)?.let {
                                                val parentId = it.id
                                                // This lookup uses getModuleConfiguration with the
                                                // item's module id, unlike the favorites branch,
                                                // which uses the "infos" support key.
                                                configurationManager.getModuleConfiguration(moduleId)
                                                    ?.let {
                                                        navigate(
                                                            ProfileAndroidRouter.toInfoMaterialScreen(
                                                                it.id,
                                                                parentId,
                                                                id
                                                            )
                                                        )
                                                    }
                                            }
                                        }
                                    }
                                } else
                                    return
                            }
                            "discover" -> {
                                (arg as MonthFocusItemHolder.InfoPair).let { pair ->
                                    val data = pair.actualData
                                    // The material id comes from IdComponent, not from itemId.
                                    // itemId only tells a like tap (null) apart from an open tap
                                    // (non-null).
                                    val dataId = (data.data[IdComponent::class.java] as? IdComponent)?.id ?: return
                                    val moduleId = (data.data[ModuleComponent::class.java] as? ModuleComponent)?.moduleId ?: return
                                    if (itemId == null) {
                                        (data.data[LikeComponent::class.java] as? LikeComponent)?.let {
                                            // The like is toggled locally. For example, liked 1
                                            // with 7 likes gives isLiked false and count 6, and
                                            // liked 0 with 7 likes gives true and 8.
                                            val isLiked = !it.liked.toBoolean()
                                            val count = it.likes + if (isLiked) 1 else -1
                                            // The toggled state is sent as an Int, and the
                                            // callback refreshes the pair with the same data
                                            // object.
                                            viewModel.sendLike(dataId, isLiked.toInt()) {
                                                pair.refresh(data)
                                            }

                                            // Right after sendLike is called, a new LikeComponent
                                            // replaces the old one in the item's data and the card
                                            // is refreshed.
                                            data += LikeComponent(isLiked.toInt(), count)
                                            pair.refresh(data)
                                        }
                                    } else {
                                        (data.data[ViewsComponent::class.java] as? ViewsComponent)?.let {
                                            // Viewing marks the card as viewed and adds one to the
                                            // view count on the first view only, before the detail
                                            // screen is opened.
                                            val isViewed = true
                                            // For example, viewed 0 with 3 views gives 4, and
                                            // viewed 1 with 3 views stays 3.
                                            val count = it.views + if (it.viewed.toBoolean()) 0 else 1

                                            data += ViewsComponent(isViewed.toInt(), count)
                                            pair.refresh(data)
                                            // The discover screen is opened with dataId and the
                                            // configuration of the item's own module. Without a
                                            // ViewsComponent nothing is updated or opened.
                                            configurationManager
                                                .getModuleConfiguration(moduleId)
                                                ?.let {
                                                    navigate(
                                                        ProfileAndroidRouter.toDiscoverScreen(
                                                            it.id,
                                                            dataId
                                                        )
                                                    )
                                                }
                                        }
                                    }
                                }
                            }
                            "interview" -> {
                                // The action is sent even when itemId is null and no survey opens.
                                tracker.sendAction("dashboard_focus_widget_material_btn")
                                if (itemId != null) {
                                    configurationManager
                                        .getSupportModuleConfiguration("evaluations")
                                        ?.let {
                                            navigate(ProfileAndroidRouter.toSurveyScreen(it.id, itemId))
                                        }
                                }
                            }
                        }
                    }
                }
                "badge" -> {
                    // There are three cases. A payload with an item id is a Category and opens its
                    // details. A payload without an item id is a Reward. No payload opens the
                    // current user's rewards list.
                    when {
                        arg != null -> {
                            if (itemId != null) {
                                (arg as Category).let {
                                    // A null category name is passed as an empty string.
                                    navigate(
                                        ProfileAndroidRouter.toRewardsCategoryDetailsScreen(
                                            it.id,
                                            it.name ?: "",
                                            userStorage.user.id
                                        )
                                    )
                                }
                            } else {
                                (arg as Reward).let { reward ->
                                    reward.isNew = false
                                    // The reward is marked as no longer new, and that is sent to
                                    // the view model when the "achievements" configuration exists.
                                    // Both happen before the availability check, so unavailable
                                    // rewards are marked too.
                                    configurationManager.getSupportModuleConfiguration("achievements")
                                        ?.let {
                                            viewModel.sendRewardIsNew(it.id, reward)
                                        }

                                    // For an available reward, callback receives false before the
                                    // details screen opens.
                                    if (reward.isAvailable) {
                                        callback?.invoke(false)
                                        navigate(ProfileAndroidRouter.toRewardDetailsScreen(reward, userStorage.user.id))
                                    } else {
                                        // For an unavailable reward, a message is shown and the
                                        // new marker is cleared from the local list without
                                        // navigating.
                                        showMessage(Message.Resource(R.string.common_badge_unavailable_error))

                                        // Every "badge" widget's data is cast to
                                        // RewardDataComponent and its badgesData lists are
                                        // flattened. The first badge whose IdComponent id equals
                                        // reward.assignmentId loses its IsNewComponent.
                                        widgets.filter {
                                            it.type == "badge"
                                        }
                                            .map {
                                                it.data as RewardDataComponent
                                            }
                                            .map {
                                                it.badgesData
                                            }
                                            .flatten()
                                            .find {
                                                val itemId =
                                                    (it.data[IdComponent::class.java] as? IdComponent)?.id
                                                itemId == reward.assignmentId
                                            }?.minusAssign(IsNewComponent)
                                    }
                                }
                            }
                        }
                        else -> navigate(ProfileAndroidRouter.toProfileRewardsScreen(userStorage.user.id))
                    }
                }
                "results" -> {
                    // When the "results" module is unavailable, the tap returns with no event and
                    // no message.
                    if (!moduleAvailabilityProvider.isModuleAvailable("results")) {
                        return
                    } else {
                        if (arg != null) {
                            (arg as ResultData).let {
                                tracker.sendAction("dashboard_results_widget_btn")
                                configurationManager.getSupportModuleConfiguration("results")
                                    ?.let {
                                        // arg.type selects the result tab. For example,
                                        // "interviews" gives ResultType.Survey and any unknown
                                        // string gives ResultType.None. The payload's own moduleId
                                        // is passed along with the "results" configuration id.
                                        navigate(
                                            ProfileAndroidRouter.toResultsScreen(
                                                it.id, when (arg.type) {
                                                    "tests" -> ResultType.Test
                                                    "interviews" -> ResultType.Survey
                                                    "events" -> ResultType.Events
                                                    "learning_items" -> ResultType.LearningItems
                                                    else -> {
                                                        ResultType.None
                                                    }
                                                }, arg.moduleId
                                            )
                                        )
                                    }
                            }
                        } else {
                            (tracker).sendAction("dashboard_results_name_btn")
                            // A title tap opens results with ResultType.None and without a module
                            // id.
                            configurationManager.getSupportModuleConfiguration("results")
                                ?.let {
                                    navigate(ProfileAndroidRouter.toResultsScreen(it.id, ResultType.None))
                                }
                        }
                    }
                }
                "entities_with_passing_date" -> {
                    // Without an item id, the payload must be a WidgetListComponentData, which is
                    // passed whole to the deadline content screen with a null title replaced by an
                    // empty string.
                    if (itemId == null) {
                        (arg as? WidgetListComponentData)?.also {
                            navigate(
                                ProfileAndroidRouter.toDeadlineContentScreen(
                                    it.title ?: "",
                                    it
                                )
                            )
                        }
                    } else {
                        (arg as? ComponentData)?.also {
                            // An item tap needs TypeStringComponent and IdComponent, otherwise it
                            // returns early. The id used comes from IdComponent, not from itemId.
                            val type =
                                (it.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type
                                    ?: return
                            val item = (it.data[IdComponent::class.java] as? IdComponent)?.id
                                ?: return
                            (it.data[ModuleComponent::class.java] as? ModuleComponent)?.let {
                                // Only learning programs and tracks open from this widget. Any
                                // other type, or a missing ModuleComponent, does nothing.
                                when (type) {
                                    "learning_program" -> navigate(
                                        ProfileAndroidRouter.toLearningItem(
                                            it.moduleId,
                                            null,
                                            item
                                        )
                                    )
                                    "learning_track" -> navigate(
                                        ProfileAndroidRouter.toLearningItem(
                                            it.moduleId,
                                            item,
                                            null
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A single timer is created per screen instance and passed to the adapter. It is resumed when
     * a horizontal scroll ends and on every finger lift inside the list.
     */
    private val timer = ElberexCountDownTimer()

    /**
     * Acts only when clickOn is "favorites" and the item has a non-null type string. The view
     * model call runs in a lifecycle coroutine and receives the widget's callback.
     */
    private fun clickOnFavorite(arg: FavoriteClickArguments, callback: ((Any) -> Unit)?) {
        if (arg.clickOn == "favorites") {
            (arg.actualData.data[TypeStringComponent::class.java] as? TypeStringComponent)?.let {
                val type = it.type ?: return
                getLifeCycleScope().launch {
                    viewModel.clickOnFavorite(arg, type, callback)
                }
            }
        }
    }

    /**
     * The layout is inflated with attachToRoot false, so container only supplies the layout
     * parameters.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_dashboard, container, false)
    }

    /**
     * Wires views and listeners, sets the empty view to Loading, configures the toolbar, starts
     * the collectors for widgets, toolbar state and avatar, and requests the first data at the
     * end.
     */
    override fun onCreate() {
        super.onCreate()

        val swipeRefreshLayout = root.findViewById<SwipyRefreshLayout>(R.id.swipe_layout)
        val list = root.findViewById<RecyclerView>(R.id.list)
        // While a row scrolls sideways, pull-to-refresh is disabled. When the scroll ends, it is
        // re-enabled and the shared timer is resumed.
        val horizontalListener = object : HorizontalScrollListener.ScrollEventListener {
            override fun onScrollStart() {
                swipeRefreshLayout.isEnabled = false
            }

            override fun onScrollEnd() {
                swipeRefreshLayout.isEnabled = true
                timer.resumeTimer()
            }
        }

        // A long press disables pull-to-refresh and releasing the press re-enables it. The adapter
        // gets this object in its constructor.
        val longPressListener = object : LongPressListener {
            override fun onLongPress() {
                swipeRefreshLayout.isEnabled = false
            }

            override fun onPressUp() {
                swipeRefreshLayout.isEnabled = true
            }
        }
        val adapter = DashboardAdapter(
            timer,
            horizontalListener,
            widgetClickListener,
            longPressListener
        )

        // This listener only observes touches. On every ACTION_UP it resumes the timer and
        // re-enables refresh through onPressUp, and it returns false so that no touch is ever
        // intercepted from the list's children.
        list.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (e.action == MotionEvent.ACTION_UP) {
                    timer.resumeTimer()
                    longPressListener.onPressUp()
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })


        val view_empty = root.findViewById<EmptyFrameView>(R.id.empty_view)
        // The empty view shows Loading until the first widgetsFlow emission replaces this state.
        view_empty.setState(EmptyFrameView.State.Loading)

        val toolbar = root.findViewById<ElberexToolbar>(R.id.toolbar)
        toolbar.inflateMenu(com.elberex.core.R.menu.menu_dashboard)
        toolbar.setNavigationIcon(R.drawable.ic_menu)

        val messagesItem = toolbar.menu.findItem(R.id.messages)
        val profileItem = toolbar.menu.findItem(R.id.profile)

        messagesItem.setActionView(R.layout.item_messages_badge)
        profileItem.setActionView(R.layout.item_menu_toolbar_profile)

        // When global search is disabled, the search item is removed and no menu click listener is
        // set. When enabled, only the search item is handled, and returning false leaves the other
        // items unhandled by this listener.
        if (configurationManager.configuration.isGlobalSearchEnabled) {
            toolbar.setOnMenuItemClickListener {
                if (it.itemId == R.id.search) {
                    if (viewModel.isOnline()) {
                        navigate(ProfileAndroidRouter.toGlobalSearchScreen())
                    } else {
                        showMessage(CommonMessage.NoNetworkError())
                    }
                    return@setOnMenuItemClickListener true
                }
                return@setOnMenuItemClickListener false
            }
        } else {
            toolbar.menu.removeItem(R.id.search)
        }

        // The action views come from the setActionView calls above. badge and image are nullable
        // and are passed on or used with ?. further down.
        val messagesActionView = messagesItem.actionView
        val badge = messagesActionView?.findViewById<CounterBadge>(R.id.messages_count)
        val profileActionView = profileItem.actionView
        val image = profileActionView?.findViewById<ImageView>(R.id.image)

        // Opens the first available module whose type is "messages". If there is none, the tap
        // does nothing.
        messagesItem.actionView?.setOnClickListener {
            val messagesModule = configurationManager.getAvailableModules()
                .find { it.type == "messages" }

            messagesModule?.let {
                navigate(
                    ProfileAndroidRouter.toMessagesScreen(it.id)
                )
            }
        }

        profileItem.actionView?.setOnClickListener {
            navigate(ProfileAndroidRouter.toProfileScreen())
        }

        // Starts a full sync, then spins the icon once through 360 degrees around its centre over
        // 1500 ms. The spin does not depend on how the sync ends.
        root.findViewById<View>(R.id.sync_image).setOnClickListener {
            onSyncClick()
            val rotateAnimation = RotateAnimation(
                0f, 360f,
                it.width / 2f, it.height / 2f
            )
            rotateAnimation.duration = 1500

            it.startAnimation(rotateAnimation)
        }

        swipeRefreshLayout.setColorSchemeResources(com.elberex.core.R.color.refresh_color)

        swipeRefreshLayout.isEnabled = true

        // A swipe calls refresh(). The spinner is turned off only when the next widget list
        // arrives in the collector below.
        swipeRefreshLayout.setOnRefreshListener { refresh() }

        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)

        // collect widget list and set adapter
        getLifeCycleScope().launch {
            // Each emission replaces the contents of widgets before it is handed to the adapter.
            // An empty list selects EmptyFrameView.State.List and a non-empty one selects Content,
            // and the refresh spinner is stopped either way.
            viewModel.widgetsFlow.collect {
                widgets.clear()
                widgets.addAll(it)
                view_empty.setState(
                    if (it.isEmpty()) EmptyFrameView.State.List else EmptyFrameView.State.Content)
                swipeRefreshLayout.isRefreshing = false
                adapter.setData(widgets)
            }
        }

        // set toolbar updates collector
        getLifeCycleScope().launch {
            // menuInflater holds a View inflated once from view_menu with no parent, and it is
            // reused for every toolbar emission.
            val menuInflater = View.inflate(context, R.layout.view_menu, null)
            // Each toolbar state updates the menu, the messages badge and the messages item, and
            // gets tracker::sendAction as a method reference for its own actions.
            viewModel.getToolbarFlow(module.id).collect {
                it.setupMenuItem(
                    toolbar,
                    menuInflater,
                    badge,
                    messagesItem,
                    tracker::sendAction
                )
            }
        }

        // set user avatar updates collector
        getLifeCycleScope().launch {
            // Each avatar value is loaded with a circle crop. The same white profile icon is used
            // as the placeholder and as the error image.
            viewModel.userAvatar.collect {
                image?.loadImage(
                    it,
                    placeholder = R.drawable.ic_profile_white,
                    errorPlaceholder = R.drawable.ic_profile_white,
                    transform = CircleCrop()
                )
            }
        }

        // The initial request is made only after all collectors have been launched.
        viewModel.requestAnyData()
    }

    /**
     * Runs on every resume, including returns from screens opened by this one, so the dashboard
     * asks for an update each time.
     */
    override fun onResume() {
        super.onResume()
        refresh()
    }

    /**
     * Shared by the swipe gesture, onResume and onSyncFinished.
     */
    private fun refresh() {
        viewModel.requestUpdate()
    }

    /**
     * Requires the "team" configuration and opens the team of the current user.
     */
    private fun startMyTeamScreen() {
        configurationManager.getSupportModuleConfiguration(
            "team"
        )?.let {
            navigate(ProfileAndroidRouter.toMyTeamScreen(it.id, userStorage.user.id))
        }
    }

    /**
     * Navigation runs in a lifecycle coroutine. Any Throwable from the configuration lookup or
     * from navigate is shown as an error message instead of being rethrown.
     */
    private fun startEmployeeScreen(userId: Int) {
        getLifeCycleScope().launch {
            try {
                configurationManager.getSupportModuleConfiguration(
                    "team"
                )?.let {
                    navigate(
                        ProfileAndroidRouter.toEmployeeScreen(
                            it.id,
                            userId,
                            userStorage.user.id
                        )
                    )
                }
            } catch (t: Throwable) {
                showMessage(CommonMessage.error(t))
            }
        }
    }

    /**
     * Only starts the sync. The FullSyncListener overrides below react to how it ends.
     */
    fun onSyncClick() {
        fullSyncService.sync()
    }

    /**
     * A finished sync hides the error view and requests fresh dashboard data.
     */
    override fun onSyncFinished() {
        hideSyncError()
        refresh()
    }

    /**
     * When no sync is needed, the error view is hidden but no update is requested.
     */
    override fun onSyncNotNeeded() {
        hideSyncError()
    }

    /**
     * A failed sync and a sync error both show the same error view.
     */
    override fun onSyncFailed() {
        showSyncError()
    }

    override fun onSyncError() {
        showSyncError()
    }

    /**
     * The view is looked up by id on each call instead of being kept in a field.
     */
    private fun hideSyncError() {
        root.findViewById<View>(R.id.sync_error).visibility = View.GONE
    }

    private fun showSyncError() {
        root.findViewById<View>(R.id.sync_error).visibility = View.VISIBLE
    }

    /**
     * Any configuration change reaches the adapter through orientationChanged. The as? cast skips
     * adapters of any other class.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val recyclerView = root.findViewById<RecyclerView>(R.id.list)
        val adapter = recyclerView.adapter
        (adapter as? DashboardAdapter)?.orientationChanged()
    }

    /**
     * Implemented in onCreate and passed to DashboardAdapter. onLongPress disables pull-to-refresh
     * and onPressUp re-enables it. onPressUp is also called on each finger lift in the list.
     */
    interface LongPressListener {
        fun onLongPress()
        fun onPressUp()
    }
}
