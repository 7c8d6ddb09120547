/*
 * Shows the employee list in a recycler view, with an optional team card above it,
 * pull-to-refresh, and an empty view that switches between loading, list and search states. It
 * also drives the toolbar's search and filter items. bindView wires the views and stores the
 * submitItems closure, so setData has an effect only after bindView runs. Two coroutines on a
 * main-thread scope collect the presenter's error and team-group flows until destroy cancels the
 * scope. prepareSearchView fills the menu fields before presenter.onMenuPrepared, and the
 * presenter then calls back into the show, hide and dialog methods.
 */
package com.elberex.myteam.screens.employees

import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.elberex.common.view.OneViewAdapter
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.data.ComponentData
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.services.Notifier
import com.elberex.core.showMessage
import com.elberex.core.string
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.myteam.R as MyTeamResources
import com.elberex.myteam.screens.employees.adapters.MyTeamGroupListComponentAdapter
import com.elberex.myteam.screens.team_select.TeamSelectItemModel
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class EmployeesView :
    AndroidView<EmployeesPresenter>(), HorizontalScrollListener.ScrollEventListener {

    /**
     * Set in prepareSearchView; while null, the search and filter toggles below do nothing.
     */
    private var filterItem: MenuItem? = null
    private var searchItem: MenuItem? = null
    private var searchView: SearchView? = null

    /**
     * Main.immediate keeps the collectors on the main thread; the scope is cancelled in destroy.
     */
    private val lifeCycleScope = CoroutineScope(Dispatchers.Main.immediate)

    /**
     * Replaced in bindView with a closure over that call's views; until then the default ignores
     * the list.
     */
    private var submitItems: (List<ComponentData>) -> Unit = {}

    override fun getLayoutId(): Int = MyTeamResources.layout.screen_items_list

    override fun bindView(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(MyTeamResources.id.list)
        val swipe = view.findViewById<SwipeRefreshLayout>(MyTeamResources.id.swipe)
        val emptyView = view.findViewById<EmptyFrameView>(MyTeamResources.id.empty_view)

        // Declared lazy, but the addOnChangeListener call just below creates it at once.
        val usersAdapter by lazy {
            MyTeamGroupListComponentAdapter(
                presenter,
                object : HorizontalScrollListener.ScrollEventListener {
                    override fun onStartScrolling() {
                        // Pull-to-refresh is off while a row scrolls sideways and comes back on
                        // when that scroll ends.
                        swipe.isEnabled = false
                    }

                    override fun onFinishScroll() {
                        swipe.isEnabled = true
                    }
                })
        }

        // Registered on the users adapter, not on the ConcatAdapter; a zero count shows the empty
        // view and any other count hides it.
        usersAdapter.addOnChangeListener { count ->
            if (count == 0) {
                emptyView.visibility = View.VISIBLE
            } else {
                emptyView.visibility = View.GONE
            }
        }

        // простой адаптер для отображения карточки в начале с дополнительной информацией
        val extraAdapter = OneViewAdapter()

        // The extra adapter comes first, so the team card, when set, sits above every employee
        // row.
        recyclerView.adapter = ConcatAdapter(extraAdapter, usersAdapter)
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Starts in Loading until the first list arrives through setData.
        emptyView.setState(EmptyFrameView.State.Loading)

        swipe.setOnRefreshListener {
            // Reset to Loading before the presenter reloads; submitItems sets the final state.
            emptyView.setState(EmptyFrameView.State.Loading)
            presenter.onRefresh()
        }

        // Stops the refresh spinner, then chooses Search over List while the search action view is
        // expanded.
        submitItems = { list ->
            swipe.isRefreshing = false
            usersAdapter.setItems(list)

            if (searchItem?.isActionViewExpanded == true) {
                emptyView.setState(EmptyFrameView.State.Search)
            } else {
                emptyView.setState(EmptyFrameView.State.List)
            }
        }

        // Inflated once, using the list as parent for layout params but not attached; every team
        // emission updates and reuses this same view.
        val card = LayoutInflater.from(context)
            .inflate(MyTeamResources.layout.item_team_select, recyclerView, false)

        lifeCycleScope.launch {
            // Each emitted throwable becomes an error message on this view.
            presenter.errorThrowable.collect {
                showMessage(this@EmployeesView, CommonMessage.error(it))
            }
        }

        lifeCycleScope.launch {
            presenter.teamGroup.collect { teamSelect ->
                if (teamSelect != null) {
                    val titleView = card.findViewById<TextView>(MyTeamResources.id.title)
                    titleView.apply {
                        // Email uses a fixed label resource; Group shows its own name.
                        when (teamSelect) {
                            is TeamSelectItemModel.Email -> this.setText(MyTeamResources.string.myteam_section_name_label)
                            is TeamSelectItemModel.Group -> this.text = teamSelect.name
                        }
                    }
                    // Set again on each emission, so a click sends the latest group's id.
                    card.setOnClickListener {
                        presenter.onSelectGroup(teamSelect.groupId)
                    }
                    extraAdapter.setView(card)
                } else {
                    extraAdapter.setView(null)
                }
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // Cancels both collectors started in bindView, after the base teardown.
        lifeCycleScope.cancel()
    }

    fun setData(list: List<ComponentData>) {
        // Does nothing if called before bindView, because submitItems is still the empty default.
        submitItems(list)
    }

    fun showConnectionError() {
        // fadeOutProgress is an empty override in this class.
        fadeOutProgress()
        Notifier.notify(
            root,
            MyTeamResources.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    override fun getMenuResourceId(): Int = MyTeamResources.menu.menu_employees_list

    override fun prepareMenu(menu: Menu) {
        // Search setup runs before the base class prepares the menu.
        prepareSearchView(menu)
        super.prepareMenu(menu)
    }

    /**
     * Returns true only for the filter and search items, which go to the presenter; any other item
     * returns false, and that value becomes the toolbar listener's result.
     */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MyTeamResources.id.action_filter) {
            presenter.onFilterClick()
            return true
        }

        if (item.itemId == MyTeamResources.id.action_search) {
            presenter.onSearchClick()
            return true
        }

        return false
    }

    private fun prepareSearchView(menu: Menu) {
        val searchMenuItem = menu.findItem(MyTeamResources.id.action_search)
        val filterMenuItem = menu.findItem(MyTeamResources.id.action_filter)
        val searchMenuView = searchMenuItem.actionView
        // If the action view is not a CustomSearchView, this returns early, so the fields stay
        // null and onMenuPrepared is not called.
        val searchView = searchMenuView as? CustomSearchView ?: return
        searchView.setOnQueryTextListener(object : DebouncedQueryTextListener() {
            // Text reaches the presenter only after the listener's debounce.
            override fun onQueryDebounce(text: String) {
                presenter.onSearchInput(text)
            }
        })
        this.searchView = searchView
        this.searchItem = searchMenuItem
        this.filterItem = filterMenuItem
        // Called last, so presenter callbacks such as setQuery or expandSearch find the fields
        // already set.
        presenter.onMenuPrepared()
    }

    override fun hided() {
        super.hided()
        // Hides the soft keyboard whenever the screen is hidden.
        hideKeyboard()
    }

    fun setQuery(query: String) {
        // Passing false sets the text without submitting the query.
        searchView?.setQuery(query, false)
    }

    fun expandSearch() {
        searchItem?.expandActionView()
    }

    fun collapseSearch() {
        searchItem?.collapseActionView()
    }

    fun showSearchButton() {
        searchItem?.isVisible = true
    }

    fun hideSearchButton() {
        searchItem?.isVisible = false
    }

    fun showFilterButton() {
        filterItem?.isVisible = true
    }

    fun hideFilterButton() {
        filterItem?.isVisible = false
    }

    fun showNoUsersInTeamAlert() {
        Notifier.notify(
            root,
            MyTeamResources.string.myteam_manager_doesnot_have_team_members_error_text,
            Notifier.Length.LONG
        )
    }

    fun showSameTeamAlert() {
        // Continue asks the presenter to reopen the team; Cancel only dismisses the dialog.
        MaterialAlertDialogBuilder(context)
            .setMessage(context.string(MyTeamResources.string.myteam_you_will_return_to_your_team_confirmation_text))
            .setPositiveButton(MyTeamResources.string.common_continue_button) { _, _ ->
                presenter.reOpenMyTeam()
            }
            .setNegativeButton(MyTeamResources.string.common_cancel_button) { di, _ ->
                di.dismiss()
            }
            .create()
            .show()
    }

    fun showUserIsNotManager() {
        // The dialog cannot be cancelled, so the only way out is OK, which sends the presenter
        // back.
        MaterialAlertDialogBuilder(context)
            .setMessage(context.string(MyTeamResources.string.myteam_user_not_manager_13003_error_text))
            .setPositiveButton(MyTeamResources.string.common_ok_text_caps) { _, _ ->
                presenter.onBack()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    fun showManagerDoesNotHaveInferior() {
        // Uses the same non-cancelable pattern, where OK leaves through presenter.onBack.
        MaterialAlertDialogBuilder(context)
            .setMessage(context.string(MyTeamResources.string.myteam_page_is_unavailable_error_text))
            .setPositiveButton(MyTeamResources.string.common_ok_text_caps) { _, _ ->
                presenter.onBack()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    fun showFilterWithBadge() {
        // Inflates the badge layout, makes the marker visible and renders the layout through
        // ViewUtils as the filter icon.
        val notificationLayout = View.inflate(context, MyTeamResources.layout.item_filter_badge, null)
        val badge = notificationLayout.findViewById<View>(MyTeamResources.id.is_new)
        badge.visibility = View.VISIBLE
        val bitmap = ViewUtils.convertLayoutToImage(context, notificationLayout)
        filterItem?.icon = bitmap
    }

    fun showFilterWithOutBadge() {
        val notificationLayout = View.inflate(context, MyTeamResources.layout.item_filter_badge, null)
        val badge = notificationLayout.findViewById<View>(MyTeamResources.id.is_new)
        // INVISIBLE rather than GONE keeps the marker's space, so this icon renders at the same
        // size as the badged one.
        badge.visibility = View.INVISIBLE
        val bitmap = ViewUtils.convertLayoutToImage(context, notificationLayout)
        filterItem?.icon = bitmap
    }

    override fun getTitle(): String {
        return context.getString(MyTeamResources.string.myteam_users_tab)
    }

    /**
     * Both overrides are empty; loading is shown by the empty view's Loading state and the swipe
     * spinner.
     */
    override fun fadeInProgress() {}

    override fun fadeOutProgress() {}
}
