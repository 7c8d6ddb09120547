/*
 * Shows a selectable list screen: a toolbar with search, radio-button rows built by a component
 * adapter, a submit button and several placeholder layouts. Row taps, parent-dialog picks, search
 * text, submit and back are all passed to the presenter. The presenter updates the view through
 * setItems, addItems, setSelected, the show placeholder methods and the button enable and disable
 * calls. Paging runs through ScrollDownPagination, which fires when the last row binds, and
 * reset() fires it once at once. Opening and closing search switches the search placeholder and
 * swipe-to-refresh on and off.
 */
package com.elberex.core.screens.select_screen

import android.animation.Animator
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.SearchView

import com.elberex.core.R_2
import com.elberex.core.bind
import com.elberex.core.snackBar
import com.elberex.core.string
import com.elberex.core.container_manager.animators.ScreenAnimator
import com.elberex.core.container_manager.animators.SlideUpScreenAnimator
import com.elberex.core.data.CategoryTitleComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsHeaderComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.EntityComponentAdapter
import com.elberex.core.data.components.componentAdapter
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.app.BaseApp
import com.elberex.core.dialogs.BottomSheetDialogBuilder
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.OnQueryTextDebounceListener
import com.elberex.screens.android.screen.list.AndroidListView

class SelectComponentView : AndroidListView<SelectComponentPresenter, ComponentAdapter>(),
    SearchView.OnQueryTextListener,
    MenuItem.OnActionExpandListener, ScreenAnimator {

    private val toolbar: ElberexToolbar by bind(R_2.id.toolbar)
    private val button: View by bind(R_2.id.submit)
    private val searchStartLayout: View by bind(R_2.id.search_start)
    private val searchEmptyLayout: View by bind(R_2.id.search_empty)
    private val listEmptyLayout: View by bind(R_2.id.list_empty)
    private val listNetworkErrorLayout: View by bind(R_2.id.network_error)
    private val listPreloadLayout: View by bind(R_2.id.empty_view)
    private val content: View by bind(R_2.id.content)

    private var searchItem: MenuItem? = null
    private val animation = SlideUpScreenAnimator()
    /**
     * The presenter is cast to OnRequestPageListener, so it must implement that interface or the
     * cast throws. The first use is reset() at the end of bindView, so the presenter must be set
     * by then.
     */
    private val scrollDownPagination: ScrollDownPagination by lazy {
        ScrollDownPagination(presenter as OnRequestPageListener)
    }
    /**
     * A named Boolean instance is looked up in the app assembly once and reused; a false value
     * forces portrait below.
     */
    private val isTablet by lazy {
        BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java)
    }

    override fun isForcePortrait(): Boolean = !isTablet

    override fun getEmptyViewLayoutId(): Int = R_2.layout.layout_placeholder_empty

    override fun getMenuResourceId(): Int = R_2.menu.menu_search

    override fun getLayoutId(): Int = R_2.layout.screen_drop_down_component_frame

    override fun isSwipeEnabled(): Boolean = true

    override fun bindView(view: View) {
        super.bindView(view)
        // The hint string is formatted with the number 2 as its argument.
        view.findViewById<TextView>(R_2.id.search_start_text).text = context.string(R_2.string.common_search_s_symbols_hint_text, 2)

        button.setOnClickListener { presenter.onSubmitClick() }

        // The menu is inflated on the toolbar itself and passed to prepareMenu, so the search item
        // wiring applies to the toolbar's menu.
        toolbar.inflateMenu(menuResourceId)
        prepareMenu(toolbar.menu)
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected)
        toolbar.setNavigationIcon(R_2.drawable.ic_close)
        toolbar.setNavigationOnClickListener { presenter.back() }
        // Runs after all wiring so the first page request comes from a fully bound view.
        reset()

        // Only layouts that contain tablet_container get this handler; a tap on it closes the
        // screen like the close icon.
        view.findViewById<View>(R_2.id.tablet_container)?.setOnClickListener { presenter.back() }
    }

    override fun createAdapter(): EntityComponentAdapter {
        return componentAdapter {
            // Items without an IdComponent or with a null id all get the stable id 0.
            stableIds {
                (it.data[IdComponent::class.java] as? IdComponent)?.id?.toLong() ?: 0L
            }

            holder {
                layout(R_2.layout.item_select_radiobutton) {
                    itemView.setOnClickListener { onChildItemClick(actualData) }
                }

                bind {
                    // Binding the last row asks for the next page; with 20 items, binding position
                    // 19 triggers it.
                    if (absoluteAdapterPosition == adapter.itemCount - 1) {
                        scrollDownPagination.onScrollIsDown()
                    }

                    itemView.findViewById<View>(R_2.id.parent_icon).visibility =
                        if (actualData.data[CategoryTitleComponent::class.java] as? CategoryTitleComponent != null) View.VISIBLE else View.GONE

                    itemView.findViewById<TextView>(R_2.id.description).apply {
                        // A missing DescriptionComponent sets null text, which reads as empty, so
                        // the description view is hidden.
                        text = (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
                        visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                    }

                    itemView.findViewById<RadioButton>(R_2.id.title).apply {
                        // The category title, or an empty string, is put directly before the title
                        // with nothing between them; with no title the text is null.
                        text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title?.let {
                            ((actualData.data[CategoryTitleComponent::class.java] as? CategoryTitleComponent)?.title ?: "") + it
                        }

                        // Checked whenever an IsSelectedComponent entry exists, whatever it holds.
                        isChecked = actualData.data[IsSelectedComponent::class.java] is IsSelectedComponent
                    }
                }
            }
        }
    }

    override fun prepareMenu(menu: Menu?) {
        super.prepareMenu(menu)

        toolbar.title = title

        // this menu for text search
        menu?.findItem(R_2.id.search)?.run {
            searchItem = this
            (actionView as? CustomSearchView)?.apply {
                // Text changes go through OnQueryTextDebounceListener before they reach
                // onQueryTextChange below.
                setOnQueryTextListener(OnQueryTextDebounceListener(this@SelectComponentView))
            }
            setOnActionExpandListener(this@SelectComponentView)
        }
    }

    /**
     * Returning false leaves submit to SearchView's default handling; searching is driven by text
     * changes only.
     */
    override fun onQueryTextSubmit(query: String?): Boolean = false

    override fun onQueryTextChange(newText: String): Boolean {
        presenter.onSearchChange(newText)
        return true
    }

    /**
     * With no rows there is nothing to submit, and the presenter decides which placeholder to
     * show.
     */
    override fun onEmpty() {
        super.onEmpty()
        button.visibility = View.GONE

        presenter.updateEmptyPlaceholder()
    }

    override fun onNotEmpty() {
        super.onNotEmpty()
        button.visibility = View.VISIBLE

        // Fades the preload placeholder out instead of hiding it at once.
        listPreloadLayout.fadeOut()
    }

    fun setItems(items: List<@JvmSuppressWildcards ComponentData>) {
        (adapter as ComponentAdapter).setItems(items)
    }

    fun addItems(items: List<@JvmSuppressWildcards ComponentData>) {
        (adapter as ComponentAdapter).addItems(items)
    }

    fun setSelected(item: ComponentData?) {
        adapter.setSelected(item)
    }

    /**
     * Resets the paginator, then fires onScrollIsDown right away, so a page request is made
     * without waiting for a scroll to the end.
     */
    fun reset() {
        scrollDownPagination.reset()
        scrollDownPagination.onScrollIsDown()
    }

    /**
     * Each item with a non-null TitleComponent title becomes one button. The chosen position is
     * looked up in items and sent to the presenter as a "parent" click.
     */
    fun showSelectParentDialog(items: List<@JvmSuppressWildcards ComponentData>) {
        BottomSheetDialogBuilder()
            .apply {
                items.forEach {
                    (it.data[TitleComponent::class.java] as? TitleComponent)?.let {
                        it.title?.apply { button(this) }
                    }
                }
            }
            .show(root) { position, _ -> onParentItemClick(items[position]) }

    }

    fun setButtonEnabled() {
        button.setEnabled(true)
    }

    fun setButtonDisabled() {
        button.setEnabled(false)
    }

    /**
     * Both animations move content, not the view passed in. Together with isTransparent, only the
     * content panel slides.
     */
    override fun animateEnter(view: View, listener: Animator.AnimatorListener) {
        animation.animateEnter(content, listener)
    }

    override fun animatePopOut(view: View, listener: Animator.AnimatorListener) {
        animation.animateOut(content, listener)
    }

    override fun isTransparent(): Boolean = true

    private fun onChildItemClick(item: ComponentData) {
        // The type string is "header" when the item carries IsHeaderComponent, otherwise "item".
        presenter.onComponentClick(item, if (item.contains(IsHeaderComponent)) "header" else "item")
    }

    private fun onParentItemClick(item: ComponentData) {
        presenter.onComponentClick(item, "parent")
    }

    override fun hided() {
        super.hided()

        // Hides the keyboard left open by the search field when the screen is hidden.
        hideKeyboard()
    }

    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        when (item.itemId) {
            R_2.id.search -> {
                // Shows the search placeholder as soon as search opens and turns off
                // pull-to-refresh while searching.
                searchEmptyLayout.visibility = View.VISIBLE
                presenter.onSearchOpen()
                refreshLayout?.let { it.isEnabled = false }
            }
        }

        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        when (item.itemId) {
            R_2.id.search -> {
                searchEmptyLayout.visibility = View.GONE
                // Puts pull-to-refresh back to isSwipeEnabled(), which is true here.
                refreshLayout?.let { it.isEnabled = isSwipeEnabled() }
                presenter.onSearchClose()
            }
        }

        return true
    }

    fun showNetworkError() {
        // Stops any refresh spinner before the error snackbar is shown.
        refreshLayout?.isRefreshing = false
        root.snackBar(context.string(R_2.string.common_internet_connect_error_alert_text))
    }

    // PLACEHOLDERS

    fun showSearchStartLayout() {
        // Each show method first hides all placeholders, so at most one is visible at a time.
        hidePlaceholders()
        searchStartLayout.visibility = View.VISIBLE
    }

    fun showSearchEmptyLayout() {
        hidePlaceholders()
        searchEmptyLayout.visibility = View.VISIBLE
    }

    fun showListEmptyLayout() {
        hidePlaceholders()
        listEmptyLayout.visibility = View.VISIBLE
    }

    fun showPreloadLayout() {
        hidePlaceholders()
        listPreloadLayout.visibility = View.VISIBLE
    }

    fun showNetworkErrorLayout() {
        hidePlaceholders()
        listNetworkErrorLayout.visibility = View.VISIBLE
    }

    fun hidePlaceholders() {
        searchStartLayout.visibility = View.GONE
        searchEmptyLayout.visibility = View.GONE
        listNetworkErrorLayout.visibility = View.GONE
        listEmptyLayout.visibility = View.GONE
        // The preload view fades out; the others disappear at once.
        listPreloadLayout.fadeOut()
    }

}
