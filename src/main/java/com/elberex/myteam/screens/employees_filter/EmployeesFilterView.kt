/*
 * Android screen for filtering employees: a paged RecyclerView list, a toolbar with a collapsible
 * search field, and buttons to clear, reset, select all and apply. The presenter drives it through
 * the public show/hide/set methods, and the view sends clicks, debounced search text and search
 * expand or collapse events back to the presenter. bindView must run before the other calls,
 * because it wires the listeners and prepares the search menu. Until then searchView and
 * searchItem are null, so the search methods do nothing. setItems starts a fresh list and
 * pagination, and addItems appends the next page.
 */
package com.elberex.myteam.screens.employees_filter

import android.annotation.SuppressLint
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.bind
import com.elberex.core.dp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.screens.ElberexListView
import com.elberex.core.services.Notifier
import com.elberex.core.services.OnDownScrollListener
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.string
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.decorators.StubPaddingNoImageLineDecorator
import com.elberex.core.visible
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees_filter.adapter.EmployeesFilterAdapter
import javax.inject.Inject

/**
 * View фильтра сотрудников
 *
 * @property isTablet определяет что открыто на планшете
 */
internal class EmployeesFilterView @Inject constructor(
    @IsTablet
    private val isTablet: Boolean,
) : ElberexListView<EmployeesFilterPresenter, EmployeesFilterAdapter>() {
    /**
     * The presenter is cast to OnComponentClickListener here, and this first touch of
     * scrollDownPagination creates it. The casts throw ClassCastException if the presenter lacks
     * these interfaces.
     */
    override fun createAdapter(): EmployeesFilterAdapter =
        EmployeesFilterAdapter(
            scrollDownPagination as OnDownScrollListener,
            presenter as OnComponentClickListener
        )

    /**
     * This is lazy, so it is built on first use by createAdapter or setItems, even though it is
     * declared below createAdapter. The presenter must implement OnRequestPageListener.
     */
    private val scrollDownPagination by lazy { ScrollDownPagination(presenter as OnRequestPageListener) }

    private val toolbar by bind<ElberexToolbar>(R.id.toolbar)
    private val clear by bind<TextView>(R.id.clear)
    private val selectResetContainer by bind<FrameLayout>(R.id.select_reset_container)
    private val selectAll by bind<TextView>(R.id.select_all)
    private val reset by bind<TextView>(R.id.reset)
    private val applyButton by bind<ElberexButtonView>(R.id.apply_button)
    private val listRecyclerView by bind<RecyclerView>(R.id.list)
    private val stubNoSearchResults by bind<FrameLayout>(R.id.stub_no_search_results)
    private val enterTreeSymbolStub by bind<FrameLayout>(R.id.enter_tree_symbol_stub)
    private val enterTreeSymbolStubText by bind<TextView>(R.id.enter_tree_symbol_stub_text)
    /**
     * These are set only by prepareSearchView and stay null if the menu has no CustomSearchView.
     */
    private var searchView: SearchView? = null
    private var searchItem: MenuItem? = null
    private val spinner by bind<ProgressBar>(R.id.spinner)

    override fun getLayoutId(): Int = R.layout.screen_employee_filters_frame

    /**
     * Включает swipe to back
     */
    override fun isSwipeEnabled() = true

    /**
     * Transparent only on tablets, where bindView also makes a tap on the root view go back.
     */
    override fun isTransparent(): Boolean = isTablet

    override fun getMenuResourceId(): Int = R.menu.menu_employees_filter

    /**
     * @see [EmployeesFilterPresenter.onMenuPrepared]
     */
    @SuppressLint(value = ["PotentialExternallyVisibleView"])
    private fun prepareSearchView(menu: Menu) {
        val searchSurfaces = menu.findItem(R.id.action_search)
        // The early return leaves searchView and searchItem null, and presenter.onMenuPrepared is
        // never called.
        val actionView = searchSurfaces.actionView as? CustomSearchView ?: return // уйдем если не нашли вьюху поиска
        // поиск растягивается на всю ширину
        actionView.maxWidth = Int.MAX_VALUE

        // The presenter receives the text only through onQueryDebounce, not on every keystroke.
        actionView.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            override fun onQueryDebounce(text: String) {
                presenter.onSearchInput(text)
            }
        })
        searchView = actionView
        searchItem = searchSurfaces
        // Returning true lets the expand or collapse go ahead after the presenter is told.
        searchSurfaces.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                presenter.onSearchExpand()
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                presenter.onSearchCollapse()
                return true
            }
        })
        // This is called last, so the presenter may already use searchView and searchItem, for
        // example through setSearch.
        presenter.onMenuPrepared()
    }

    /**
     * Вставляет переданный текст в поиск
     * и принудительно открывает поиск
     */
    fun setSearch(search: String) {
        // The search is expanded before the query is set. Passing false puts the text in without
        // submitting it.
        expandSearch()
        searchView?.setQuery(search, false)
    }

    override fun setTitle(title: String?) {
        toolbar.title = title
    }

    override fun setActionBar(actionBar: ActionBar?) {}

    override fun bindView(view: View) {
        super.bindView(view)
        // The hint string gets 2 as its format argument.
        enterTreeSymbolStubText.setText(
            context?.string(
                R.string.common_search_s_symbols_hint_text,
                2,
            )
        )
        // The decorator asks the adapter, position by position, whether a row is a group.
        recyclerView.addItemDecoration(
            StubPaddingNoImageLineDecorator(context) { _, position -> adapter.isGroup(position) })
        // The presenter changes selection state, and notifyDataSetChanged then rebinds every row
        // to show it. The same pattern is used for reset and select all.
        clear.setOnClickListener {
            presenter.onClearClick()
            adapter.notifyDataSetChanged()
        }
        reset.setOnClickListener {
            presenter.onResetClick()
            adapter.notifyDataSetChanged()
        }
        selectAll.setOnClickListener {
            presenter.onSelectAll()
            adapter.notifyDataSetChanged()
        }
        // Unlike the three buttons above, apply does not refresh the adapter.
        applyButton.setOnClickListener {
            presenter.onApplyClick()
        }
        // setActionBar does nothing, so the menu is inflated into the toolbar directly.
        // prepareSearchView depends on this inflation having happened first.
        toolbar.inflateMenu(menuResourceId)
        prepareSearchView(toolbar.menu)
        toolbar.setOnMenuItemClickListener { onMenuItemSelected(it) }
        toolbar.setNavigationOnClickListener { presenter.back() }
        if (isTablet) view.setOnClickListener { presenter.back() }
    }

    fun setItems(items: List<ComponentData>) {
        // The pagination state is reset for the new list and onScrollIsDown is signalled before
        // the adapter receives the items.
        scrollDownPagination.reset()
        scrollDownPagination.onScrollIsDown()
        adapter.setItems(items)
    }

    /**
     * This appends a page without touching the pagination state.
     */
    fun addItems(items: List<ComponentData>) {
        adapter.addItems(items)
    }

    fun clearItems() {
        adapter.clearItems()
    }

    fun showNetworkError() {
        Notifier.notify(root, R.string.common_no_network, Notifier.Length.LONG)
    }

    fun showUserCountButton() {
        applyButton.isVisible = true
    }

    fun hideUserCountButton() {
        applyButton.isVisible = false
    }

    fun showUserCountButtonProgress() {
        // While the count loads, the spinner is shown and the button text is empty.
        // setUserCountButtonValue hides the spinner again.
        spinner.isVisible = true
        applyButton.text = ""
    }

    fun setUserCountButtonValue(count: Int) {
        spinner.isVisible = false
        // count is both the plural selector and the format argument, so 1 and 5 pick different
        // plural forms, each containing its number.
        applyButton.text = context.quantityString(R.plurals.myteam_show_d_users_button_text, count, count)
    }

    fun setQuery(query: String?) {
        // A null query leaves the current search text unchanged.
        query?.let { searchView?.setQuery(query, false) }
    }

    /**
     * Открывает поиск
     */
    fun expandSearch() {
        searchItem?.expandActionView()
    }

    /**
     * Закрывает поиск
     */
    fun collapseSearch() {
        searchItem?.collapseActionView()
    }

    /**
     * Отображает кнопку поиска
     */
    fun showSearchButton() {
        searchItem?.isVisible = true
    }

    /**
     * Скрывает кнопку поиска
     */
    fun hideSearchButton() {
        searchItem?.isVisible = false
    }

    /**
     * Устанавливает заголовок "Фильтры"
     */
    fun setTitleFilter() {
        setTitle(context.string(R.string.common_filters_title_text))
    }

    /**
     * Устанавливает иконку закрытия фильтра
     */
    fun setHomeCloseIcon() {
        toolbar.setNavigationIcon(R.drawable.ic_close)
    }


    /**
     * Устанавливает стрелку для возврата назад
     */
    fun setHomeBackIcon() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
    }

    /**
     * Закрывает поиск и скрывает клавиатуру
     */
    fun closeSearch() {
        // Unlike collapseSearch, this also hides the keyboard.
        searchItem?.collapseActionView()
        hideKeyboard()
    }


    /***
     * кнопка Сброс - кликабельна
     */
    fun setClearEnabled() {
        // isSelected drives the enabled look and isClickable decides whether taps reach the
        // listener. The reset and select all pairs follow the same scheme.
        clear.isSelected = true
        clear.isClickable = true
    }

    /***
     * кнопка Сброс - не кликабельна
     */
    fun setClearDisabled() {
        clear.isSelected = false
        clear.isClickable = false
    }

    fun setResetEnabled() {
        reset.isSelected = true
        reset.isClickable = true
    }

    fun setResetDisabled() {
        reset.isSelected = false
        reset.isClickable = false
    }

    fun setSelectAllEnabled() {
        selectAll.isSelected = true
        selectAll.isClickable = true
    }

    fun setSelectAllDisabled() {
        selectAll.isSelected = false
        selectAll.isClickable = false
    }

    /**
     * The apply button uses isEnabled instead of the selected and clickable pair used by the text
     * buttons.
     */
    fun setUserCountButtonDisabled() {
        applyButton.isEnabled = false
    }

    fun setUserCountButtonEnabled() {
        applyButton.isEnabled = true
    }

    fun addTopPadding() {
        // Only the top padding is set, to 8 dp. The side and bottom padding are kept, and
        // removeTopPadding sets the top back to 0.
        listRecyclerView.setPadding(listRecyclerView.paddingLeft, context.dp(8), listRecyclerView.paddingRight, listRecyclerView.paddingBottom)
    }

    fun removeTopPadding() {
        listRecyclerView.setPadding(listRecyclerView.paddingLeft, 0, listRecyclerView.paddingRight, listRecyclerView.paddingBottom)
    }

    fun setClearText() {
        // The clear button switches between two labels. setClearAllText sets the other one.
        clear.text = context.string(R.string.common_reset_button)
    }

    fun setClearAllText() {
        clear.text = context.string(R.string.common_reset_all_button)
    }

    /**
     * The no-results stub and the enter-symbols stub are toggled separately by the presenter.
     */
    fun showStubResult() = stubNoSearchResults.visible()

    fun hideStubResult() = stubNoSearchResults.gone()

    fun showEnterTreeSymbolStub() {
        enterTreeSymbolStub.visible()
    }

    fun hideEnterTreeSymbolStub() {
        // The stub is hidden only when it is not already gone.
        if (!enterTreeSymbolStub.isGone) enterTreeSymbolStub.gone()
    }

    fun hideClearText() {
        clear.gone()
    }

    fun showClearText() {
        clear.visible()
    }

    /**
     * This shows the container that holds the select all and reset buttons.
     */
    fun showSelectResetContainer() {
        selectResetContainer.visible()
    }

    fun hideSelectResetContainer() {
        selectResetContainer.gone()
    }
}
