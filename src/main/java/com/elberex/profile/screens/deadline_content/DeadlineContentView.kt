/*
 * Android list screen for deadline content. It builds the component adapter with the presenter as
 * click listener and owns the filter menu item. The presenter sets the item's visibility and
 * applied state through four methods; each stores a flag and calls invalidateMenuItems, which
 * applies the flags to the current menu. prepareMenu stores the menu and reapplies the flags, so
 * calls made before the menu exists still take effect.
 */
package com.elberex.profile.screens.deadline_content

import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.providers.FilterItem
import com.elberex.profile.R_2
import com.elberex.profile.screens.deadline_content.adapter.DeadlineContentAdapter
import com.elberex.screens.android.screen.list.AndroidListView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal class DeadlineContentView : AndroidListView<DeadlineContentPresenter, ComponentAdapter>() {

    override fun createAdapter(): DeadlineContentAdapter {
        return DeadlineContentAdapter(presenter as OnComponentClickListener)
    }

    override fun getLayoutId(): Int {
        return R_2.layout.screen_list_padding
    }

    override fun getMenuResourceId(): Int {
        return R_2.menu.deadline_content
    }

    private var currentMenu: Menu? = null

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        currentMenu = menu
        menu?.findItem(R_2.id.filter)?.let {
            // Clicks on the item's action view are routed to onMenuItemSelected, so they reach the
            // presenter the same way as a normal menu selection.
            it.actionView?.setOnClickListener { _ ->
                onMenuItemSelected(it)
            }
        }
        invalidateMenuItems()
    }

    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        if (menuItem?.itemId == R_2.id.filter) {
            presenter.onFilterMenuItemClick()
            return true
        }
        return super.onMenuItemSelected(menuItem)
    }

    fun setItems(list: List<ComponentData>) {
        (adapter as ComponentAdapter).setItems(list)
    }

    fun showFilterDialog(filters: List<FilterItem>, chooses: Array<Boolean>, function: (Array<Boolean>) -> Unit) {
        // The dialog writes checks into this copy, so the presenter's array is left untouched
        // until OK passes the copy back; Cancel discards the changes.
        val newChooses = chooses.toBooleanArray()
        val builder = MaterialAlertDialogBuilder(context)
        builder
            .setMultiChoiceItems(
                filters.map { it.title }.toTypedArray(), newChooses
            ) { dialogInterface, which, isChecked ->
            }
            .setTitle(R_2.string.common_filters_title_text)
            .setNegativeButton(android.R.string.cancel) { dialogInterface, which ->
                dialogInterface.cancel()
            }
            .setPositiveButton(android.R.string.ok) { dialogInterface, which ->
                function.invoke(newChooses.toTypedArray())
                dialogInterface.dismiss()
            }
            .show()
    }

    /**
     * Kept so that invalidateMenuItems can reapply state whenever the menu is prepared again.
     */
    private var isFilterVisible: Boolean = false

    private var isFilterApplied: Boolean = false

    fun showFilterMenuItem() {
        isFilterVisible = true
        invalidateMenuItems()
    }

    fun hideFilterMenuItem() {
        isFilterVisible = false
        invalidateMenuItems()
    }

    fun setFilterApplied() {
        isFilterApplied = true
        invalidateMenuItems()
    }

    fun setFilterNormal() {
        isFilterApplied = false
        invalidateMenuItems()
    }

    private fun invalidateMenuItems() {
        currentMenu?.findItem(R_2.id.filter)?.let {
            it.setVisible(isFilterVisible)
            // The is_new view inside the action view is the applied marker. It is visible while
            // any filter is selected and gone otherwise.
            it.actionView?.findViewById<View>(R_2.id.is_new)?.visibility = if (isFilterApplied) View.VISIBLE else View.GONE
        }
    }
}
