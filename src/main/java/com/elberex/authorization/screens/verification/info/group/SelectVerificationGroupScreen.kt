/*
 * Shows a paged, searchable list of verification groups in a slide-up screen, lets the user pick
 * one and submit it through the view model. ScrollDownPagination drives loading: each page request
 * calls viewModel.request, and results from stateFlow feed the adapter, the pagination and an
 * empty-state view. The locals newId, isSearch and searchQuery in onCreate are shared by the page
 * listener, the search listeners, the submit button and both flow collectors. refresh resets the
 * pagination and starts a new load; it runs at the end of onCreate and again on search, swipe and
 * error code 4015.
 */
package com.elberex.authorization.screens.verification.info.group

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.AuthRouter
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.commonresources.views.EmptyFrameView.State
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.container_manager.animators.SlideUpScreenAnimator
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.gone
import com.elberex.core.services.CodeException
import com.elberex.core.services.OnLoadPageFinishCallback
import com.elberex.core.services.OnRequestPageListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.string
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.screens.ResultScreenArguments
import com.elberex.screens.ScreenArguments
import com.elberex.screens.ScreenModule
import com.elberex.screens.android.IsTransparentScreen
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout
import kotlinx.coroutines.launch

@IsTransparentScreen
class SelectVerificationGroupScreen : ElberexScreen() {

