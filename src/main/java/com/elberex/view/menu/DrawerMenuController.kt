/*
 * Runs the navigation drawer. It builds one menu row per configured module that the user may see,
 * fills a header with the user's name, avatar, rating and points, and turns clicks into a sync, a
 * profile link, a module switch or an external deep link. Rows are loaded once off the main thread
 * into `items`. Their new-item counters are then refreshed both when the drawer opens and whenever
 * the repository's update flow emits, and the same list is pushed to the adapter each time. A
 * main-thread scope is cancelled when the drawer leaves its window. The remembered module id is
 * reapplied as the selected row whenever the drawer starts to move, and scroll callbacks fade two
 * shadows and toggle a jump-to-new button.
 */
package com.elberex.view.menu

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.app.OpenLinkAction
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasStatisticComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.LinkComponent
import com.elberex.core.data.OrderComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.RatingComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.data.user.User
import com.elberex.core.data.user.UserStorage
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.FullSyncListener
import com.elberex.core.services.FullSyncService
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.Notifier
import com.elberex.core.services.analytics.CoreAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.view.ToolbarControllerWithDrawable
import com.elberex.core.view.adapters.drawermenu.DrawerMenuAdapter
import com.elberex.modules.ModuleManager
import com.elberex.profile.deeplinks.ProfileFormatter
import com.elberex.profile.deeplinks.ProfileFormatterArguments
import com.elberex.profile.deeplinks.ProfilePage
import com.elberex.screens.android.view.ToolbarController
import com.elberex.view.SyncClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Construction does all the wiring. The layout must contain drawer_new_sections,
 * drawer_menu_recycler_view, header_container and drawer_image_elberex, because these are assigned
 * to non-null types and construction throws if one is missing. Other views are looked up as
 * nullable and used with null checks.
 */
