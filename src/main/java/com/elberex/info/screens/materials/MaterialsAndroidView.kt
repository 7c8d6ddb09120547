/*
 * Android side of the materials screen: it extends AbstractMaterialsView, ties the activity
 * toolbar's scrolling to the list while the screen is shown, passes empty and non-empty list
 * events to one outside listener, and sends menu clicks to the presenter. prepareMenu caches the
 * menu and its download items before it calls presenter.onMenuPrepared(). setUpMenu then only
 * changes the titles and visibility of those cached items.
 */
package com.elberex.info.screens.materials

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.getModuleTitle
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.string
import com.elberex.core.view.ElberexToolbar
import com.elberex.info.R_2
import com.elberex.screens.android.screen.list.OnEmptyListener
import javax.inject.Inject

/**
 * Реализация Экрана Материалы для Android клиента
 *
 * @property emptyListener слушатель для обработки пустого экрана
 * @property menu меню текущего экрана
 * @property downloadAll кнопка "Скачать все" в меню
 * @property cancelAll кнопка "Отменить все" в меню
 * @property deleteDownloads кнопка "Удалить загрузки" в меню
 * @property toolbar ссылка на тулбар экрана
 */
open class MaterialsAndroidView @Inject constructor(
        @IsTablet protected val isTablet: Boolean,
        configurationManager: ConfigurationManager
) : AbstractMaterialsView<MaterialsPresenter>(configurationManager) {

    /**
     * Only one listener is kept, and a later call to setOnEmptyListener replaces it. While it is
     * null, the empty-state events are not passed on.
     */
    private var emptyListener: OnEmptyListener? = null

    /**
     * These are filled in prepareMenu. Until then they are null, and setUpMenu changes nothing.
     */
    private var menu: Menu? = null
    private var downloadAll: MenuItem? = null
    private var cancelAll: MenuItem? = null
    private var deleteDownloads: MenuItem? = null

    override fun getEmptyViewLayoutId(): Int = R_2.layout.materials_placeholder

    override val isSwipeEnabled: Boolean get() = !isTablet

    fun setOnEmptyListener(emptyListener: OnEmptyListener) {
        this.emptyListener = emptyListener
    }

    /**
     * On a tablet the module title is used, or an empty string when there is none.
     */
    override fun getTitle(): String = if (isTablet) getModuleTitle().orEmpty() else super.getTitle()

    /**
     * The toolbar is looked up on first use, so the activity must already hold a view with this
     * id. A host that is not an AppCompatActivity makes the cast throw.
     */
    private val toolbar: ElberexToolbar by lazy {
        (activity as AppCompatActivity).findViewById<ElberexToolbar>(R_2.id.toolbar)
    }

    override fun showed() {
        super.showed()
        toolbar.setRecyclerView(list)
        toolbar.setScrollEnabled(true)
    }

    override fun hided() {
        super.hided()
        // This undoes showed(): the list is detached, toolbar scrolling is turned back on, and the
        // current expanded state is saved. If expanded is null, an empty list is saved.
        toolbar.removeRecyclerView(list)
        setScrollable(true)
        presenter.saveExpandedState(expanded ?: emptyList())
    }

    override fun onEmpty() {
        super.onEmpty()
        emptyListener?.onEmpty()
    }

    override fun onNotEmpty() {
        super.onNotEmpty()
        emptyListener?.onNotEmpty()
    }

    override fun prepareMenu(menu: Menu) {
        super.prepareMenu(menu)
        this.menu = menu
        this.downloadAll = menu.findItem(R_2.id.action_download_all)
        this.cancelAll = menu.findItem(R_2.id.action_cancel_all)
        this.deleteDownloads = menu.findItem(R_2.id.action_delete_downloads)

        val searchItem = menu.findItem(R_2.id.action_search)
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Toolbar scrolling is off while search is expanded and comes back on when search
                // collapses.
                toolbar.setScrollEnabled(false)

                return false
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                toolbar.setScrollEnabled(true)

                return false
            }
        })
        presenter.onMenuPrepared()
    }

    private fun setScrollable(scrollable: Boolean) {
        toolbar.setScrollEnabled(scrollable)
    }

    override fun destroy() {
        super.destroy()
        // After the parent cleanup, the saved expanded state is reset to an empty list, unlike
        // hided(), which saves the current one.
        presenter.saveExpandedState(listOf())
    }

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // The four handled ids return true, and any other item goes to the parent.
        if (menuItem.itemId == R_2.id.action_search) {
            presenter.onSearchClick()
            return true
        } else if (menuItem.itemId == R_2.id.action_download_all) {
            presenter.onDownloadAllClick()
            return true
        } else if (menuItem.itemId == R_2.id.action_cancel_all) {
            presenter.onCancelAllClick()
            return true
        } else if (menuItem.itemId == R_2.id.action_delete_downloads) {
            presenter.onDeleteDownloadsClick()
            return true
        }

        return super.onMenuItemSelected(menuItem)
    }

    override fun setUpMenu(totalSize: String, isShowDownloadAll: Boolean, isShowCancelAll: Boolean, isShowDeleteDownloads: Boolean) {
        // With totalSize "12 MB", the title becomes the localized download-all text followed by "
        // (12 MB)".
        downloadAll?.title = context.string(R_2.string.info_context_menu_download_all_button) + " ($totalSize)"
        downloadAll?.isVisible = isShowDownloadAll
        cancelAll?.isVisible = isShowCancelAll
        deleteDownloads?.isVisible = isShowDeleteDownloads
        // The context menu item is shown when at least one of the three actions is shown. If all
        // three flags are false, it is hidden.
        menu?.findItem(R_2.id.context_menu)?.isVisible = isShowDownloadAll || isShowCancelAll || isShowDeleteDownloads
    }
}