    /**
     * Read once at construction from the app assembly's Boolean instance named by IsTablet.
     */
    private val isTablet: Boolean =
        BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java)

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_drop_down_component_frame, container, false)
    }

    override fun bind(module: ScreenModule<*, *>) {
        super.bind(module)
        view.setAnimator(SlideUpScreenAnimator())
    }

    private val viewModel by viewModels<SelectVerificationGroupViewModel>()

    override fun onCreate() {
        super.onCreate()
        // With no Arguments of this type, onCreate stops right after super, so no listeners are
        // set and nothing loads.
        val arguments = (arguments as? Arguments) ?: return
        // Starts as the preselected id; selectedIdFlow later replaces it, falling back to
        // arguments.id when nothing is selected.
        var newId: Int? = arguments.id
        var isSearch = false
        var searchQuery = ""

        val pagination = ScrollDownPagination(object : OnRequestPageListener {
            override fun onLoadPage(page: Int, onLoadCallback: OnLoadPageFinishCallback) {
                // The group id falls back to rootId while newId is null. The query is null outside
                // search mode, and a null query in Success selects State.List.
                viewModel.request(
                    rootId = arguments.rootId,
                    id = (newId ?: arguments.rootId),
                    query = if (!isSearch) null else searchQuery, page = page
                )
            }
        })

        if (isTablet) {
            root.findViewById<View>(com.elberex.authorization.R_2.id.tablet_container).setOnClickListener {
                navigate(Navigation.Back())
            }
        }

        root.findViewById<ElberexToolbar>(R_2.id.toolbar).apply {
            setNavigationOnClickListener { navigate(Navigation.Back()) }
            title = arguments.title
            inflateMenu(R_2.menu.menu_search)
            val searchMenuItem = menu.findItem(R_2.id.search)
            // Because apply is inline, this return exits onCreate itself, so the adapter, list,
            // flows and first load are not set up.
            val searchView = searchMenuItem.actionView as? CustomSearchView ?: return
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false leaves submit handling to the SearchView; only text changes
                // reload.
                override fun onQueryTextSubmit(query: String?): Boolean = false

                override fun onQueryTextChange(newText: String?): Boolean {
                    searchQuery = newText.orEmpty()
                    // Typing reloads only while the search item is expanded; otherwise the text is
                    // just stored.
                    if (isSearch) refresh(pagination)
                    return true
                }
            })
            searchMenuItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    // Expanding and collapsing both reload, so the query switches between
                    // searchQuery and null.
                    isSearch = true
                    refresh(pagination)
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    isSearch = false
                    refresh(pagination)
                    return true
                }
            })
        }

        // Item clicks go to the view model; the chosen id comes back through selectedIdFlow.
        val adapter = SelectVerificationGroupAdapter(pagination) { viewModel.onSelectItem(it) }

        val rv = root.findViewById<RecyclerView>(R_2.id.list)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adapter

        val swipeRefresh = root.findViewById<SwipyRefreshLayout>(R_2.id.swipe_layout)
        swipeRefresh.setOnRefreshListener { refresh(pagination) }

        val emptyView = root.findViewById<EmptyFrameView>(R_2.id.empty_view)

        emptyView.setStateView(State.Search, R_2.layout.layout_search_stub_text)
        emptyView.setStateView(State.SearchStart, R_2.layout.layout_search_start_insert)
        val btn = root.findViewById<View>(R_2.id.submit)
        btn.setOnClickListener {
            // If the selection is unchanged, the screen just goes back. For example, with
            // arguments.id 5 and newId 5 it goes back, while newId 7 submits for rootId.
            if (arguments.id == newId) {
                navigate(Navigation.Back())
            } else if (newId != null) {
                viewModel.onSubmitClick(arguments.rootId)
            }
        }

        lifeCycleScope.launch {
            viewModel.stateFlow.collect {
                val state = when (it) {
                    is SelectVerificationGroupViewModel.Result.Error -> {
                        pagination.onLoadPageError()
                        val throwable = it.throwable
                        if (throwable is CodeException) {
                            // 4014 closes the screen with an empty result, 4015 reloads from the root group
                            when (throwable.code) {
                                4014 -> navigate(AuthRouter.backVerificationGroupResult(arguments.rootId, null, null))
                                4015 -> {
                                    newId = arguments.rootId
                                    refresh(pagination)
                                }
                            }
                        } else {
                            showMessage(CommonMessage.error(throwable))
                        }
                        // Every error, whatever its code, ends in the Network empty state.
                        State.Network
                    }
                    is SelectVerificationGroupViewModel.Result.Loading -> State.Loading
                    is SelectVerificationGroupViewModel.Result.Success -> {
                        adapter.setItems(it.items)
                        // The isLastPage flag tells the pagination whether more pages may be
                        // requested.
                        pagination.onLoadPageFinished(it.isLastPage)

                        val query = it.searchQuery

                        if (query != null) {
                            // A query shorter than two characters shows the start hint. For
                            // example, "a" gives SearchStart and "ab" gives Search, matching the 2
                            // passed to the hint text below.
                            if (query.length < 2) State.SearchStart else State.Search
                        } else State.List
                    }
                }
                // The spinner is cleared on every emission, including Loading.
                swipeRefresh.isRefreshing = false
                emptyView.setState(state)
                // The hint view is looked up with a safe call and set only when it is found.
                emptyView.findViewById<TextView>(R_2.id.search_start_text)?.let {
                    it.text = string(context, R_2.string.common_search_s_symbols_hint_text, 2)
                }
                // The list shows only when not loading and the adapter has rows; otherwise the
                // empty view shows the chosen state.
                if (state != State.Loading && adapter.itemCount != 0) {
                    rv.visible()
                    emptyView.visibility = View.GONE
                } else {
                    rv.gone()
                    emptyView.visibility = View.VISIBLE
                }
                // The submit button is visible exactly when the list is.
                btn.visibility = if (emptyView.visibility == View.GONE) View.VISIBLE else View.GONE
            }
        }
        lifeCycleScope.launch {
            viewModel.selectedIdFlow.collect {
                newId = it?.id ?: arguments.id
                // -1 is passed when there is no id, since setSelectedId takes a non-null Int.
                adapter.setSelectedId(newId ?: -1)
                // Keeps the button disabled while no group id is known, so the submit branch for a
                // null newId is not reached by a click.
                btn.isEnabled = newId != null
            }
        }
        refresh(pagination)
    }

    /**
     * Calls reset and then onScrollIsDown; every reload in this screen goes through this pair.
     */
    fun refresh(pagination: ScrollDownPagination) {
        pagination.reset()
        pagination.onScrollIsDown()
    }

    /**
     * The title is shown in the toolbar. rootId is sent with every request and is the fallback
     * group id. id is the preselected group and may be null.
     */
    class Arguments(
        val title: String,
        val rootId: Int,
        val id: Int?
    ) : ScreenArguments

    /**
     * The nullable id and name let a result carry no chosen group.
     */
    class ResultArguments(
        val rootId: Int,
        val id: Int?,
        val name: String?,
    ) : ResultScreenArguments()
}