class DrawerMenuController(
        private val view: DrawerLayout,
        private val moduleManager: ModuleManager
) : OnComponentClickListener, SyncClickListener, FullSyncListener, AppEventListener {

    /**
     * The adapter gets this controller as its click listener.
     */
    internal val adapter = DrawerMenuAdapter(this)

    private val fullSyncService: FullSyncService =
            BaseApp.getApplication().assembly.getInstance(FullSyncService::class.java)
    private val analyticService: CoreAnalyticService =
            BaseApp.getApplication().assembly.getInstance(CoreAnalyticService::class.java)
            /**
             * This is the single backing list for the rows. It is filled once by the loader in
             * init, changed in place by both counter refreshes, and read by selection and the
             * scroll checks. Indices in it are used as adapter positions, so it must match what
             * was last given to adapter.setItems. All changes happen on the main dispatcher.
             */
            internal val items = mutableListOf<ComponentData>()


    private val userStorage: UserStorage = BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
    private val configurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }
    private val moduleDescriptionProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(ModuleDescriptionProvider::class.java)
    }

    /**
     * -1 until a module is chosen. With -1, selectItemInMenu matches no row unless some
     * ParentIdComponent carries -1.
     */
    private var selectedModuleId: Int = -1

    /**
     * The scope uses a plain Job rather than a supervisor, so an exception in one launched block
     * cancels the whole scope, including the update-flow collection.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    /**
     * Snaps the target row to the top of the list. The one instance is reused for each jump by
     * setting targetPosition.
     */
    private val smoothScroller = object : LinearSmoothScroller(view.context) {
        override fun getVerticalSnapPreference(): Int = SNAP_TO_START
    }

    private val toolbarController: ToolbarController by lazy {
        BaseApp.getApplication().assembly.getInstance(ToolbarController::class.java)
    }

    internal val isNewEntityRepository: IsNewEntityRepository
            by lazy { BaseApp.getApplication().assembly.getInstance(IsNewEntityRepository::class.java) }

    /**
     * Type id 2. It is never placed in `items`. HasStatisticComponent on it serves as the flag
     * that applyComponentSync turns into the sync widget's visibility.
     */
    private val syncItem = ComponentData {
        +TypeIdComponent(2)
    }

    /**
     * Built once from the stored user at construction. The title is last name, a space, then first
     * name, so "Smith" and "Anna" give "Smith Anna". Later changes go through onProfileChanged.
     */
    private val headItem = ComponentData {
        val user = userStorage.getUser()
        +TypeIdComponent(1)
        +TypeStringComponent("dashboard")
        +TitleComponent(user.lastName + " " + user.firstName)
        +IdComponent(user.id)
        // With no avatar the file is null, but an ImageComponent wrapping Image(null) is still
        // added, next to the default-avatar error drawable.
        val file = user.avatar?.let {
            ApiFile(it.url, it.size)
        }
        val image = Image(file)
        +ImageComponent(image)
        +ImageErrorComponent(R.drawable.ic_avatar_default)
        // Rating is kept only above zero, and points are added only together with a rating. Rating
        // 0 with 50 points therefore stores neither.
        val rating = user.rating?.takeIf { it > 0 }
        if (rating != null) {
            +RatingComponent(rating)
            user.points?.let { points -> +PointsComponent(points) }
        }
    }

    /**
     * These references are filled during init. They stay null when the layout lacks the id, so
     * every use goes through a null check.
     */
    private var layoutManager: LinearLayoutManager? = null
    private var headerItemName: TextView? = null
    private var headerImageView: ElberexImageComponentView? = null
    private var headerItemRating: TextView? = null
    private var headerItemPoints: TextView? = null
    private var headerItemRatingContainer: View? = null
    private var syncWidget: View? = null
    private var syncImage: AppCompatImageView? = null
    private var topShadow: View? = null
    private var bottomShadow: View? = null

    init {
        // Cancelling ends both launched blocks and the flow collection. A cancelled scope stays
        // cancelled, so if this controller is reattached, later launches such as the one in
        // onDrawerOpened do not run their bodies.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                scope.cancel()
            }
        })
        view.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                // Reapplies the remembered module as the selected row as soon as the drawer starts
                // to move. A module set through setSelectedModuleId while the drawer was closed
                // then shows before the drawer is fully open.
                if (newState == DrawerLayout.STATE_SETTLING || newState == DrawerLayout.STATE_DRAGGING) {
                    selectItemInMenu(selectedModuleId)
                }
                super.onDrawerStateChanged(newState)
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                // Every row with a ParentIdComponent gets the repository count for its module, or
                // 0 if the module is missing, so old counts are cleared. For example, a result of
                // module 5 with totalCount 3 gives that row 3 and every other row 0.
                scope.launch {
                    // refresh the new-item counters of the menu entries
                    val newCounts = isNewEntityRepository.getIsNewItems()
                            .associate { it.moduleId to it.totalCount }
                    items.forEach { item ->
                        val moduleId = (item.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id
                        if (moduleId != null) {
                            item += IsNewCountComponent(newCounts[moduleId] ?: 0)
                        }
                    }
                    adapter.setItems(items)
                }
                fullSyncService.refreshUpdateState()
            }
        })

        val newSectionsButton: TextView = view.findViewById(R.id.drawer_new_sections)
        newSectionsButton.setOnClickListener {
            analyticService.sendDrawerMenuClickNew()
            scrollToLastNewPosition()
        }
        view.findViewById<RecyclerView>(R.id.drawer_menu_recycler_view).apply {
            // The layout manager is also kept in a field because the scroll math,
            // checkVisibleNewSections and smooth scrolling need it.
            layoutManager = LinearLayoutManager(context).also { this@DrawerMenuController.layoutManager = it }
            adapter = this@DrawerMenuController.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                private val ALPHA_100 = 1f

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    this@DrawerMenuController.layoutManager?.let { layoutManager ->
                        val firstVp = layoutManager.findFirstVisibleItemPosition()
                        val bottomVp = layoutManager.findLastVisibleItemPosition()
                        val totalScrollY = recyclerView.computeVerticalScrollOffset()

                        // The top shadow fades in over the height of the first row: height 200 and
                        // offset 50 give alpha 0.25. Once the offset reaches that height, or row 0
                        // leaves the screen, alpha is no longer updated and keeps its last value.
                        if (firstVp == 0) {
                            val topView = layoutManager.getChildAt(firstVp)
                            if (topView != null && totalScrollY < topView.height) {
                                topShadow?.alpha = totalScrollY / topView.height.toFloat()
                            }
                        }

                        // Only when the last row is on screen. The value is how far the viewport
                        // reaches into the last row. With range 2000, last row 100, viewport 800
                        // and offset 1150 it is 1150 + 800 - 1900 = 50, which gives alpha 0.5. At
                        // offset 1200 it is 100, which gives alpha 0.
                        if (bottomVp == items.size - 1) {
                            val bottomView = layoutManager.getChildAt(layoutManager.childCount - 1)
                            if (bottomView != null) {
                                val bottomViewNotVisible =
                                        totalScrollY + recyclerView.height -
                                                (recyclerView.computeVerticalScrollRange() - bottomView.height)

                                if (bottomViewNotVisible > 0) {
                                    bottomShadow?.alpha =
                                            ALPHA_100 - bottomViewNotVisible / bottomView.height.toFloat()
                                }
                            }
                        }
                    }

                    // The button shows only while some row with a positive new count lies below
                    // the last visible row. It is rechecked on every scroll event.
                    if (checkVisibleNewSections()) {
                        newSectionsButton.visible()
                    } else {
                        newSectionsButton.gone()
                    }
                }
            })
        }

        // The header views are filled from headItem, not from the user directly, so they match
        // what onProfileChanged later rewrites.
        view.findViewById<FrameLayout>(R.id.header_container).apply {
            headerItemName = findViewById(R.id.header_item_name)
            headerImageView = findViewById(R.id.header_item_image)

            headerImageView?.setImage(
                    (headItem.data[ImageComponent::class.java] as? ImageComponent)?.image
            )

            headerItemName?.text = (headItem.data[TitleComponent::class.java] as? TitleComponent)?.title

            headerItemRating = findViewById(R.id.header_item_rating)
            headerItemPoints = findViewById(R.id.header_item_points)
            val rating = (headItem.data[RatingComponent::class.java] as? RatingComponent)?.rating
            // A null rating is still formatted into the text, but the view is hidden right after,
            // so that text is never shown.
            headerItemRating?.text = String.format(context.string(R.string.rating_value), rating)
            headerItemRating?.visible()
            if (rating == null) {
                headerItemRating?.gone()
            }
            val points = (headItem.data[PointsComponent::class.java] as? PointsComponent)?.points

            if (points != null) {
                headerItemPoints?.text = context.quantityString(R.plurals.points_quantity, points, points)
                headerItemPoints?.visible()
            } else {
                headerItemPoints?.gone()
            }

            headerItemRatingContainer = findViewById<View?>(R.id.header_item_rating_container)?.apply {
                setOnClickListener { onComponentClick(headItem, "rating") }
            }

            // The container is hidden only when both rating and points are gone. Since points
            // exist only with a rating, this follows the rating.
            if (headerItemRating?.visibility == View.GONE &&
                    headerItemPoints?.visibility == View.GONE
            ) {
                headerItemRatingContainer?.gone()
            } else {
                headerItemRatingContainer?.visible()
            }

            // A tap anywhere else on the header opens the profile through the same click handler
            // the adapter uses.
            setOnClickListener { onComponentClick(headItem, "profile") }
        }

        syncWidget = view.findViewById(R.id.sync_widget)
        // Each tap starts a sync and spins the icon a further 360 degrees over ANIMATION_DURATION,
        // starting from its current rotation.
        syncImage = view.findViewById<AppCompatImageView?>(R.id.icon_sync)?.apply {
            setOnClickListener() {
                onComponentClick(syncItem, "sync")
                animate().rotationBy(360f).setDuration(ANIMATION_DURATION).start()
            }
        }
        topShadow = view.findViewById(R.id.top_shadow)
        bottomShadow = view.findViewById(R.id.bottom_shadow)
        // getItems runs on the IO dispatcher, but addAll runs back on main, so `items` is only
        // changed on the main thread. Until this finishes the list is empty, and the scroll checks
        // and selection find nothing.
        scope.launch {
            items.addAll(withContext(Dispatchers.IO) { getItems() })
            // When moduleManager.router has length 1, the toolbar's back icon is set to the menu
            // icon, with a flag saying whether anything is new. A null router skips this.
            if (moduleManager.router?.length == 1) {
                (toolbarController as? ToolbarControllerWithDrawable)
                        ?.setBackIconToMenu(isNewEntityRepository.hasIsNew())
            }
            adapter.setItems(items)
        }
        scope.launch {
            // Collects for the lifetime of scope. The scope is cancelled when the drawer is
            // detached from its window.
            isNewEntityRepository.updateFlow.collect { models ->
                // keep the new-item counters in sync with repository updates
                val newCounts = models.associate { it.moduleId to it.totalCount }
                items.forEach { item ->
                    val moduleId = (item.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id
                    if (moduleId != null) {
                        item += IsNewCountComponent(newCounts[moduleId] ?: 0)
                    }
                }
                adapter.setItems(items)
            }
        }
        // The drawer's decorative image comes from the current configuration. Reading
        // configurationManager here resolves the lazy instance.
        view.findViewById<ElberexImageComponentView>(R.id.drawer_image_elberex)
                .setImage(configurationManager.configuration.sidebarImage)
    }

    /**
     * Builds the rows in availableModules order. The order value is only stored as OrderComponent,
     * not used to sort. Every row is type 3, with id and parent id both set to the module id. A
     * module without a description gets an empty title and the default icon.
     */
    internal suspend fun getItems(): List<ComponentData> {
        val user = userStorage.getUser()

        // associateBy keeps the last entry when the repository returns one module twice.
        return isNewEntityRepository.getIsNewItems()
                .associateBy { it.moduleId }
                .let { isNewItems ->
                    configurationManager.availableModules
                            .filter { isModuleVisible(user, it) }
                            .map { module ->
                                val moduleId = module.id
                                val moduleDescription =
                                        moduleDescriptionProvider.getModuleDescription(module.id)
                                val title = moduleDescription?.title.orEmpty()
                                val iconRes = moduleDescription?.drawable
                                        ?: R.drawable.ic_default_module
                                val order = module.order ?: 0

                                val count = isNewItems[moduleId]?.totalCount ?: 0
                                DrawerMenuItem(
                                        module.id,
                                        moduleId,
                                        module.type,
                                        title,
                                        module.icon,
                                        iconRes,
                                        count,
                                        order,
                                        module.link
                                )
                            }
                }
                .map { item ->
                    ComponentData {
                        +TypeIdComponent(3)
                        +IdComponent(item.id)
                        +ParentIdComponent(item.moduleId)
                        +TypeStringComponent(item.type)
                        +TitleComponent(item.title)
                        +OrderComponent(item.order)
                        +ImageErrorComponent(item.iconRes)
                        +IsNewCountComponent(item.newCount)
                        +item.icon?.let { ImageComponent(Image(it)) }
                        +item.link?.let { LinkComponent(it) }
                    }
                }
    }

    /**
     * Arguments come from the header ("profile", "rating"), the sync icon ("sync") and the rows
     * ("item"). Any other value, or null, does nothing.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        when (argument) {
            "sync" -> {
                fullSyncService.sync()
            }
            "profile" -> {
                // Without a "dashboard" module in the configuration, the profile click does
                // nothing.
                val moduleId =
                        configurationManager.getSupportModuleConfiguration("dashboard")?.id ?: return
                val path = ProfileFormatter().format(
                        ProfileFormatterArguments(moduleId, ProfilePage.INFO)
                )
                BaseApp.getApplication().assembly.getInstance(OpenLinkAction::class.java).open(path)
            }
            "item" -> {
                // The module id is taken from ParentIdComponent first, or else looked up from the
                // row's type string. If both fail the click returns early, and the drawer stays
                // open.
                val parentId = (item.data[ParentIdComponent::class.java] as? ParentIdComponent)
                        ?.id
                        ?: (item.data[TypeStringComponent::class.java] as? TypeStringComponent)
                                ?.type
                                ?.let(configurationManager::getSupportModuleConfiguration)?.id
                        ?: return
                val deepLink = (item.data[LinkComponent::class.java] as? LinkComponent)?.url
                if (deepLink != null){
                    // A row with a link opens it through an ACTION_VIEW intent. view.context is
                    // cast to Activity, so the cast throws if the drawer lives in another context.
                    // Link rows leave selectedModuleId unchanged.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
                    (view.context as Activity).startActivity(intent)
                }else{
                    // Without a link, the module is switched, and its id is remembered so the next
                    // drawer move selects its row.
                    moduleManager.replaceModule(parentId, null)
                    selectedModuleId = parentId
                }
                view.closeDrawers()
            }
            "rating" -> {
                // The rating/points header opens the "achievements" module. If that module is not
                // configured, the drawer stays open.
                val acievmentId = configurationManager.getSupportModuleConfiguration("achievements")?.id
                acievmentId?.let {
                    moduleManager.replaceModule(it, null)
                    selectedModuleId = it
                    view.closeDrawers()
                }
            }
        }
    }

    /**
     * Matches only type 3 rows, and the first one wins. If nothing matches, the adapter is not
     * called and its previous selection stays.
     */
    private fun selectItemInMenu(moduleId: Int) {
        val selected = items.firstOrNull {
            (it.data[TypeIdComponent::class.java] as? TypeIdComponent)?.typeId == 3
                    && (it.data[ParentIdComponent::class.java] as? ParentIdComponent)?.id == moduleId
        }
        selected?.let { adapter.setSelected(it) }
    }

    override fun onSyncNotNeeded() {
        removeSyncItem()
    }

    override fun onSyncFinished() {
        // Both success and "not needed" hide the sync widget, but only success shows a message.
        Notifier.notify(view, R.string.sync_sucessfull, Notifier.Length.LONG)
        removeSyncItem()
    }

    override fun onSyncFailed() {
        // A failed sync shows the widget so the user can retry, while onSyncError only shows a
        // message and leaves visibility alone.
        addSyncItem()
    }

    override fun onSyncError() {
        Notifier.notify(view, R.string.sync_failed_message, Notifier.Length.LONG)
    }

    override fun onSyncClick() {
        fullSyncService.sync()
    }

    private fun addSyncItem() {
        syncItem += HasStatisticComponent
        applyComponentSync()
    }

    private fun removeSyncItem() {
        syncItem -= HasStatisticComponent
        applyComponentSync()
    }

    /**
     * The widget's visibility is derived only from the flag on syncItem, so add and remove must go
     * through here to stay in step.
     */
    private fun applyComponentSync() {
        if (HasStatisticComponent in syncItem) {
            syncWidget?.visible()
        } else {
            syncWidget?.gone()
        }
    }

    /**
     * Only ProfileChanged is handled. Null and other events are ignored.
     */
    override fun onEvent(event: AppEvent?) = when (event) {
        is CoreEvents.ProfileChanged -> onProfileChanged()
        else -> {
        }
    }

    /**
     * Rewrites headItem from the stored user and then redraws the header views from it. A user
     * with no avatar keeps the previous image, because the ImageComponent is only replaced when an
     * avatar exists.
     */
    private fun onProfileChanged() {
        val user = userStorage.getUser()
        view.findViewById<FrameLayout>(R.id.header_container).apply {
            user.avatar?.let {
                val file = ApiFile(it.url, it.size)
                val image = Image(file)
                headItem += ImageComponent(image)
            }
            headItem += TitleComponent(user.lastName + " " + user.firstName)
            val rating = user.rating?.takeIf { it > 0 }
            // As at construction, a rating of 0 or less is not applied. An earlier rating or points
            // value is removed first, so it does not stay on the header.
            headItem -= RatingComponent::class.java
            headItem -= PointsComponent::class.java
            if (rating != null) {
                headItem += RatingComponent(rating)
                user.points?.let { points -> headItem += PointsComponent(points) }
            }
            val name = (headItem.data[TitleComponent::class.java] as? TitleComponent)?.title
            headerItemName?.text = name

            headerImageView?.setImage(
                    (headItem.data[ImageComponent::class.java] as? ImageComponent)?.image
            )

            val currentRating = (headItem.data[RatingComponent::class.java] as? RatingComponent)?.rating
            headerItemRating?.text = String.format(context.string(R.string.rating_value), currentRating)
            headerItemRating?.visible()
            // The container is shown first and then hidden below if there is no rating. Points
            // never exist without a rating, so this gives the same result as the two-view check in
            // init.
            headerItemRatingContainer?.visible()
            if (currentRating == null) {
                headerItemRating?.gone()
            }
            val points = (headItem.data[PointsComponent::class.java] as? PointsComponent)?.points
            if (points != null) {
                headerItemPoints?.text = context.quantityString(R.plurals.points_quantity, points, points)
                headerItemPoints?.visible()
            } else {
                headerItemPoints?.gone()
            }

            if (headerItemRating?.visibility == View.GONE) {
                headerItemRatingContainer?.gone()
            } else {
                headerItemRatingContainer?.visible()
            }
        }
    }

    /**
     * Only stores the id. The row is highlighted the next time the drawer starts dragging or
     * settling.
     */
    fun setSelectedModuleId(moduleId: Int) {
        selectedModuleId = moduleId
    }

    /**
     * "team" modules are shown only to BOSS users or group managers. Every other type is always
     * shown.
     */
    private fun isModuleVisible(user: User, module: ConfigurationModule): Boolean {
        return when (module.type) {
            "team" -> user.role == User.Role.BOSS || user.isGroupManager
            else -> true
        }
    }

    /**
     * Returns false when there is no layout manager, and when no row has a positive count, since
     * indexOf(null) gives -1. For example, the last new row at 12 with row 8 the last visible
     * gives true.
     */
    private fun checkVisibleNewSections(): Boolean {
        val lastVisibleItem = layoutManager?.findLastVisibleItemPosition() ?: return false
        val lastNewItem = items.findLast { count ->
            (count.data[IsNewCountComponent::class.java] as? IsNewCountComponent)?.let { it.count > 0 }
                    ?: false
        }
        val lastNewIndex = items.indexOf(lastNewItem)
        return lastNewIndex > lastVisibleItem
    }

    /**
     * Scrolls so the last row with a positive count snaps to the top. With no such row, nothing
     * happens.
     */
    private fun scrollToLastNewPosition() {
        val lastNewPosition = items.indexOf(items.findLast { count ->
            (count.data[IsNewCountComponent::class.java] as? IsNewCountComponent)?.let { it.count > 0 }
                    ?: false
        })
        if (lastNewPosition != -1) {
            smoothScroller.targetPosition = lastNewPosition
            layoutManager?.startSmoothScroll(smoothScroller)
        }
    }

    /**
     * Holds one module's values between the configuration lookup and the ComponentData built from
     * it.
     */
    class DrawerMenuItem(
            val id: Int,
            val moduleId : Int,
            val type: String,
            val title: String,
            val icon: String?,
            val iconRes: Int,
            val newCount: Int,
            val order: Int,
            val link: String?
    )

    companion object {
        /**
         * Duration, in milliseconds, of one full spin of the sync icon.
         */
        private const val ANIMATION_DURATION = 1500L

    }
}
