/*
 * Screen view for the info categories list, built on the shared list view with its presenter and
 * adapter. The base class drives it through the overridden hooks for layout, empty view, menu and
 * adapter, while bindView tunes the RecyclerView once the view exists. The public methods are the
 * screen's outputs: setCategories hands data to the adapter, and showLoading and hideLoading
 * toggle the loading view. The other public methods route messages to Notifier, the network dialog
 * wrapper, or the download dialog and toast providers, passing root as the anchor and, for
 * dialogs, the presenter.
 */
package com.elberex.info.screens.main

import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.dialogs.MaterialDownloadDialogProvider
import com.elberex.core.dialogs.NetworkDialogWrapper
import com.elberex.core.getModuleTitle
import com.elberex.core.providers.MaterialDownloadToastProvider
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import com.elberex.core.view.decorators.ElberexGroupShadowDecorator
import com.elberex.downloadable.Downloadable
import com.elberex.info.R_2
import com.elberex.info.screens.main.adapters.InfoCategoriesAdapter
import com.elberex.screens.android.screen.base.AndroidView
import javax.inject.Inject

class InfoCategoriesAndroidView @Inject constructor(private val networkDialogWrapper: NetworkDialogWrapper) : ElberexListView<InfoCategoriesPresenter, InfoCategoriesAdapter>() {

    /**
     * Both providers come from the application assembly when the instance is built, not through
     * the constructor, so the assembly must already be set up before this view is created.
     */
    private val materialDownloadDialogProvider: MaterialDownloadDialogProvider =
        BaseApp.getApplication().assembly.getInstance(MaterialDownloadDialogProvider::class.java)

    private val materialDownloadToastProvider: MaterialDownloadToastProvider =
        BaseApp.getApplication().assembly.getInstance(MaterialDownloadToastProvider::class.java)

    private val loadingView by bind<View>(R_2.id.loading)

    override fun bindView(view: View) {
        super.bindView(view)
        // With no item animator, adapter updates from setCategories apply at once instead of
        // running change animations.
        recyclerView.itemAnimator = null
        // The decorator asks for each position whether to treat it as selected; a position without
        // an attached view holder, for example one scrolled off screen, counts as not selected.
        recyclerView.addItemDecoration(ElberexGroupShadowDecorator(context) { recyclerView: RecyclerView, position ->
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
            viewHolder != null && viewHolder.itemView.isSelected
        })
    }

    override fun prepareMenu(menu: Menu?) {
        // Hides the context menu item before the base class prepares the menu; a null menu skips
        // this step and is still handed to super.
        menu?.findItem(R_2.id.context_menu)?.isVisible = false
        super.prepareMenu(menu)
    }

    override fun getLayoutId() = R_2.layout.screen_info_main

    override fun isSwipeEnabled() = true

    override fun getEmptyViewLayoutId() = R_2.layout.empty_materials

    override fun createAdapter(): InfoCategoriesAdapter {
        return InfoCategoriesAdapter(presenter)
    }

    override fun getMenuResourceId(): Int {
        return R_2.menu.info_main
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Every item is reported as handled; only the search action reaches the presenter and
        // clears scrolableEnable.
        val result = true
        if (menuItem.itemId == R_2.id.action_search) {
            presenter.onSearchClick()
            scrolableEnable = false
        }
        return result
    }

    override fun getTitle(): String {
        // The cast lets the getModuleTitle extension for AndroidView apply; a null title becomes
        // an empty string.
        return (this as AndroidView<*>).getModuleTitle().orEmpty()
    }

    fun showConnectionError() {
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun setCategories(list: List<ComponentData>) {
        adapter.setItems(list)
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

    fun showNetworkWarningDialog(listener: () -> Unit) {
        // Both arguments the wrapper passes back are ignored, so the listener runs with no data.
        networkDialogWrapper.showNetworkDialog(context, R_2.string.profile_dialog_network_limited_message) { _, _ ->
            listener()
        }
    }

    fun showOnPauseClickDialog(materialTitle: String, downloadable: Downloadable) {
        materialDownloadDialogProvider.showMaterialOnPauseDialog(root, materialTitle, presenter)
    }

    fun showNoFreeSpaceDialog() {
        materialDownloadDialogProvider.showNotEnoughSpaceDialog(root, presenter)
    }

    fun showOnDownloadedClickDialog(title: String, downloadable: Downloadable) {
        materialDownloadDialogProvider.showDeleteMaterialDialog(root, title, downloadable, presenter)
    }

    fun showDownloadableInQueueDialog(materialTitle: String) {
        materialDownloadDialogProvider.showOnDownloadInQueueDialog(root, materialTitle, presenter)
    }

    fun showOnUpdateClickDialog() {
        materialDownloadDialogProvider.showMaterialNeedUpdateDialog(root, presenter)
    }

    fun showProblemsWithDownloadDialog() {
        materialDownloadDialogProvider.showProblemsWithDownloadDialog(root, presenter)
    }

    fun showMaterialInDownloadingDialog(materialTitle: String) {
        materialDownloadDialogProvider.showMaterialInDownloadingDialog(root, materialTitle, presenter)
    }

    fun showAddedToDownloadsToast() {
        materialDownloadToastProvider.showAddedToDownloadsToast(root)
    }

    fun showAddedToDownloadsQueueToast() {
        materialDownloadToastProvider.showAddedToDownloadsQueueToast(root)
    }

    fun showDownloadDeletedToast() {
        materialDownloadToastProvider.showDownloadDeletedToast(root)
    }

    fun showLoading() {
        loadingView.visibility = View.VISIBLE
    }

    fun hideLoading() {
        // GONE also removes the loading view from layout, unlike INVISIBLE.
        loadingView.visibility = View.GONE
    }
}
