/*
 * Shows a list of downloadable items with a storage bar, a filter menu item, and a set of dialogs
 * and snackbars; it holds no download logic itself. User actions go to the presenter: row clicks
 * through the adapter, dialog choices through the dialog provider, and the filter item through
 * onFilterClick. The presenter calls back into the show, set, refresh and update methods to change
 * what is displayed. The menu kept by prepareMenu is shared by the filter-state methods, which do
 * nothing until the menu has been prepared.
 */
package com.elberex.profile.screens.downloads

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.ItemTouchHelper

import com.elberex.core.app.BaseApp
import com.elberex.core.SnackBarAction
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.dialogs.MaterialDownloadDialogProvider
import com.elberex.core.providers.FilterItem
import com.elberex.core.providers.MaterialDownloadToastProvider
import com.elberex.core.root
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import com.elberex.core.services.QualityDownloadable
import com.elberex.core.string
import com.elberex.core.view.adapters.SwipeCallback
import com.elberex.core.view.decorators.StubLineDecorator
import com.elberex.downloadable.Downloadable
import com.elberex.myteam.screens.employee_details.profile.ProfileStringsProvider
import com.elberex.profile.R_2
import com.elberex.profile.screens.downloads.adapter.DownloadsAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class DownloadsAndroidView : ElberexListView<DownloadsPresenter, DownloadsAdapter>() {

    /**
     * Stays null until prepareMenu runs, so earlier calls to setFilterActive, hideFilters and the
     * like are silently ignored.
     */
    private var menu: Menu? = null

    /**
     * These helpers are fetched from the application's assembly when the view object is built, so
     * the application must be set up before this class is created.
     */
    private val materialDownloadDialogProvider: MaterialDownloadDialogProvider =
        BaseApp.application.assembly.getInstance(MaterialDownloadDialogProvider::class.java)

    private val materialDownloadToastProvider: MaterialDownloadToastProvider =
        BaseApp.application.assembly.getInstance(MaterialDownloadToastProvider::class.java)

    private val profileStringProvider: ProfileStringsProvider =
        BaseApp.application.assembly.getInstance(ProfileStringsProvider::class.java)

    /**
     * The lookup is lazy so it runs on first use, after root is available; reading it before the
     * layout is bound would not find the view.
     */
    private val totalSpace: TextView by lazy { root.findViewById(R_2.id.total_space) }

    private val filledSpace: ProgressBar by lazy { root.findViewById(R_2.id.filled_space) }

    /**
     * With the item animator removed, row changes apply without animation. The touch helper lets
     * rows be swiped, and it gets the adapter so the swipe callback can act on the swiped item.
     */
    override fun bindView(view: View) {
        super.bindView(view)
        recyclerView.itemAnimator = null
        recyclerView.addItemDecoration(StubLineDecorator(context))

        ItemTouchHelper(SwipeCallback(context, adapter)).attachToRecyclerView(list)
    }

    override fun getLayoutId() = R_2.layout.screen_downloads

    override fun createAdapter(): DownloadsAdapter {

        return DownloadsAdapter(
            onComponentClickListener = presenter
        )
    }

    override fun getMenuResourceId(): Int {

        return R_2.menu.menu_downloads
    }

    override fun getEmptyViewLayoutId(): Int {
        return R_2.layout.screen_downloads_empty
    }

    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {

        // Only the filter item is handled here. It returns true to mark the event consumed, and
        // every other item goes to the base class.
        return when (menuItem?.itemId) {

            R_2.id.filter -> {
                presenter.onFilterClick()
                true
            }

            else -> super.onMenuItemSelected(menuItem)
        }
    }
    override fun prepareMenu(menu: Menu?) {
        // The filter's visibility is read before the base class prepares the menu and written back
        // afterwards, so a hide or show chosen earlier survives that call. A missing menu or item
        // counts as hidden.
        val wasVisible = menu?.findItem(R_2.id.filter)?.isVisible ?: false
        super.prepareMenu(menu)

        this.menu = menu
        menu?.findItem(R_2.id.filter)?.let { filter ->
            filter.isVisible = wasVisible
            // The filter item uses a custom action view, which takes taps itself, so each tap is
            // forwarded to onMenuItemSelected by hand.
            filter.actionView?.setOnClickListener {
                onMenuItemSelected(filter)
            }
        }
    }

    fun setDownloads(downloadableItems: List<ComponentData>) {

        adapter.setItems(downloadableItems)
    }

    fun showNetworkError() {
        Notifier.notify(
            root,
            R_2.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    fun showRemoveFromQueueDialog(materialTitle: String) {
        materialDownloadDialogProvider.showOnDownloadInQueueDialog(
            root,
            materialTitle,
            presenter
        )
    }

    fun showMaterialUnavailableToast(componentData: ComponentData) {
        val snackBarAction = SnackBarAction(
            context.string(R_2.string.common_delete_button)
        ) {
            // The snackbar's delete action asks the presenter to remove the same item the snackbar
            // was shown for.
            presenter.onRemoveItemFromComponentData(componentData)
        }
        materialDownloadToastProvider.showMaterialUnavailableToast(root, snackBarAction)
    }

    override fun getTitle() = context.getString(R_2.string.profile_downloads_tab)
    fun showQualityDialog(
        downloadable: QualityDownloadable,
        function: (String) -> Unit
    ) {
        // The provider's callback has two arguments; only the second, the chosen quality string,
        // is passed on to the caller.
        materialDownloadDialogProvider.showQualityDialog(
            root,
            downloadable,
            presenter,
            { _, q ->
                function(q)
            },
            0
        )
    }

    fun showOnDownloadingClickDialog(materialTitle: String) {
        materialDownloadDialogProvider.showMaterialInDownloadingDialog(
            root,
            materialTitle,
            presenter
        )
    }

    fun showDeleteAllMaterialsDialog(sizeAll: Long) {
        materialDownloadDialogProvider.showDeleteAllMaterialsDialog(
            root,
            sizeAll,
            componentClickListener = presenter
        )
    }

    fun showOnPauseClickDialog(materialTitle: String) {
        materialDownloadDialogProvider.showMaterialOnPauseDialog(
            root,
            materialTitle,
            presenter
        )
    }

    fun showNoFreeSpaceDialog() {
        materialDownloadDialogProvider.showNotEnoughSpaceDialog(
            root,
            presenter
        )
    }

    fun showOnDownloadedClickDialog(title: String, downloadable: Downloadable) {
        materialDownloadDialogProvider.showDeleteMaterialDialog(
            root,
            title,
            downloadable,
            presenter
        )
    }

    fun showOnNeedUpdateDialog() {
        materialDownloadDialogProvider.showMaterialNeedUpdateDialog(
            root,
            presenter
        )
    }

    fun showErrorProblemsWithDownloadDialog() {
        materialDownloadDialogProvider.showProblemsWithDownloadDialog(
            root,
            presenter
        )
    }

    fun showErrorNoSpaceDialog() {
        materialDownloadDialogProvider.showNotEnoughSpaceDialog(
            root,
            presenter
        )
    }

    override fun refreshAll() {
    adapter.notifyDataSetChanged()
  }

    /**
     * Redraws only the row at that adapter position, unlike refreshAll, which rebinds every row.
     */
    fun refreshItem(position: Int) {
        adapter.notifyItemChanged(position)
    }

    fun updateFreeAndTotalSpace(freeSpaceText: String, totalSpaceText: String) {
        totalSpace.text = profileStringProvider.getTotalSpaceText(freeSpaceText, totalSpaceText)
    }

    /**
     * The value is a percentage. Above 90 the bar is marked selected, so 91 selects it and 90 does
     * not, and drawables can react to that state.
     */
    fun updateProgressbar(percentFilledSpace: Int) {
        filledSpace.progress = percentFilledSpace
        filledSpace.isSelected = percentFilledSpace > 90
    }

    fun showDeleteDownloadToast() {
        materialDownloadToastProvider.showDownloadDeletedToast(root)
    }

    fun showCancelDownloadsDialog(function: () -> Unit) {
        val dialog = MaterialAlertDialogBuilder(context)
            .setView(R_2.layout.dialog_cancel_all)
            .setTitle(R_2.string.common_downloads_cancel_downloads_confirmation_title)
            .setMessage(R_2.string.common_downloads_cancel_downloads_confirmation_hint)
            .show()

        // Yes and no are views in the custom layout, not the builder's buttons, so their listeners
        // are attached after show() returns. Yes runs the callback before closing the dialog, and
        // no only closes it.
        with(dialog.root) {
            findViewById<AppCompatTextView>(R_2.id.yes).setOnClickListener {
                function()
                dialog.dismiss()
            }
            findViewById<AppCompatTextView>(R_2.id.no).setOnClickListener { dialog.dismiss() }
        }
    }

    fun showFilterDialog(
      types: List<FilterItem>,
      chooses: BooleanArray,
      cancelFunction: () -> Unit,
      function: () -> Unit
  ) {
    MaterialAlertDialogBuilder(context)
        .also {
          // Titles and flags are matched by index, so types and chooses must be the same length.
          // The dialog writes each tick back into the chooses array, so the caller reads the new
          // choices from that array when function runs; that is why the item listener does
          // nothing.
          it.setMultiChoiceItems(types.map { type -> type.title }.toTypedArray(), chooses) {
                _, _, _ ->
              /*nothing*/
            }
        }
        .setTitle(R_2.string.common_filters_title_text)
        .setOnCancelListener { cancelFunction() }
        .setNegativeButton(android.R.string.cancel) { di, _ -> di.cancel() }
        .setPositiveButton(android.R.string.ok) { di, _ ->
          function()
          di.dismiss()
        }.show()
  }

    fun setFilterActive() {
      // Shows the is_new marker inside the filter's action view. setFilterNotActive uses
      // INVISIBLE, so the marker keeps its space and the layout does not shift.
      menu?.findItem(R_2.id.filter)?.actionView?.findViewById<View>(R_2.id.is_new)
          ?.visibility = View.VISIBLE
    }

    fun setFilterNotActive() {
      menu?.findItem(R_2.id.filter)?.actionView?.findViewById<View>(R_2.id.is_new)
          ?.visibility = View.INVISIBLE
    }

    fun hideFilters() {
        // The hidden state set here is what prepareMenu reads and restores the next time the menu
        // is prepared.
        menu?.findItem(R_2.id.filter)?.isVisible = false
    }
  fun showFilters() {
      menu?.findItem(R_2.id.filter)?.isVisible = true
  }
}
