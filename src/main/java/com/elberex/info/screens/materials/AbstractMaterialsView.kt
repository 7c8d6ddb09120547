/*
 * Abstract base screen that shows materials as a grouped, expandable list in a RecyclerView inside
 * a swipe-to-refresh layout. It sends user actions such as refresh, search and item clicks to the
 * presenter, and offers methods the presenter calls to update the list, restore scrolling and show
 * snackbars, toasts and dialogs. bindView wires the refresh listener, layout manager, adapter,
 * empty-state observer and shadow decoration, and onRootInitialized inserts the optional empty
 * view. The adapter and layout manager stay null until bindView runs, so the forwarding methods do
 * nothing before then. The bySwipe flag picks between the swipe spinner and the base progress
 * view.
 */
package com.elberex.info.screens.materials

import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.dialogs.MaterialDownloadDialogProvider
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.providers.MaterialDownloadToastProvider
import com.elberex.core.screens.details.BaseDetailsView
import com.elberex.core.services.Notifier
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.view.decorators.ElberexGroupShadowDecorator
import com.elberex.downloadable.Downloadable
import com.elberex.info.R_2
import com.elberex.info.screens.materials.adapters.MaterialComponentAdapter
import com.elberex.info.screens.materials.adapters.OnFavoriteClick
import com.elberex.screens.android.screen.list.EmptyDataObserver
import com.elberex.screens.android.screen.list.OnEmptyListener
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
import javax.inject.Inject

/**
 * The presenter must also implement OnComponentClickListener and OnFavoriteClick, because
 * createAdapter and the dialog methods cast it to both.
 */
