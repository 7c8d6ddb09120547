/*
 * Shows every tag on its own screen, laid out by a FlexboxLayoutManager so the cards wrap across
 * lines, with the presenter receiving each card click. Behaviour splits on the injected IsTablet
 * flag. On tablets the screen is transparent, tapping the root view or the toolbar's navigation
 * icon goes back, and the title goes on the layout's own toolbar. On phones the action bar shows a
 * close icon and the title is set through the base class.
 */
package com.elberex.core.view.adapters.tags

import android.view.Menu
import android.view.View
import androidx.appcompat.app.ActionBar
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.string
import com.elberex.core.view.ElberexToolbar
import com.elberex.screens.android.screen.list.AndroidListView
import com.elberex.screens.android.view.ToolbarController
import com.google.android.flexbox.FlexboxLayoutManager

class TagsAndroidView : AndroidListView<TagsPresenter, TagsAdapter>() {

    private val isTablet: Boolean by lazy {
        BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java)
    }
    private val tabletToolbar: ElberexToolbar by lazy {
        root.findViewById(R_2.id.toolbar)
    }
    private val toolbarController: ToolbarController by lazy {
        BaseApp.getApplication().assembly.getInstance(ToolbarController::class.java)
    }

    override fun createAdapter(): TagsAdapter {
        // The presenter must implement OnComponentClickListener, or this cast throws
        // ClassCastException.
        return TagsAdapter(presenter as OnComponentClickListener)
    }

    override fun bindView(view: View) {
        super.bindView(view)
        if (isTablet) {
            // On tablets the screen is transparent, so a tap on the root view outside the cards
            // acts as back.
            view.setOnClickListener { presenter.back() }
            tabletToolbar.setNavigationOnClickListener { presenter.back() }
        }
    }

    override fun setActionBar(value: ActionBar?) {
        super.setActionBar(value)
        toolbarController.setActionBar(value)
    }

    override fun prepareMenu(menu: Menu) {
        super.prepareMenu(menu)
        if (!isTablet) {
            toolbarController.setBackIconToClose()
        }
    }

    override fun setTitle(value: String?) {
        // A null title falls back to the common tags string.
        val titleToSet = value ?: context.string(R_2.string.common_tags_text)
        if (isTablet) {
            tabletToolbar.title = titleToSet
        } else {
            super.setTitle(titleToSet)
        }
    }

    override fun isTransparent(): Boolean = isTablet

    override fun getLayoutId(): Int {
        return R_2.layout.screen_tags_grid
    }

    override fun createLayoutManager(): FlexboxLayoutManager {
        return FlexboxLayoutManager(context)
    }

    fun setItems(items: List<ComponentData>) {
        // Passes the items straight to the adapter, unwrapped and untruncated, unlike the group
        // row.
        adapter.setItems(items)
    }
}
