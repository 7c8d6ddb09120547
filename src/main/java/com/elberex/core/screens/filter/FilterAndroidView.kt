/*
 * Drives a transparent filter screen made of a list of filter components, a toolbar with a clear
 * action and a done button. Row clicks go from the adapter straight to the presenter, cast to
 * OnComponentClickListener. The presenter pushes items, selection changes and the clear item's
 * visibility back through the public methods here. bindView sets up the toolbar itself, so the
 * menu is inflated and prepared there rather than by a host.
 */
package com.elberex.core.screens.filter

import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.tint
import com.elberex.core.view.ElberexToolbar
import com.elberex.screens.android.screen.base.AndroidView
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout

class FilterAndroidView : AndroidView<FilterPresenter>() {

    private val toolbar: ElberexToolbar by lazy { root.findViewById<ElberexToolbar>(R_2.id.toolbar) }
    private var clearMenu: MenuItem? = null

    override fun getTitle(): String = context.getString(R_2.string.common_filters_title_text)

    override fun setTitle(title: String?) {
        toolbar.title = title
    }

    override fun getLayoutId(): Int = R_2.layout.screen_dropdown

    /**
     * Created on first use, and the cast throws at that point if the presenter does not implement
     * OnComponentClickListener.
     */
    private val adapter by lazy { FilterComponentAdapter(presenter as OnComponentClickListener) }


    override fun getMenuResourceId(): Int = R_2.menu.menu_filter


    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)
        // A custom action view takes the tap itself, so its click listener sends the same item to
        // onMenuItemSelected.
        clearMenu = menu?.findItem(R_2.id.clear).apply {
            this?.actionView?.setOnClickListener {
                onMenuItemSelected(this)
            }
        }

        toolbar?.navigationIcon?.let { it.tint(context, R_2.color.navBarElement) }
    }



    override fun onMenuItemSelected(menuItem: MenuItem?): Boolean {
        when (menuItem?.itemId) {
            R_2.id.clear -> presenter.onClearClick()
        }
        return super.onMenuItemSelected(menuItem)

    }

    override fun needSaveTranparent(): Boolean {
        return true
    }

    override fun isTransparent(): Boolean {
        return true
    }

    override fun bindView(view: View) {
        view.findViewById<RecyclerView>(R_2.id.list)?.apply {
            adapter = this@FilterAndroidView.adapter
            layoutManager = LinearLayoutManager(this@FilterAndroidView.context)
        }




        view.findViewById<View?>(R_2.id.done_btn)?.apply {
            visibility = View.VISIBLE
            setOnClickListener { presenter.onDoneClick() }
        }
        // A tap on the root outside any child view closes the screen, the same as the navigation
        // icon.
        view.setOnClickListener { presenter.back() }
        view.findViewById<SwipyRefreshLayout>(R_2.id.swipe_layout).isEnabled = false

        toolbar.setNavigationOnClickListener { presenter.back() }
        toolbar.title = this.title
        toolbar.inflateMenu(menuResourceId)
        prepareMenu(toolbar.menu)
        toolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }

    }


    fun setSelectedInGroup(item: ComponentData, parentId: Int, selected: Boolean? = null) {
        adapter.setSelectedInGroup(item, parentId, selected)
    }

    fun setItems(sourceItems: List<ComponentData>) {
        adapter.items = sourceItems
    }

    fun notifyItemChanged(component: ComponentData) {
        adapter.notifyItemChanged(component)
    }

    /**
     * clearMenu is set only once prepareMenu has run from bindView, and before that this call does
     * nothing.
     */
    fun updateMenuOptions(hasFilters: Boolean) {
        clearMenu?.isVisible = hasFilters
    }

}
