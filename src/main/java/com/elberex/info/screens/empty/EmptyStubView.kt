/*
 * Shows a fixed stub screen with a search menu, where bindView wires nothing and the search action
 * is the only item handled here.
 */
package com.elberex.info.screens.empty

import android.view.MenuItem
import android.view.View
import com.elberex.core.getModuleTitle
import com.elberex.info.R_2
import com.elberex.screens.android.screen.base.AndroidView

class EmptyStubView : AndroidView<EmptyPresenter>() {

    override fun getLayoutId() = R_2.layout.screen_empty_stub
    override fun getMenuResourceId() = R_2.menu.info_search_menu

    override fun bindView(view: View) = Unit

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R_2.id.action_search -> presenter.onSearchClick()
            else -> return super.onMenuItemSelected(menuItem)
        }
        return true
    }

    /**
     * Falls back to an empty title when the module title is null.
     */
    override fun getTitle(): String = getModuleTitle().orEmpty()
}
