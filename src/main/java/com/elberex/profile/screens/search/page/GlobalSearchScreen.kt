/*
 * Shows search results for one module type in a paged list, driven by query text that the pager
 * screen pushes in through QueryListener. onCreate wires the views, then installs the closure that
 * handles each new query by updating the swipe control and empty view before asking the view
 * model. The view model answers with a stream of page flows, one per query; each is collected in
 * its own coroutine and fed to the adapter by the page collector, while failures go to the error
 * handler.
 */
package com.elberex.profile.screens.search.page

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elberex.common.features.configuration.configuration.data.repository.ModuleType
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.profile.R_2
import com.elberex.profile.screens.search.GlobalSearchPagerScreen
import com.elberex.screens.ScreenArguments
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

internal class GlobalSearchScreen :
    ElberexScreen(),
    GlobalSearchPagerScreen.QueryListener {

    private val viewModel: GlobalSearchViewModel by viewModels()

    /**
     * Starts as a no-op, so a query delivered before onCreate is dropped; onCreate replaces it
     * with a closure over the views and the current query.
     */
    private var onQueryChange: (String) -> Unit = {}

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater
            .inflate(R_2.layout.screen_global_search, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val swipe = root.findViewById<SwipeRefreshLayout>(R_2.id.swipe)
        val list = root.findViewById<RecyclerView>(R_2.id.list)
        val emptyView = root.findViewById<EmptyFrameView>(R_2.id.empty_view)

        val adapter = SearchItemsPagedAdapter { model ->
            navigate(Navigation.Url(model.url))
        }

        // Last query sent to the view model; repeated identical text sends no new request, and
        // pull-to-refresh resends this value.
        var query = ""

        // Held in a Ref so the closure and the error handler share one mutable value: the state
        // the empty view falls back to after a network error.
        val emptyState = Ref.ObjectRef<EmptyFrameView.State>()
        emptyState.element = EmptyFrameView.State.SearchStart

        // The empty view shows only while the adapter holds zero items.
        adapter.addOnChangeListener { itemCount ->
            emptyView.visibility = if (itemCount == 0) View.VISIBLE else View.GONE
        }

        adapter.submitData(null)
        emptyView.setState(emptyState.element)

        onQueryChange = { newQuery ->
            if (newQuery != query) {
                query = newQuery
                // Three characters is the minimum: for "ab" refresh is disabled and the empty view
                // returns to SearchStart; for "abc" it shows Loading and Search becomes the
                // fallback.
                val enable = query.length >= 3
                swipe.isEnabled = enable
                if (enable) {
                    emptyState.element = EmptyFrameView.State.Search
                    emptyView.setState(EmptyFrameView.State.Loading)
                } else {
                    emptyState.element = EmptyFrameView.State.SearchStart
                    emptyView.setState(emptyState.element)
                }

                // Short queries are sent too; the items collector turns them into a null page
                // flow, which stops collection of the previous query's pages.
                viewModel.query(query)
            }
        }

        swipe.setOnRefreshListener {
            viewModel.query(query)
        }

        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter

        (arguments as? Arguments)?.let { args ->
            lifeCycleScope.launch {
                // Collection of the previous query's pages, cancelled when a new query arrives
                var job: Job? = null
                // Each emission is a new query's page flow or null; clearing the spinner here ends
                // any pull-to-refresh.
                viewModel.getItems(args.moduleType).collect { pages ->
                    swipe.isRefreshing = false
                    // Cancelling first keeps an older query's pages from reaching the adapter
                    // after the newer ones.
                    job?.cancel()
                    job = pages?.let {
                        lifeCycleScope.launch {
                            pages
                                .catch { e ->
                                    GlobalSearchScreenErrorHandler(
                                        this@GlobalSearchScreen, emptyView, emptyState
                                    ).handle(e)
                                }
                                .collect(GlobalSearchScreenPageCollector(adapter, emptyView))
                        }
                    }
                }
            }
        }
    }

    override fun onQueryChange(value: String) {
        onQueryChange.invoke(value)
    }

    /**
     * If the screen's arguments are not of this type, getItems is never collected and no results
     * appear.
     */
    class Arguments(val moduleType: ModuleType?) : ScreenArguments
}
