/*
 * Renders the gift store's main screen. It shows a paged item list, a status bar with the user's
 * points and an orders badge, and toolbar cart and sort items. The presenter drives the screen
 * through the public show, hide and set methods. Menu clicks, status-bar clicks and dialog clicks
 * go back to the presenter. The presenter must also implement OnRequestPageListener and
 * OnComponentClickListener, because it is cast to both. A cart count is held as a pending callback
 * until prepareMenu has bound the cart item.
 */
package com.elberex.gift_store.screens.main

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.CounterBadge
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.getModuleTitle
import com.elberex.core.services.Notifier
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.services.favorites.FavoriteAddedSnackBar
import com.elberex.core.services.favorites.FavoriteRemovedSnackBar
import com.elberex.core.utils.DialogUtils
import com.elberex.gift_store.R_2
import com.elberex.gift_store.screens.main.adapter.ShopItemsComponentAdapter
import com.elberex.gift_store.widgets.StoreStatusView
import com.elberex.screens.android.screen.list.AndroidListView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ShopMainAndroidView : AndroidListView<ShopMainPresenter, ComponentAdapter>() {

    /**
     * Lazy, so the presenter is read on first use. The cast throws if the presenter does not
     * implement OnRequestPageListener.
     */
    private val pagination: ScrollDownPagination by lazy {
        ScrollDownPagination(presenter as OnRequestPageListener)
    }

    private val isTablet: Boolean by lazy {
        (BaseApp.getApplication().assembly
            .getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java))
    }

    private var cartMenuItem: MenuItem? = null
    private var sortMenuItem: MenuItem? = null
    private var cartIconCallback: ((MenuItem) -> Unit)? = null
    private var dialog: AlertDialog? = null
    private val statusBar: StoreStatusView by lazy { root.findViewById(R_2.id.status) }
    private val statusBarShadow: View by lazy { root.findViewById(R_2.id.status_shadow) }

    /**
     * Created once and reused. Tablets switch between the 1- and 3-column managers by orientation,
     * and phones always use the 2-column grid.
     */
    private val layoutManagerFor1Col = LinearLayoutManager(context)
    private val layoutManagerFor2Col = GridLayoutManager(context, 2)
    private val layoutManagerFor3Col = GridLayoutManager(context, 3)

    override fun bindView(view: View) {
        super.bindView(view)
        statusBar.setOnOrdersClickListener {
            presenter.onOrdersClick()
        }
    }

    override fun isSwipeEnabled() = true

    /**
     * Dropping the cart item means a count set while hidden stays pending until prepareMenu finds
     * the item again. sortMenuItem is kept.
     */
    override fun hided() {
        super.hided()
        cartMenuItem = null
    }

    override fun getLayoutId(): Int = R_2.layout.screen_shop_main

    override fun getEmptyViewLayoutId(): Int = R_2.layout.layout_empty_no_gifts

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return if (isTablet) {
            getTabletLayoutManager(context.resources.configuration)
        } else {
            layoutManagerFor2Col
        }
    }

    override fun getMenuResourceId(): Int = R_2.menu.menu_gifts_main

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R_2.id.action_sorting -> presenter.onSortingMenuClick()
            R_2.id.cart -> presenter.onCardClick()
        }
        return super.onMenuItemSelected(menuItem)
    }

    /**
     * The previous sort item's icon is read before the item is rebound, so an icon changed at
     * runtime survives re-preparing the menu.
     */
    override fun prepareMenu(menu: Menu) {
        super.prepareMenu(menu)
        val iconForSort =
            sortMenuItem?.icon
        cartMenuItem = menu.findItem(R_2.id.cart)?.also {
            // A custom action view takes its own clicks, so they are forwarded to
            // onMenuItemSelected to reach presenter.onCardClick.
            it.actionView?.setOnClickListener { view ->
                this.onMenuItemSelected(it)
            }
        }
        sortMenuItem = menu
            .findItem(R_2.id.action_sorting)
            .also {
                if (iconForSort != null)
                    it?.icon = iconForSort
            }
        // Applies any cart count that arrived before this menu item existed.
        applyCartIcon()
    }

    override fun getTitle(): String {
        return getModuleTitle().orEmpty()
    }

    override fun createAdapter(): ShopItemsComponentAdapter {
        return ShopItemsComponentAdapter(
            pagination,
            presenter as OnComponentClickListener
        )
    }


    fun showNetworkError() {
        Notifier.notify(
            root,
            R_2.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    @SuppressLint("InflateParams")
    fun showSortingDialog(sort: Int) {
        val contentView = LayoutInflater
            .from(context)
            .inflate(R_2.layout.dialog_sorting, root as ViewGroup, false)

        val radioGroup = contentView
            .findViewById<RadioGroup>(R_2.id.sorting_radio_group)
        (radioGroup.getChildAt(sort) as Checkable).isChecked = true
        dialog = MaterialAlertDialogBuilder(context)
            .setView(contentView)
            .setTitle(R_2.string.common_filter_sort_text)
            .setPositiveButton(R_2.string.common_filter_sort_text) { _, _ ->
                val checkedIndex = radioGroup.indexOfChild(
                    radioGroup.findViewById(radioGroup.checkedRadioButtonId)
                )
                presenter.onApplySortingClick(checkedIndex)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()

        // Resizing happens after show(), so it acts on a dialog that has already been created.
        if (isTablet) {
            dialog?.apply {
                DialogUtils.resizeDialogWindow(
                    this, contentView,
                    false
                )
            }
        }
    }

    fun setItems(items: List<ComponentData>) {
        (adapter as ComponentAdapter).setItems(items)
    }

    fun addItems(items: List<ComponentData>) {
        (adapter as ComponentAdapter).addItems(items)
    }

    /**
     * Resets paging state, then calls onScrollIsDown straight away instead of waiting for the user
     * to scroll.
     */
    fun resetPage() {
        pagination.reset()
        pagination.onScrollIsDown()
    }

    fun setUserPoints(value: Int) {
        statusBar.setUserPoints(value)
    }

    fun showNewOrderBadge() {
        statusBar.setOrdersBadgeVisible(true)
    }

    fun hideNewOrderBadge() {
        statusBar.setOrdersBadgeVisible(false)
    }

    fun showFavoriteAddedMessage() {
        FavoriteAddedSnackBar(root)
    }

    fun showFavoriteRemovedMessage() {
        FavoriteRemovedSnackBar(root)
    }

    fun refreshItem(item: ComponentData) {
        adapter.notifyItemChanged(item)
    }

    /**
     * Replaces any earlier pending callback, so only the latest count is applied. For example,
     * counts 3 then 5 set before the menu exists apply only 5.
     */
    fun setCartCount(count: Int) {
        cartIconCallback = { it: MenuItem ->
            val counterViewView = it.actionView
            counterViewView?.findViewById<CounterBadge>(R_2.id.badge)?.run {
                setCount(count)
            }
        }
        applyCartIcon()
    }

    /**
     * The menu items may still be null if the menu has not been prepared. In that case only the
     * status views change.
     */
    fun showContent() {
        statusBar.visibility = View.VISIBLE
        statusBarShadow.visibility = View.VISIBLE
        cartMenuItem?.isVisible = true
        sortMenuItem?.isVisible = true
    }

    fun hideContent() {
        statusBar.visibility = View.GONE
        statusBarShadow.visibility = View.GONE
        cartMenuItem?.isVisible = false
        sortMenuItem?.isVisible = false
    }

    /**
     * Runs the pending callback at most once and then clears it. A later prepareMenu applies
     * nothing until setCartCount is called again.
     */
    private fun applyCartIcon() {
        cartMenuItem?.let { item ->
            cartIconCallback?.let { iconCall ->
                iconCall(item)
                cartIconCallback = null
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Only tablets change layout on rotation. For example, turning to landscape gives 3
        // columns.
        if (isTablet) {
            list.layoutManager = getTabletLayoutManager(newConfig)
        }
    }

    /**
     * A null configuration fails the portrait check, so it gets 3 columns.
     */
    fun getTabletLayoutManager(newConfig: Configuration?): RecyclerView.LayoutManager {
        return if (newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Show 1 column in portrait
            layoutManagerFor1Col
        } else {
            // Show 3 columns otherwise
            layoutManagerFor3Col
        }
    }
}