abstract class AbstractMaterialsView<P : MaterialsPresenter> @Inject constructor(
    protected val configurationManager: ConfigurationManager
) : BaseDetailsView<P>(), OnEmptyListener, SwipyRefreshLayout.OnRefreshListener {

    /**
     * Looked up lazily from root, so the first access must come after the root view exists;
     * onRootInitialized is the first place it is used.
     */
    private val emptyView: FrameLayout by lazy {
        root.findViewById<FrameLayout>(R_2.id.empty_view_container)
    }

    private val refreshLayout: SwipyRefreshLayout by lazy {
        root.findViewById<SwipyRefreshLayout>(R_2.id.swipe_layout)
    }

    private val loadingView: View by bind(R_2.id.loading)

    val list: RecyclerView by lazy {
        root.findViewById<RecyclerView>(R_2.id.list)
    }

    /**
     * Assigned only in bindView, so every method that uses adapter?. is a no-op before the screen
     * is bound.
     */
    var adapter: MaterialComponentAdapter? = null
        private set

    /**
     * Kept as the concrete LinearLayoutManager because setOffset needs scrollToPositionWithOffset,
     * which the base LayoutManager type lacks.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Set by onRefresh and cleared by fadeOutProgress; while it is true, progress is shown as the
     * pull spinner instead of the base progress view.
     */
    private var bySwipe = false

    /**
     * Zero means no custom empty layout, and the empty container then stays with no child.
     */
    protected open fun getEmptyViewLayoutId(): Int {
        return 0
    }

    /**
     * Swipe refresh is disabled unless a subclass overrides this.
     */
    protected open val isSwipeEnabled: Boolean
        get() = false

    private val networkDialogWrapper: NetworkDialogWrapper by lazy {
        BaseApp.getApplication().assembly.getInstance(NetworkDialogWrapper::class.java)
    }

    /**
     * Unlike the lazy networkDialogWrapper, this and the toast provider are resolved when the view
     * is constructed, so the application assembly must already be ready then.
     */
    private val materialDownloadDialogProvider: MaterialDownloadDialogProvider =
        BaseApp.getApplication().assembly.getInstance(MaterialDownloadDialogProvider::class.java)

    private val materialDownloadToastProvider: MaterialDownloadToastProvider =
        BaseApp.getApplication().assembly.getInstance(MaterialDownloadToastProvider::class.java)

    override fun onRootInitialized(root: View) {
        // The layout is inflated against the container without attaching, then added once. The
        // container starts hidden, and onEmpty and onNotEmpty toggle it later.
        if (getEmptyViewLayoutId() != 0) {
            val view: View = LayoutInflater.from(context)
                .inflate(getEmptyViewLayoutId(), emptyView, false)
            emptyView.addView(view)
        }
        emptyView.visibility = View.GONE
    }

    /**
     * Empty hooks that subclasses with a layout switch, a search query or a download menu
     * override.
     */
    open fun showSwitchLayout() {
        return
    }

    open fun setQuery(filter: String?) {
        return
    }

    open fun setUpMenu(
        totalSize: String,
        isShowDownloadAll: Boolean,
        isShowCancelAll: Boolean,
        isShowDeleteDownloads: Boolean
    ) {
        return
    }

    open fun hideSwitchLayout() {
        return
    }

    override fun bindView(view: View) {
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.isEnabled = isSwipeEnabled
        refreshLayout.setColorSchemeResources(R_2.color.refresh_color)

        val layoutManager: RecyclerView.LayoutManager = createLayoutManager()
        // useFixedSize always returns false, so auto-measure is turned off here.
        layoutManager.setAutoMeasureEnabled(useFixedSize())

        list.layoutManager = layoutManager
        adapter = createAdapter()
        list.adapter = adapter

        // The observer gets this screen as its OnEmptyListener, which is how onEmpty and
        // onNotEmpty below are reached as the adapter's contents change.
        adapter?.registerAdapterDataObserver(EmptyDataObserver(adapter, this))

        // With no item animator, notifyItemChanged redraws rows at once instead of cross-fading
        // them.
        list.itemAnimator = null

        // Items of view type 1 always get the group shadow, other items only while selected
        list.addItemDecoration(ElberexGroupShadowDecorator(context) { _, position ->
            val fromAdapter = adapter?.getItemViewType(position) == 1
            // findViewHolderForAdapterPosition returns null for rows not currently laid out, and
            // the == true check turns that null into no shadow.
            return@ElberexGroupShadowDecorator if (!fromAdapter) {
                list.findViewHolderForAdapterPosition(position)?.itemView?.isSelected == true
            } else {
                true
            }
        })
    }

    /**
     * The direction is ignored, so a pull from either edge starts the same refresh.
     */
    override fun onRefresh(direction: SwipyRefreshLayoutDirection) {
        bySwipe = true
        presenter.onRefreshClick()
    }

    private fun useFixedSize(): Boolean {
        return false
    }

    override fun getLayoutId(): Int = R_2.layout.screen_info_material_list

    override fun fadeInProgress() {
        // Both conditions are needed. A refresh marked by bySwipe still falls back to the base
        // progress view when swipe is disabled. Posting defers the change until the layout is
        // ready to take it.
        if (bySwipe && isSwipeEnabled) {
            refreshLayout.post { refreshLayout.isRefreshing = true }
        } else {
            super.fadeInProgress()
        }
    }

    override fun fadeOutProgress() {
        if (bySwipe && isSwipeEnabled) {
            refreshLayout.post { refreshLayout.isRefreshing = false }
        } else {
            super.fadeOutProgress()
        }
        // Cleared in both branches, so the next load started by the presenter uses the base
        // progress view again.
        bySwipe = false
    }

    private fun createLayoutManager(): RecyclerView.LayoutManager {
        val manager = LinearLayoutManager(context)
        layoutManager = manager
        return manager
    }

    /**
     * Both casts throw if the presenter lacks either interface. minSectionCount comes from the
     * current configuration at the moment the adapter is created.
     */
    protected open fun createAdapter(): MaterialComponentAdapter {
        return MaterialComponentAdapter(
            presenter as OnComponentClickListener,
            presenter as OnFavoriteClick,
            configurationManager.configuration.minSectionCount
        )
    }

    /**
     * Each key is a group header and its value holds that group's child items.
     */
    fun setData(data: Map<ComponentData, List<ComponentData>>) {
        adapter?.setData(data)
    }

    fun expandGroup(position: Int) {
        adapter?.expandGroup(position)
    }

    fun collapseGroup(position: Int) {
        adapter?.collapseGroup(position)
    }

    fun setExpanded(expanded: List<ComponentData>) {
        adapter?.setExpandedItems(expanded)
    }

    val expanded: List<ComponentData>?
        get() = adapter?.expandedItems

    /**
     * Scrolls so that item 0's top sits offset pixels above the list top. For example, a saved
     * offset of 300 gives scrollToPositionWithOffset(0, -300). This pairs with the offset getter
     * below.
     */
    fun setOffset(offset: Int) {
        layoutManager?.scrollToPositionWithOffset(0, -offset)
    }

    val offset: Int
        get() = list.computeVerticalScrollOffset()

    /**
     * Linear scan over stable item ids that refreshes only the first match. For example, id 7
     * found at position 3 leads to notifyItemChanged(3). Nothing happens if there is no match or
     * no adapter.
     */
    fun refreshItemById(id: Int) {
        for (i in 0 until (adapter?.itemCount ?: 0)) {
            if (adapter?.getItemId(i) == id.toLong()) {
                refreshItem(i)
                break
            }
        }
    }

    fun refreshItem(position: Int) {
        adapter?.notifyItemChanged(position)
    }

    fun refreshAll() {
        adapter?.notifyDataSetChanged()
    }

    override fun getMenuResourceId(): Int = R_2.menu.info_main

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Only search is handled here; every other menu item goes to the base class.
        if(menuItem.itemId == R_2.id.action_search) {
            presenter.onSearchClick()
            return true
        }
        return super.onMenuItemSelected(menuItem)
    }

    /**
     * The spinner is stopped here so that a refresh ending in an empty list does not leave it
     * running.
     */
    override fun onEmpty() {
        refreshLayout.isRefreshing = false
        list.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }

    override fun onNotEmpty() {
        refreshLayout.isRefreshing = false
        list.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
    }

    fun setSelected(data: ComponentData?) {
        adapter?.setSelected(data)
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar.invoke(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar.invoke(root)
    }

    fun showDownloadInProgressMessage() {
        Notifier.notify(root, R_2.string.info_catalog_already_downloading, Notifier.Length.LONG)
    }

    fun showNoFreeSpaceError() {
        Notifier.notify(root, R_2.string.common_no_free_space, Notifier.Length.LONG)
    }

    fun showNeedDownloadDialog() {
        Notifier.notify(root, R_2.string.common_download_hint_text, Notifier.Length.LONG)
    }

    /**
     * The dialog callback's two arguments are dropped and only the listener is invoked.
     */
    fun showNetworkWarningDialog(listener: () -> Unit) {
        networkDialogWrapper.showNetworkDialog(
            context,
            R_2.string.profile_dialog_network_limited_message
        ) { _, _ -> listener() }
    }

    fun showDownloadDeletedToast() {
        materialDownloadToastProvider.showDownloadDeletedToast(root)
    }

    fun showAddedToDownloadsToast() {
        materialDownloadToastProvider.showAddedToDownloadsToast(root)
    }

    fun showAddedToDownloadsQueueToast() {
        materialDownloadToastProvider.showAddedToDownloadsQueueToast(root)
    }

    /**
     * Each download dialog below gets the presenter as its click listener, so the dialog buttons
     * report back to the presenter.
     */
    fun showOnPauseClickDialog(materialTitle: String, downloadable: Downloadable) {
        materialDownloadDialogProvider.showMaterialOnPauseDialog(
            root,
            materialTitle,
            presenter as OnComponentClickListener
        )
    }

    fun showProblemsWithDownloadDialog() {
        materialDownloadDialogProvider.showProblemsWithDownloadDialog(
            root,
            presenter as OnComponentClickListener
        )
    }

    fun showMaterialInDownloadingDialog(materialTitle: String) {
        materialDownloadDialogProvider.showMaterialInDownloadingDialog(
            root,
            materialTitle,
            presenter as OnComponentClickListener
        )
    }

    fun showNoFreeSpaceDialog() {
        materialDownloadDialogProvider.showNotEnoughSpaceDialog(
            root,
            presenter as OnComponentClickListener
        )
    }

    fun showConnectionError() {
        Notifier.notify(
            root,
            R_2.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    /**
     * Unlike the other dialogs, this one is given the downloadable itself so the delete dialog
     * knows what to remove.
     */
    fun showOnDownloadedClickDialog(title: String, downloadable: Downloadable) {
        materialDownloadDialogProvider.showDeleteMaterialDialog(
            root,
            title,
            downloadable,
            presenter as OnComponentClickListener
        )
    }

    fun showDownloadableInQueueDialog(materialTitle: String) {
        materialDownloadDialogProvider.showOnDownloadInQueueDialog(
            root,
            materialTitle,
            presenter as OnComponentClickListener
        )
    }

    fun showOnUpdateClickDialog() {
        materialDownloadDialogProvider.showMaterialNeedUpdateDialog(
            root,
            presenter as OnComponentClickListener
        )
    }

    /**
     * Opens the system internal storage settings through its intent action string, with request
     * code 0.
     */
    fun onGoToStorageCLick() {
        val storage = Intent("android.settings.INTERNAL_STORAGE_SETTINGS")
        ActivityCompat.startActivityForResult(activity, storage, 0, null)
    }

    fun showDownloadDeletedToastFromMenu() {
        Notifier.notify(root, R_2.string.common_downloads_deleted_text, Notifier.Length.LONG)
    }

    fun showDownloadingCancelledToast() {
        Notifier.notify(
            root,
            R_2.string.common_downloads_downloading_cancelled_alert, Notifier.Length.LONG
        )
    }

    /**
     * Loading hides the empty view, but hideLoading does not restore it; the empty observer
     * decides that afterwards.
     */
    fun showLoading() {
        loadingView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
    }

    fun hideLoading() {
        loadingView.visibility = View.GONE
    }
}
